/*
 * Feeds a RecyclerView with inbox entries kept in one list sorted by Date, newest first, and binds
 * each entry to a swipeable row whose action buttons depend on both the entry's flags and the
 * owning account's self-service functions. add, addAll, replace, remove and clear change the list
 * and notify the RecyclerView, while onBindViewHolder decides per row whether a day heading is
 * shown and hands the item to ViewHolder.setInboxItem. Bound holders register in itemViewHolders
 * and leave it in onViewRecycled, so toggling isMultiselectEnabled can refresh visible rows in
 * place. Checkbox changes flow back through setSelected into selectedItems, which update reads to
 * restore each row's checked state.
 */
package ch.abacus.android.abaclik3.modules.inbox

import android.app.Activity
import android.graphics.Typeface
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import ch.abacus.android.abaclik2.databinding.InboxItemBinding
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik3.utils.dayFormatterLocale
import ch.abacus.android.abainbox.activities.inbox.InboxItem
import ch.abacus.android.abainbox.util.Constants
import ch.abacus.android.abainbox.util.SelfServiceFunction
import ch.abacus.android.lib.widget.Switch

import com.google.common.collect.ComparisonChain

import java.util.Collections

import org.joda.time.DateTimeComparator

/**
 * activity supplies the inflater, the time format and startActivityForResult for row actions;
 * itemHandler builds the action intents and performs deletes; accountManager resolves each item's
 * account for the permission checks in setInboxItem.
 */
