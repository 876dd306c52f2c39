/*
 * Feeds a recycler list with a document's generic attachments in ascending order. When the
 * document has no id, or its status allows editing, a trailing add button follows them. attachTo
 * stores the item, works out whether it must be signed and whether the upload service is reachable
 * for its account, then rebuilds the list; updateAccount redoes the service check for another
 * account and redraws. Each attachment card decodes an office icon or a thumbnail into a bitmap it
 * holds and recycles. It also shows a cloud overlay driven by the shared upload flag and
 * startAnimationId. Clicks on both card kinds go to one ActionListener set through
 * setActionListener.
 */
package ch.abacus.android.abaclik2.activity.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik2.signing.PdfSigner;
import ch.abacus.android.abaclik2.widget.SimplePopupMenu;
import ch.abacus.android.abaclik3.base.AbaLog;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.android.MimeUtils;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.InjectedViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.RecyclerViewAdapter;
import ch.abacus.android.persistence.Order;

import com.google.common.net.MediaType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.koin.java.KoinJavaComponent;

public class AttachmentsAdapter extends RecyclerViewAdapter<Object, Object> {
    /**
     * Callbacks shared by both view holders; open and delete receive the tapped attachment, while
     * the add callbacks take no argument.
     */
    public interface ActionListener {
        void onOpen(Attachment attachment);

        void onDelete(Attachment attachment);

        void onAddClicked();

        void onAddLongClicked();
    }

    /**
     * All four dependencies are resolved from Koin once, when the adapter is constructed.
     */
    FileStore fileStore = KoinJavaComponent.get(FileStore.class);
    public ItemManager itemManager = KoinJavaComponent.get(ItemManager.class);
    public AbaCliKAccountManager abaCliKAccountManager = KoinJavaComponent.get(AbaCliKAccountManager.class);
    public AbaCliKPreferenceManager preferenceManager = KoinJavaComponent.get(AbaCliKPreferenceManager.class);
    private static final String TAG = AttachmentsAdapter.class.getName();
    private boolean editable;
    private boolean uploadServiceAvailable;
    private boolean needsToSign;
    /**
     * Id of the attachment whose cloud animation should play on its next bind; updateProgress
     * clears it right after starting the animation, so later binds show the static frame instead.
     */
    private Long startAnimationId;
    private ch.abacus.android.abaclik2.data.Item item;

    public AttachmentsAdapter(Context context) {
        super(context, new ElementComparator(), null);
        editable = false;
        startAnimationId = null;

        // View type 0 is for attachments and 1 for the add button; these numbers must match what
        // getElementViewType returns.
        setElementViewHolder(0, AttachmentViewHolder.class);
        setElementViewHolder(1, PlusButtonViewHolder.class);
    }

    @Override
    protected int getElementViewType(Object element) {
        // Any other element gets -1, but refresh only ever adds Attachment and PlusButton
        // elements.
        if (element instanceof Attachment)
            return 0;
        else if (element instanceof PlusButton)
            return 1;
        else
            return -1;
    }

    public void setActionListener(ActionListener listener) {
        setViewHolderListener(AttachmentViewHolder.class, listener);
        setViewHolderListener(PlusButtonViewHolder.class, listener);
    }

    /**
     * No redraw is needed because both view holders read isEditable() at click time, so a change
     * applies to the next tap.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void attachTo(ch.abacus.android.abaclik2.data.Item item) {
        this.item = item;

        needsToSign = PdfSigner.needsToSign(item);
        // The && short-circuits, so the service is only queried for items that need signing.
        uploadServiceAvailable = needsToSign && PdfSigner.isServiceAvailable(getContext(), item.getAccount(), abaCliKAccountManager, preferenceManager);
        refresh();
    }

    public void updateAccount(AbaCliKAccount account) {
        uploadServiceAvailable = needsToSign && PdfSigner.isServiceAvailable(getContext(), account, abaCliKAccountManager, preferenceManager);
        // Redraws every row so updateProgress re-runs against the new flag.
        notifyDataSetChanged();
    }

    /**
     * Stores the animation id, then reloads only the matching attachment from the item manager and
     * notifies that single position. If no element has that id, or the id is null, nothing is
     * redrawn now and the id waits for a later bind.
     */
    public void refresh(Long attachmentStartAnimation) {
        startAnimationId = attachmentStartAnimation;

        List<Object> elements = getElements();
        for (int i = 0; i < elements.size(); i++) {
            Object element = elements.get(i);
            if (element instanceof Attachment && ((Attachment) element).getId().equals(attachmentStartAnimation)) {
                // A fresh copy is loaded so updateProgress sees the attachment's current transfer
                // state.
                element = itemManager.getAttachment(item, attachmentStartAnimation);
                elements.set(i, element);
                notifyElementChanged(i);
                break;
            }
        }
    }

