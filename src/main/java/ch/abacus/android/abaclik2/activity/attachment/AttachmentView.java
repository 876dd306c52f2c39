package ch.abacus.android.abaclik2.activity.attachment;

import android.content.Context;
import android.util.AttributeSet;

import ch.abacus.android.lib.widget.TouchImageView;

/**
 * Shows an attachment's image (a photo or a rendered PDF page), zoomable and pannable.
 */
public class AttachmentView extends TouchImageView {

    public AttachmentView(Context context) {
        super(context);
    }

    public AttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