class InboxItemRecyclerAdapter(
    val activity: Activity,
    val itemHandler: InboxItemHandler,
    private val accountManager: AbaCliKAccountManager
) : RecyclerView.Adapter<InboxItemRecyclerAdapter.ViewHolder>() {

    /**
     * Switching mode empties selectedItems first, then refreshes every registered holder, so
     * checkboxes appear or hide and all read as unchecked. Assigning the current value does
     * nothing and keeps any existing selection.
     */
    var isMultiselectEnabled = false
        set(value) {
            if (field != value) {
                clearSelectedItems()
                field = value
                updateItemViewHolders()
            }
        }
    /**
     * Receives plain row taps outside multiselect mode; while it is null, a tap only closes the
     * slider, even in multiselect mode.
     */
    var itemClickListener: OnClickListener? = null
    private var itemSelectListener: OnItemSelectListener? = null
    /**
     * Kept sorted by Date descending by add and addAll; onBindViewHolder relies on that order to
     * group rows by day.
     */
    private val items: MutableList<InboxItem> = ArrayList(0)
    /**
     * Holders currently bound to an item, filled in setInboxItem and emptied in recycle.
     */
    private val itemViewHolders: MutableSet<ViewHolder> = HashSet()
    /**
     * Membership uses InboxItem equality; update reads this set to restore a row's checkbox after
     * it is rebound.
     */
    val selectedItems: MutableSet<InboxItem> = HashSet()

    private fun updateItemViewHolders() {
        for (holder in itemViewHolders) holder.update()
    }

    private fun clearSelectedItems() {
        selectedItems.clear()
    }

    /**
     * Null items are ignored. Adding an item already selected or removing one that is absent
     * leaves the set unchanged, but the listener is still told.
     */
    fun setSelected(item: InboxItem?, selected: Boolean) {
        item ?: return
        if (selected)
            selectedItems.add(item)
        else
            selectedItems.remove(item)
        itemSelectListener?.onSelect(item, selected)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun getItem(position: Int): InboxItem {
        return items[position]
    }

    fun clear() {
        // The count is taken before clearing because the removal notice needs the old size; an
        // empty list gives a zero-length range.
        val size = items.size
        items.clear()
        notifyItemRangeRemoved(0, size)
    }

    /**
     * Finds the first row with the same Type and Id, swaps the new object into that slot and
     * refreshes only that row; an unknown item is ignored.
     */
    fun replace(item: InboxItem) {
        var pos = (0 until itemCount).firstOrNull {
            val tmpItem = getItem(it)
            tmpItem.Type == item.Type && tmpItem.Id == item.Id
        } ?: -1
        if(pos == -1) return

        items[pos] = item
        notifyItemChanged(pos)

    }

    /**
     * Example: with Dates [12:00, 10:00, 08:00] and a new 09:00 item, binarySearch returns -3, pos
     * becomes -2 and the item goes to index 2. An equal Date returns that index, so the new item
     * lands before the existing one.
     */
    fun add(item: InboxItem) {
        // items are kept sorted newest first; a negative result encodes the insertion point
        var pos = Collections.binarySearch(items, item) { lhs, rhs -> ComparisonChain.start().compare(rhs.Date, lhs.Date).result() }
        if (pos < 0) {
            pos++
            items.add(-pos, item)
        } else {
            items.add(pos, item)
        }
        // A full refresh also redraws the row below the new one, whose day heading depends on its
        // predecessor.
        notifyDataSetChanged()
    }

    fun addAll(items: List<InboxItem>) {
        // Appends, then re-sorts everything with the same newest-first comparison used by add;
        // items with equal Dates keep their relative order because the sort is stable.
        this.items.addAll(items)
        this.items.sortWith {lhs, rhs -> ComparisonChain.start().compare(rhs.Date, lhs.Date).result() }
        notifyDataSetChanged()
    }

    /**
     * Removes only the first row matching type and id; no match is a no-op. A full refresh follows
     * so the next row can regain its day heading.
     */
    fun remove(type: String, id: Long) {
        val pos = (0 until itemCount).firstOrNull {
            val tmpItem = getItem(it)
            tmpItem.Type == type && tmpItem.Id == id
        } ?: -1
        if(pos == -1) return

        items.removeAt(pos)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(this, InboxItemBinding.inflate(LayoutInflater.from(activity)))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // A heading is shown at position 0 and wherever the previous row falls on a different
        // calendar day. Example: rows at 18:00 and 09:00 on the same day give the 09:00 row no
        // heading, while a row from the day before gets one.
        var showGroupTitle = true
        if (position != 0) {
            val prevItemDate = items[position - 1].Date
            if (DateTimeComparator.getDateOnlyInstance().compare(prevItemDate, item.Date) == 0) {
                showGroupTitle = false
            }
        }

        holder.setInboxItem(item, showGroupTitle)
    }

    override fun onViewRecycled(holder: ViewHolder) {
        holder.recycle()
    }


    /**
     * One row: the slider hosts the swipe actions and the checkbox mirrors selectedItems.
     * setInboxItem must run before a tap, because the click handler reads inboxItem.
     */
    inner class ViewHolder(val adapter: InboxItemRecyclerAdapter, val binding: InboxItemBinding) : RecyclerView.ViewHolder(binding.root) {

        private var inboxItem: InboxItem? = null

        init {

            // Outside multiselect, a tap names itemView after idOnServer for a shared-element
            // transition and reports the item; in multiselect it toggles the checkbox, which
            // reaches setSelected through the listener installed in setInboxItem. Either way the
            // slider closes afterwards.
            binding.slider.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (itemClickListener != null) {
                        if (adapter.isMultiselectEnabled) {
                            binding.inboxItemMultiselectCheckbox.toggle()
                        } else {
                            ViewCompat.setTransitionName(itemView, inboxItem!!.idOnServer)
                            itemClickListener?.onClick(inboxItem, itemView)
                        }
                    }
                    binding.slider.close()
                }
            })
            binding.slider.reset()
        }

        fun setInboxItem(item: InboxItem, showGroupTitle: Boolean) {
            inboxItem = item

            if (showGroupTitle) {
                binding.groupTitle.text = dayFormatterLocale.format(item.Date)
                binding.groupTitle.visibility = View.VISIBLE
            } else {
                binding.groupTitle.visibility = View.GONE
            }

            if (item.hasAttachments) {
                binding.inboxItemHasAttachment.visibility = View.VISIBLE
            } else {
                binding.inboxItemHasAttachment.visibility = View.GONE
            }

            // Only a priority equal to "urgent" shows the marker; null or any other value hides
            // it.
            binding.inboxItemPriority.visibility = if (item.priority?.equals("urgent") == true) View.VISIBLE else View.GONE
            binding.inboxItemSubject.text = item.Subject

            if (item.isUnread) {
                binding.inboxItemSubject.setTypeface(null, Typeface.BOLD)
            } else {
                binding.inboxItemSubject.setTypeface(null, Typeface.NORMAL)
            }

            binding.inboxItemFrom.text =  item.From
            // Only the time of day is shown here; the day itself appears in the group heading.
            binding.inboxItemReceived.text = DateFormat.getTimeFormat(adapter.activity).format(item.Date)
            binding.inboxItemBody.text = item.Body
            // Registering on every bind adds no duplicates because this is a set; recycle removes
            // the holder again.
            adapter.itemViewHolders.add(this)
            // The listener reads inboxItem when it fires, so it always targets the item currently
            // bound.
            binding.inboxItemMultiselectCheckbox.setOnCheckedChangeListener(object : Switch.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    adapter.setSelected(inboxItem, isChecked)
                }
            })

            // Buttons are first shown or hidden from the item's own flags; the account checks
            // below can only hide more, never show one.
            binding.slider.toggleChild(binding.inboxItemButtonForward, item.canForward)
            binding.slider.toggleChild(binding.inboxItemButtonReplyAll, item.canReplyAll)
            binding.slider.toggleChild(binding.inboxItemButtonReply, item.canReply)
            binding.slider.toggleChild(binding.inboxItemButtonReject, item.canReject)
            binding.slider.toggleChild(binding.inboxItemButtonAccept, item.canAccept)
            binding.slider.toggleChild(binding.inboxItemButtonComplete, item.canComplete)
            binding.slider.toggleChild(binding.inboxItemButtonDelete, item.canDelete)

            // hide the actions the account's self-service functions don't allow
            val accountManager = adapter.accountManager
            val account = accountManager.loadBySystemAccountName(item.AccountName)
            // Item types other than Message and Task skip these checks and keep the flags applied
            // above.
            when (item.Type) {
                "Message" -> {
                    if (!accountManager.getSelfServiceFunction(account, SelfServiceFunction.inboxMessagesCreate, true)) {
                        binding.slider.toggleChild(binding.inboxItemButtonForward, false)
                    }
                    if (!accountManager.getSelfServiceFunction(account, SelfServiceFunction.inboxMessagesReply, true)) {
                        binding.slider.toggleChild(binding.inboxItemButtonReplyAll, false)
                        binding.slider.toggleChild(binding.inboxItemButtonReply, false)
                    }
                }
                "Task" -> {
                    if (!accountManager.getSelfServiceFunction(account, SelfServiceFunction.inboxTasksCreate, true)) {
                        binding.slider.toggleChild(binding.inboxItemButtonForward, false)
                    }
                    if (!accountManager.getSelfServiceFunction(account, SelfServiceFunction.inboxTasksReply, true)) {
                        binding.slider.toggleChild(binding.inboxItemButtonReject, false)
                        binding.slider.toggleChild(binding.inboxItemButtonAccept, false)
                        binding.slider.toggleChild(binding.inboxItemButtonComplete, false)
                    }
                }
            }

            // Handlers are attached only for actions the item allows. Each intent-based action
            // starts with REQUEST_MESSAGE_EDITOR so the result returns to the activity, then
            // closes the slider; delete hands off to itemHandler without closing it.
            if (item.canDelete) {
                binding.inboxItemButtonDelete.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        adapter.itemHandler.delete(adapter.activity, item)
                    }
                })
            }

            if (item.canReply) {
                binding.inboxItemButtonReply.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val intent = adapter.itemHandler.getIntentReply(adapter.activity, item)
                        adapter.activity.startActivityForResult(intent, Constants.REQUEST_MESSAGE_EDITOR)
                        binding.slider.close()
                    }
                })
            }

            if (item.canReplyAll) {
                binding.inboxItemButtonReplyAll.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val intent = adapter.itemHandler.getIntentReplyAll(adapter.activity, item)
                        adapter.activity.startActivityForResult(intent, Constants.REQUEST_MESSAGE_EDITOR)
                        binding.slider.close()
                    }
                })
            }

            if (item.canForward) {
                binding.inboxItemButtonForward.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val intent = adapter.itemHandler.getIntentForward(adapter.activity, item)
                        adapter.activity.startActivityForResult(intent, Constants.REQUEST_MESSAGE_EDITOR)
                        binding.slider.close()
                    }
                })
            }

            if (item.canReject) {
                binding.inboxItemButtonReject.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val intent = adapter.itemHandler.getIntentReject(adapter.activity, item)
                        adapter.activity.startActivityForResult(intent, Constants.REQUEST_MESSAGE_EDITOR)
                        binding.slider.close()
                    }
                })
            }

            if (item.canAccept) {
                binding.inboxItemButtonAccept.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val intent = adapter.itemHandler.getIntentAccept(adapter.activity, item)
                        adapter.activity.startActivityForResult(intent, Constants.REQUEST_MESSAGE_EDITOR)
                        binding.slider.close()
                    }
                })
            }

            if (item.canComplete) {
                binding.inboxItemButtonComplete.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val intent = adapter.itemHandler.getIntentComplete(adapter.activity, item)
                        adapter.activity.startActivityForResult(intent, Constants.REQUEST_MESSAGE_EDITOR)
                        binding.slider.close()
                    }
                })
            }

            // reset runs after all children are toggled, then update applies the multiselect
            // state, which needs inboxItem to be set first.
            binding.slider.reset()
            update();
        }

        fun update() {
            // The checkbox is usable and visible only in multiselect mode.
            binding.inboxItemMultiselectCheckbox.setEnabled(adapter.isMultiselectEnabled)
            if (adapter.isMultiselectEnabled)
                binding.inboxItemMultiselectCheckbox.setVisibility(View.VISIBLE)
            else
                binding.inboxItemMultiselectCheckbox.setVisibility(View.GONE)

            // A null or unselected inboxItem gives false; the row's own selected state is set to
            // match the checkbox.
            val selected = adapter.selectedItems.contains(inboxItem)
            binding.inboxItemMultiselectCheckbox.setChecked(selected)
            itemView.isSelected = selected
            itemView.requestLayout()
        }

        /**
         * Closing the slider and unregistering keeps multiselect refreshes from touching rows that
         * are no longer bound.
         */
        fun recycle() {
            binding.slider.reset()
            adapter.itemViewHolders.remove(this)
        }
    }

    /**
     * Declared as a fun interface so callers can pass a lambda; the item is nullable because it
     * comes from the holder's inboxItem field.
     */
    fun interface OnClickListener {
        fun onClick(inboxItem: InboxItem?, view: View)
    }

    interface OnItemSelectListener {
        fun onSelect(item: InboxItem, selected: Boolean)
    }

}
