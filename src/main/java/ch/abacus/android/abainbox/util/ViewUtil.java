/*
 * View helpers for forcing the soft keyboard, building an attachment row and applying slide
 * transitions between activities. newAttachmentView inflates the row, picks its icon from the
 * name, shows the name and size, and inserts the row into the parent at the given position.
 */
package ch.abacus.android.abainbox.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ch.abacus.android.abaclik2.R;

import java.util.List;

public class ViewUtil {

    public static void forceSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Being a toggle, this hides a keyboard that is already showing. SHOW_FORCED keeps a
            // shown keyboard up until it is hidden explicitly.
            inputMethodManager.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static View newAttachmentView(Activity activity, ViewGroup parent, String name, Long contentLength, int index, Integer imageResId) {

        // The row is inflated with the parent so it gets its layout params, but it is not
        // attached, so it can be added at the chosen index below.
        View view = activity.getLayoutInflater().inflate(R.layout.attachment_item, parent, false);

        if (name == null) {
            // Hide attachment view if name is missing
            view.setVisibility(View.GONE);
            // A nameless row is still added to the parent, only hidden. The empty name keeps the
            // checks below from working on null.
            name = "";
        }

        ImageView imageView = view.findViewById(R.id.attachment_imageview);

        // Icon precedence is: the explicit resource; then a generic document icon for names
        // without a dot; then the PDF icon for names ending in .pdf in any case; otherwise the
        // icon of the first app that views PNG images. If no such app exists, the layout's own
        // image remains.
        if (imageResId != null) {
            imageView.setImageDrawable(ContextCompat.getDrawable(activity, imageResId));
        } else if (!name.contains(".")) {
            imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_document));
        } else {
            if (name.toLowerCase().endsWith(".pdf")) {
                imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_attachment_pdf));
            } else {
                // Use the icon of an app that can view PNG images
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(null);
                intent.setType("image/png");
                List<ResolveInfo> resInfos = activity.getPackageManager().queryIntentActivities(intent, 0);
                // Using the first icon will do
                for (ResolveInfo resInfo : resInfos) {
                    imageView.setImageDrawable(resInfo.loadIcon(activity.getPackageManager()));
                    break;
                }
            }
        }

        TextView textView_name = view.findViewById(R.id.attachment_textview_name);
        TextView textView_details = view.findViewById(R.id.attachment_textview_details);
        textView_name.setText(name);

        if (contentLength != null) {
            textView_details.setText(
                    Formatter.formatShortFileSize(activity, contentLength)
            );
        } else {
            // Clearing the text leaves the details line empty when the size is unknown.
            textView_details.setText(null);
        }
        // The index follows ViewGroup.addView rules: -1 appends, and any other value must lie
        // between 0 and the current child count.
        parent.addView(view, index);

        return view;
    }

    public static void applyTransitionsDrillDown(Activity activity) {
        // Left slides are for drilling down and right slides for going back. Either method must be
        // called right after startActivity or finish to affect that transition.
        activity.overridePendingTransition(R.anim.slide_activity_left_in, R.anim.slide_activity_left_out);
    }

    public static void applyTransitionsGoBack(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_activity_right_in, R.anim.slide_activity_right_out);
    }
}
