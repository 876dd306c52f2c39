/*
 * Wraps the FrameLayout inflated from R.layout.workinghours_row and exposes fourteen required
 * descendants as typed fields. These are a delete IconButton, seven day cells, two ImageViews, a
 * TableRow, a LayerSliderLayout, and start and end text views. Both inflate overloads end in bind,
 * and bind can also wrap a tree the caller already holds. bind resolves every view by id in a
 * fixed order and stops at the first one missing. It then throws a NullPointerException naming
 * that id, or else casts the root to FrameLayout and builds the binding.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public final class WorkinghoursRowBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final IconButton buttonDelete;

    @NonNull
    public final TextView cellFri;

    @NonNull
    public final TextView cellMon;

    @NonNull
    public final TextView cellSat;

    @NonNull
    public final TextView cellSun;

    @NonNull
    public final TextView cellThu;

    @NonNull
    public final TextView cellTue;

    @NonNull
    public final TextView cellWed;

    @NonNull
    public final ImageView imageView2;

    @NonNull
    public final TableRow layWeek;

    @NonNull
    public final LayerSliderLayout slider;

    @NonNull
    public final ImageView thumbnailImageView;

    @NonNull
    public final TextView txtEnd;

    @NonNull
    public final TextView txtStart;

    /**
     * Private, so instances come only from bind, which passes a view only after checking it is not
     * null; every field is therefore non-null.
     */
    private WorkinghoursRowBinding(@NonNull FrameLayout rootView,
            @NonNull IconButton buttonDelete, @NonNull TextView cellFri,
            @NonNull TextView cellMon, @NonNull TextView cellSat, @NonNull TextView cellSun,
            @NonNull TextView cellThu, @NonNull TextView cellTue, @NonNull TextView cellWed,
            @NonNull ImageView imageView2, @NonNull TableRow layWeek,
            @NonNull LayerSliderLayout slider, @NonNull ImageView thumbnailImageView,
            @NonNull TextView txtEnd, @NonNull TextView txtStart) {
        this.rootView = rootView;
        this.buttonDelete = buttonDelete;
        this.cellFri = cellFri;
        this.cellMon = cellMon;
        this.cellSat = cellSat;
        this.cellSun = cellSun;
        this.cellThu = cellThu;
        this.cellTue = cellTue;
        this.cellWed = cellWed;
        this.imageView2 = imageView2;
        this.layWeek = layWeek;
        this.slider = slider;
        this.thumbnailImageView = thumbnailImageView;
        this.txtEnd = txtEnd;
        this.txtStart = txtStart;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WorkinghoursRowBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout_ attributes are not applied until a
        // container assigns its own params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WorkinghoursRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params for the new root only. Attaching is a separate step,
        // and with attachToParent true the parent must be non-null or addView throws a
        // NullPointerException.
        View root = inflater.inflate(R.layout.workinghours_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WorkinghoursRowBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Each step stores the id before searching, so a break leaves id on the view that was
        // absent. The ids are checked in the order button_delete, cell_fri, cell_mon, cell_sat,
        // cell_sun, cell_thu, cell_tue, cell_wed, imageView2, lay_week, slider,
        // thumbnailImageView, txt_end, txt_start, not in weekday order. For example, if cell_mon
        // and cell_tue are both missing, cell_mon is reported, because it is checked before
        // cell_tue.
        missingId: {
            id = R.id.button_delete;
            // findViewById checks the root and then its descendants, so each view only needs a
            // matching id somewhere in this row's tree.
            IconButton buttonDelete = rootView.findViewById(id);
            if (buttonDelete == null) {
                break missingId;
            }

            id = R.id.cell_fri;
            TextView cellFri = rootView.findViewById(id);
            if (cellFri == null) {
                break missingId;
            }

            id = R.id.cell_mon;
            TextView cellMon = rootView.findViewById(id);
            if (cellMon == null) {
                break missingId;
            }

            id = R.id.cell_sat;
            TextView cellSat = rootView.findViewById(id);
            if (cellSat == null) {
                break missingId;
            }

            id = R.id.cell_sun;
            TextView cellSun = rootView.findViewById(id);
            if (cellSun == null) {
                break missingId;
            }

            id = R.id.cell_thu;
            TextView cellThu = rootView.findViewById(id);
            if (cellThu == null) {
                break missingId;
            }

            id = R.id.cell_tue;
            TextView cellTue = rootView.findViewById(id);
            if (cellTue == null) {
                break missingId;
            }

            id = R.id.cell_wed;
            TextView cellWed = rootView.findViewById(id);
            if (cellWed == null) {
                break missingId;
            }

            id = R.id.imageView2;
            ImageView imageView2 = rootView.findViewById(id);
            if (imageView2 == null) {
                break missingId;
            }

            id = R.id.lay_week;
            // The day cells are found from the root, not from inside lay_week, so they are
            // accepted wherever they sit in the tree.
            TableRow layWeek = rootView.findViewById(id);
            if (layWeek == null) {
                break missingId;
            }

            id = R.id.slider;
            LayerSliderLayout slider = rootView.findViewById(id);
            if (slider == null) {
                break missingId;
            }

            id = R.id.thumbnailImageView;
            ImageView thumbnailImageView = rootView.findViewById(id);
            if (thumbnailImageView == null) {
                break missingId;
            }

            id = R.id.txt_end;
            TextView txtEnd = rootView.findViewById(id);
            if (txtEnd == null) {
                break missingId;
            }

            id = R.id.txt_start;
            TextView txtStart = rootView.findViewById(id);
            if (txtStart == null) {
                break missingId;
            }

            // The FrameLayout cast runs only after all fourteen lookups succeed, so a root of
            // another type fails with ClassCastException instead of the missing-view error.
            return new WorkinghoursRowBinding((FrameLayout) rootView, buttonDelete, cellFri,
                    cellMon, cellSat, cellSun, cellThu, cellTue, cellWed, imageView2, layWeek,
                    slider, thumbnailImageView, txtEnd, txtStart);
        }
        // getResourceName gives the full package:type/entry name of the failing id, so a missing
        // txt_start produces a message ending in ":id/txt_start". An id unknown to the resources
        // throws Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
