/*
 * Wraps the card inflated from R.layout.trip_row and exposes nineteen of its descendants as typed,
 * non-null fields: text views, a LayerSliderLayout with five IconButtons, an IconView, and the
 * validation message container with its body text. Both inflate overloads end in bind, and bind
 * can also wrap a tree the caller already holds. bind resolves each view by id in a fixed order
 * and stops at the first one absent. It then either throws a NullPointerException naming that id
 * or casts the root to CardView and builds the binding. A binding holds references only and keeps
 * no other state, so its fields stay valid only as long as the caller keeps using that same tree.
 */
package ch.abacus.android.abaclik2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.IconView;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public final class TripRowBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final TextView account;

    @NonNull
    public final TextView dayFrom1;

    @NonNull
    public final TextView dayFrom2;

    @NonNull
    public final TextView dayTo1;

    @NonNull
    public final TextView dayTo2;

    @NonNull
    public final LayerSliderLayout slider;

    @NonNull
    public final IconButton sliderButtonDelete;

    @NonNull
    public final IconButton sliderButtonEdit;

    @NonNull
    public final IconButton sliderButtonMail;

    @NonNull
    public final IconButton sliderButtonSynchronize;

    @NonNull
    public final IconButton sliderButtonUnflag;

    @NonNull
    public final IconView synchronizationMessage;

    @NonNull
    public final TextView synchronizationMessageBody;

    @NonNull
    public final TextView synchronizationMessageHeader;

    @NonNull
    public final TextView tripLabel1;

    @NonNull
    public final TextView tripLabel2;

    @NonNull
    public final TextView tripLabel3;

    @NonNull
    public final LinearLayout validationMessage;

    @NonNull
    public final TextView validationMessageBody;

    /**
     * Private, so bind is the only way an instance is made, and bind passes a view only after
     * checking it is not null. That keeps every field non-null for callers.
     */
    private TripRowBinding(@NonNull CardView rootView, @NonNull TextView account,
            @NonNull TextView dayFrom1, @NonNull TextView dayFrom2,
            @NonNull TextView dayTo1, @NonNull TextView dayTo2,
            @NonNull LayerSliderLayout slider, @NonNull IconButton sliderButtonDelete,
            @NonNull IconButton sliderButtonEdit, @NonNull IconButton sliderButtonMail,
            @NonNull IconButton sliderButtonSynchronize, @NonNull IconButton sliderButtonUnflag,
            @NonNull IconView synchronizationMessage,
            @NonNull TextView synchronizationMessageBody,
            @NonNull TextView synchronizationMessageHeader, @NonNull TextView tripLabel1,
            @NonNull TextView tripLabel2, @NonNull TextView tripLabel3,
            @NonNull LinearLayout validationMessage, @NonNull TextView validationMessageBody) {
        this.rootView = rootView;
        this.account = account;
        this.dayFrom1 = dayFrom1;
        this.dayFrom2 = dayFrom2;
        this.dayTo1 = dayTo1;
        this.dayTo2 = dayTo2;
        this.slider = slider;
        this.sliderButtonDelete = sliderButtonDelete;
        this.sliderButtonEdit = sliderButtonEdit;
        this.sliderButtonMail = sliderButtonMail;
        this.sliderButtonSynchronize = sliderButtonSynchronize;
        this.sliderButtonUnflag = sliderButtonUnflag;
        this.synchronizationMessage = synchronizationMessage;
        this.synchronizationMessageBody = synchronizationMessageBody;
        this.synchronizationMessageHeader = synchronizationMessageHeader;
        this.tripLabel1 = tripLabel1;
        this.tripLabel2 = tripLabel2;
        this.tripLabel3 = tripLabel3;
        this.validationMessage = validationMessage;
        this.validationMessageBody = validationMessageBody;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static TripRowBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no parent to build layout params from, so the root's
        // layout_ attributes are not applied until some container assigns its own.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TripRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given to the inflater only so that its layout params are applied to the
        // card; attaching stays a separate step, so bind always sees the detached or freshly added
        // root.
        View root = inflater.inflate(R.layout.trip_row, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true, since addView is called
            // on it directly.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TripRowBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Each step stores the id in id before searching, so when a lookup returns null the break
        // leaves id holding exactly that view's id. Ids are checked in the order account,
        // dayFrom1, dayFrom2, dayTo1, dayTo2, slider, the five slider buttons, the synchronization
        // views, the three labels and the validation views, so only the first missing one is
        // reported. For example, if tripLabel2 and validationMessage are both absent, the block
        // breaks after the tripLabel2 lookup and the error names tripLabel2.
        missingId: {
            id = R.id.account;
            // findViewById checks rootView itself and then its descendants, so a matching id
            // anywhere in the card is accepted, whatever its nesting depth.
            TextView account = rootView.findViewById(id);
            if (account == null) {
                break missingId;
            }

            id = R.id.dayFrom1;
            TextView dayFrom1 = rootView.findViewById(id);
            if (dayFrom1 == null) {
                break missingId;
            }

            id = R.id.dayFrom2;
            TextView dayFrom2 = rootView.findViewById(id);
            if (dayFrom2 == null) {
                break missingId;
            }

            id = R.id.dayTo1;
            TextView dayTo1 = rootView.findViewById(id);
            if (dayTo1 == null) {
                break missingId;
            }

            id = R.id.dayTo2;
            TextView dayTo2 = rootView.findViewById(id);
            if (dayTo2 == null) {
                break missingId;
            }

            id = R.id.slider;
            // The slider and its buttons are looked up separately from the root, so each button
            // only needs to be somewhere inside the card, not necessarily inside the slider.
            LayerSliderLayout slider = rootView.findViewById(id);
            if (slider == null) {
                break missingId;
            }

            id = R.id.sliderButtonDelete;
            IconButton sliderButtonDelete = rootView.findViewById(id);
            if (sliderButtonDelete == null) {
                break missingId;
            }

            id = R.id.sliderButtonEdit;
            IconButton sliderButtonEdit = rootView.findViewById(id);
            if (sliderButtonEdit == null) {
                break missingId;
            }

            id = R.id.sliderButtonMail;
            IconButton sliderButtonMail = rootView.findViewById(id);
            if (sliderButtonMail == null) {
                break missingId;
            }

            id = R.id.sliderButtonSynchronize;
            IconButton sliderButtonSynchronize = rootView.findViewById(id);
            if (sliderButtonSynchronize == null) {
                break missingId;
            }

            id = R.id.sliderButtonUnflag;
            IconButton sliderButtonUnflag = rootView.findViewById(id);
            if (sliderButtonUnflag == null) {
                break missingId;
            }

            id = R.id.synchronizationMessage;
            IconView synchronizationMessage = rootView.findViewById(id);
            if (synchronizationMessage == null) {
                break missingId;
            }

            id = R.id.synchronizationMessageBody;
            TextView synchronizationMessageBody = rootView.findViewById(id);
            if (synchronizationMessageBody == null) {
                break missingId;
            }

            id = R.id.synchronizationMessageHeader;
            TextView synchronizationMessageHeader = rootView.findViewById(id);
            if (synchronizationMessageHeader == null) {
                break missingId;
            }

            id = R.id.tripLabel1;
            TextView tripLabel1 = rootView.findViewById(id);
            if (tripLabel1 == null) {
                break missingId;
            }

            id = R.id.tripLabel2;
            TextView tripLabel2 = rootView.findViewById(id);
            if (tripLabel2 == null) {
                break missingId;
            }

            id = R.id.tripLabel3;
            TextView tripLabel3 = rootView.findViewById(id);
            if (tripLabel3 == null) {
                break missingId;
            }

            id = R.id.validationMessage;
            LinearLayout validationMessage = rootView.findViewById(id);
            if (validationMessage == null) {
                break missingId;
            }

            id = R.id.validationMessageBody;
            TextView validationMessageBody = rootView.findViewById(id);
            if (validationMessageBody == null) {
                break missingId;
            }

            // The CardView cast happens only after all nineteen lookups succeed, so a root of
            // another type fails with ClassCastException rather than with the missing-view
            // message.
            return new TripRowBinding((CardView) rootView, account, dayFrom1, dayFrom2, dayTo1,
                    dayTo2, slider, sliderButtonDelete, sliderButtonEdit, sliderButtonMail,
                    sliderButtonSynchronize, sliderButtonUnflag, synchronizationMessage,
                    synchronizationMessageBody, synchronizationMessageHeader, tripLabel1,
                    tripLabel2, tripLabel3, validationMessage, validationMessageBody);
        }
        // getResourceName turns the numeric id into its full package:type/entry name, so the
        // message reads like "Missing required view with ID: <package>:id/tripLabel2". For an id
        // unknown to the resources it throws Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
