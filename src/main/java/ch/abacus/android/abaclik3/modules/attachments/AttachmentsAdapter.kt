/*
 * Feeds a RecyclerView with attachment previews and, while isMutable is true, a trailing add card.
 * refreshAdapter copies the given list and appends an empty Attachment as a placeholder.
 * getItemViewType, onCreateViewHolder and onBindViewHolder then choose a holder by whether a
 * position holds that last placeholder. Item holders load images through the injected FileStore
 * and send open, delete and add events to the optional ActionListener. isMutable is read when
 * refreshAdapter runs, so it is set before the refresh that should reflect it.
 */
package ch.abacus.android.abaclik3.modules.attachments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import ch.abacus.android.abaclik2.data.Attachment
import ch.abacus.android.abaclik2.persistence.FileStore
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.base.AbaLog
import ch.abacus.android.lib.util.android.MimeUtils

import com.google.common.net.MediaType

import org.koin.core.KoinComponent
import org.koin.core.inject

class AttachmentsAdapter(
    val context: Context,
    private var actionListener: ActionListener? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), KoinComponent {

    /**
     * Koin resolves this lazily, on first use, which is the first item bind.
     */
    private val fileStore: FileStore by inject()

    /**
     * The adapter's own copy, which it owns. Later changes to the caller's list show up only after
     * another refreshAdapter.
     */
    private val attachments: ArrayList<Attachment> = arrayListOf()
    private var TYPE_ITEM = 0
    private val TYPE_ADD = 1
    var isMutable = true

    fun setActionListener(actionListener: ActionListener) {
        this.actionListener = actionListener
    }

    /**
     * Replaces the whole list and redraws every row. For example, three attachments with isMutable
     * true give four rows, and the fourth is the add card.
     */
    fun refreshAdapter(attachments: ArrayList<Attachment>) {
        this.attachments.clear()
        this.attachments.addAll(attachments)
        if (isMutable)
            this.attachments.add(Attachment())
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_ITEM) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_attachments_list, parent, false)
            ItemViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.attachment_card_plus, parent, false)
            AddItemViewHolder(view)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val attachment = attachments[position]
        if (isTypeAddView(attachment)) {
            (holder as AddItemViewHolder).bind()
        } else {
            (holder as ItemViewHolder).bind(attachment)
        }
    }

    override fun getItemCount(): Int = attachments.size

    override fun getItemViewType(position: Int): Int =
        if (isTypeAddView(attachments[position])) TYPE_ADD else TYPE_ITEM

    // The trailing placeholder entry is the "add" card while the list is editable
    private fun isTypeAddView(attachment: Attachment): Boolean =
        attachment == attachments.lastOrNull() && isMutable

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val imageView = itemView.findViewById<ImageView>(R.id.item_attachment_image)
        /**
         * Read from the layout when the holder is created, so bind can restore it after a document
         * icon or the no-image icon has set the width to 96. Holders are recycled, so every bind
         * sets maxWidth again.
         */
        private val defaultMaxWidth = imageView.maxWidth

        fun bind(attachment: Attachment) {

            // Long press opens this menu through showContextMenu below. Its only entry, delete,
            // reports the attachment bound at this time.
            if (isMutable) {
                imageView.setOnCreateContextMenuListener(
                        { menu, v, _ ->
                            val deleteItem =
                                    menu.add(context.getString(R.string.action_delete))
                            deleteItem.setOnMenuItemClickListener {
                                actionListener?.onDelete(attachment)
                                true
                            }
                        }
                )
            }

            var bitmap: Bitmap?
            try {
                val attachmentFile = fileStore.getAttachmentFile(attachment)
                val mediaType = MimeUtils.getMimeType(attachmentFile)
                // Excel and Word files, both the older formats and OOXML, show a fixed icon at
                // width 96 instead of a rendered preview. Every other type asks FileStore for a
                // thumbnail of at most 320 by 240.
                bitmap =
                        if (mediaType.`is`(MediaType.MICROSOFT_EXCEL) || mediaType.`is`(MediaType.OOXML_SHEET)) {
                            imageView.maxWidth = 96
                            BitmapFactory.decodeResource(
                                    context.resources,
                                    R.drawable.ic_attachment_excel
                            )
                        } else if (mediaType.`is`(MediaType.MICROSOFT_WORD) || mediaType.`is`(MediaType.OOXML_DOCUMENT)) {
                            imageView.maxWidth = 96
                            BitmapFactory.decodeResource(context.resources, R.drawable.ic_attachment_word)
                        } else {
                            imageView.maxWidth = defaultMaxWidth
                            fileStore.getAttachmentThumbnail(
                                attachment,
                                THUMBNAIL_MAX_WIDTH,
                                THUMBNAIL_MAX_HEIGHT,
                                null)
                        }
            } catch (e: Exception) {
                // An exception while getting the file, its MIME type or its thumbnail leads to the
                // no-image icon below instead of a crash.
                AbaLog.e("AttachmentsAdapter", "Failed to load bitmap")
                bitmap = null
            }

            // A null bitmap, whether it comes from the catch or from the thumbnail call, shows the
            // no-image icon at width 96.
            if (bitmap == null) {
                imageView.maxWidth = 96
                imageView.setImageResource(R.drawable.ic_action_no_image)
            } else {
                imageView.setImageBitmap(bitmap)
            }

            imageView.setOnClickListener {
                actionListener?.onOpen(attachment)
            }

            imageView.setOnLongClickListener {
                // The result of showContextMenu becomes the long-click result, so the press counts
                // as consumed only if the menu appeared.
                imageView.showContextMenu()
            }
        }

    }

    /**
     * Binds the trailing add card. A long click here is always reported as consumed, even when no
     * listener is set.
     */
    inner class AddItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind() {
            itemView.setOnClickListener {
                actionListener?.onAddClicked()
            }

            itemView.setOnLongClickListener {
                actionListener?.onAddLongClicked()
                true
            }
        }
    }

    /**
     * The listener is optional. With none set, every tap, delete and long press is ignored.
     */
    interface ActionListener {
        fun onAddClicked()
        fun onAddLongClicked()
        fun onDelete(attachment: Attachment)
        fun onOpen(attachment: Attachment)
    }

    companion object {
        private const val THUMBNAIL_MAX_WIDTH = 320
        private const val THUMBNAIL_MAX_HEIGHT = 240
    }
}