    /**
     * Rebuilds the whole list: without an item or item id it holds just the add button. For a
     * saved item with two attachments in a non-editable status it holds two cards and no add
     * button.
     */
    public void refresh() {
        Long itemId = item != null ? item.getId() : null;
        List<Object> elements = new ArrayList<>();
        if (itemId != null)
            elements.addAll(itemManager.getAttachments(item, Order.ASC, Attachment.Type.GENERIC, false));
        if (itemId == null || ch.abacus.android.abaclik2.data.Item.Status.isEditable(item.getStatusEnum()))
            elements.add(new PlusButton());
        setDataByRef(elements);
    }

    @InjectContent(R.layout.attachment_card)
    public class AttachmentViewHolder extends ButterKnifeViewHolder<Attachment, ActionListener> {
        @BindView(R.id.attachment_view)
        ImageView imageView;
        @BindView(R.id.attachmentPanel)
        View imagePanel;
        @BindView(R.id.attachment_view_overlay)
        ImageView overlayImageView;
        private final Drawable originalBackground;
        private Bitmap bitmap;
        private AnimationDrawable cloudAnimation;

        public AttachmentViewHolder(View view) {
            super(view);

            // Stays hidden until updateProgress decides on an overlay during bind.
            overlayImageView.setVisibility(View.GONE);
            imagePanel.setOnClickListener(clickedView -> {
                if (getListener() != null)
                    getListener().onOpen(getItem());
            });
            imagePanel.setOnLongClickListener(clickedView -> {
                List<Action> actions = new ArrayList<>();
                // When the adapter is not editable the action list stays empty, so the popup
                // offers no delete entry.
                if (isEditable())
                    actions.add(new Action(null, R.string.action_delete, () -> {
                        if (getListener() != null)
                            getListener().onDelete(getItem());
                    }));
                new AttachmentPopupMenu(clickedView, actions).show();
                return true;
            });
            // Kept so a card that once showed the warning background can get its normal background
            // back on a later bind.
            originalBackground = imagePanel.getBackground();
        }

        @Override
        public void bind(Attachment item, int index) {
            updateProgress();

            Bitmap bitmap = null;
            final int maxBitmapWidth = 320;
            final int maxBitmapHeight = 240;
            try {
                // Excel and Word files get a fixed icon capped at 96 pixels wide; everything else
                // gets a thumbnail bounded by 320x240, with the previous bitmap passed along. Any
                // exception leaves bitmap null, which leads to the warning background below.
                MediaType mediaType = MimeUtils.getMimeType(fileStore.getAttachmentFile(item));
                if (mediaType.is(MediaType.MICROSOFT_EXCEL) || mediaType.is(MediaType.OOXML_SHEET)) {
                    bitmap = BitmapFactory.decodeResource(AttachmentsAdapter.this.getContext().getResources(), R.drawable.ic_attachment_excel);
                    imageView.setMaxWidth(96);
                } else if (mediaType.is(MediaType.MICROSOFT_WORD) || mediaType.is(MediaType.OOXML_DOCUMENT)) {
                    bitmap = BitmapFactory.decodeResource(AttachmentsAdapter.this.getContext().getResources(), R.drawable.ic_attachment_word);
                    imageView.setMaxWidth(96);
                } else {
                    imageView.setMaxWidth(maxBitmapWidth);
                    bitmap = fileStore.getAttachmentThumbnail(item, maxBitmapWidth, maxBitmapHeight, this.bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AbaLog.Companion.e(TAG, "Failed to load bitmap", e);
            }
            try {
                // The old bitmap is recycled only when a different object replaces it, so one
                // handed back again is not recycled while still shown. If anything throws here,
                // the new bitmap is recycled and the error rethrown.
                if (this.bitmap != null && this.bitmap != bitmap) {
                    this.bitmap.recycle();
                }
                this.bitmap = bitmap;
            } catch (Throwable e) {
                if (bitmap != null)
                    bitmap.recycle();
                throw e;
            }
            if (bitmap == null) {
                imageView.setImageBitmap(null);
                imagePanel.setBackground(ContextCompat.getDrawable(AttachmentsAdapter.this.getContext(), R.drawable.ic_action_warning));
            } else {
                imageView.setImageBitmap(bitmap);
                imagePanel.setBackground(originalBackground);
            }
        }

        @Override
        public void recycle() {
            // The image is cleared before recycling so the view never draws a recycled bitmap.
            imageView.setImageBitmap(null);
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }

            super.recycle();
        }

        /**
         * With the upload service available there are three overlay states. The animated cloud
         * plays once for the transferred attachment matching startAnimationId, frame 13 shows for
         * other transferred attachments, and frame 0 shows for untransferred ones; otherwise the
         * overlay is hidden.
         */
        private void updateProgress() {
            if (uploadServiceAvailable) {
                boolean transferred = PdfSigner.isAttachmentOnExternalStorage(getItem());
                if (startAnimationId != null && transferred && startAnimationId.equals(getItem().getId())) {
                    startAnimationId = null;
                    overlayImageView.setImageDrawable(ContextCompat.getDrawable(AttachmentsAdapter.this.getContext(), R.drawable.ic_overlay_cloud));
                    // The cast relies on the ic_overlay_cloud resource inflating to an
                    // AnimationDrawable.
                    cloudAnimation = (AnimationDrawable) overlayImageView.getDrawable();
                    overlayImageView.setVisibility(View.VISIBLE);
                    cloudAnimation.start();
                } else if (transferred) {
                    overlayImageView.setImageDrawable(ContextCompat.getDrawable(AttachmentsAdapter.this.getContext(), R.drawable.ic_overlay_cloud_frame13));
                    overlayImageView.setVisibility(View.VISIBLE);
                } else {
                    overlayImageView.setImageDrawable(ContextCompat.getDrawable(AttachmentsAdapter.this.getContext(), R.drawable.ic_overlay_cloud_frame0));
                    overlayImageView.setVisibility(View.VISIBLE);
                }
            } else {
                overlayImageView.setVisibility(View.GONE);
            }
        }
    }

    @InjectContent(R.layout.attachment_card_plus)
    public class PlusButtonViewHolder extends InjectedViewHolder<PlusButton, ActionListener> {
        public PlusButtonViewHolder(View view) {
            super(view);

            // Taps are ignored when not editable; the long click still returns true, so it is
            // consumed either way.
            view.setOnClickListener(clickedView -> {
                if (isEditable()) {
                    if (getListener() != null)
                        getListener().onAddClicked();
                }
            });
            view.setOnLongClickListener(clickedView -> {
                if (isEditable()) {
                    if (getListener() != null)
                        getListener().onAddLongClicked();
                }
                return true;
            });
        }

        @Override
        public void bind(PlusButton plusButton, int position) {
        }
    }

    /**
     * Sorts null first and attachments by id, and treats two add buttons as equal. Any other
     * pairing returns 0 only when equals holds and -1 otherwise.
     */
    private static class ElementComparator implements Comparator<Object>, Serializable {
        private static final long serialVersionUID = -88246915352446736L;

        @Override
        public int compare(Object element1, Object element2) {
            if (element1 == element2) // covers the case that both are null too
                return 0;
            if (element1 == null)
                return -1;
            if (element2 == null)
                return 1;
            if (element1 instanceof Attachment && element2 instanceof Attachment)
                return Long.compare(((Attachment) element1).getId(), ((Attachment) element2).getId());
            if (element1 instanceof PlusButton && element2 instanceof PlusButton)
                return 0;
            if (element1.equals(element2))
                return 0;

            return -1;
        }
    }

    /**
     * Marker element with no state that stands for the add button row.
     */
    private static class PlusButton {
    }

    private static class AttachmentPopupMenu extends SimplePopupMenu<Action> {
        public AttachmentPopupMenu(View anchor, List<Action> actions) {
            super(anchor.getContext(), anchor, actions);
        }

        @Override
        protected String createLabel(Action data) {
            return data.getLabel(getContext());
        }

        @Override
        protected boolean onItemSelected(int index, Action data) {
            // Runs the action when it is a Runnable and returns true to report the selection as
            // handled; otherwise it returns false.
            if (data.getAction() instanceof Runnable) {
                ((Runnable) data.getAction()).run();

                return true;
            } else
                return false;
        }
    }
}
