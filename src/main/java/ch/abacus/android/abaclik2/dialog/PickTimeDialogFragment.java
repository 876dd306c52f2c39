/*
 * Lets the user enter a time as four digits HH:MM on an on-screen keypad and reports it, or an
 * error marker, to the hosting Activity. The constructor converts the bounds from milliseconds to
 * whole minutes, and onCreateDialog shows the bound being edited as the starting digits. Each
 * keypad press writes a digit at enterPosition and moves on, the clear button steps back, and
 * setTime keeps the highlight and the 6-9 keys in step. After the fourth digit, a delayed check
 * validates the time against the day and the other bound, calls onSetTime and dismisses.
 */
package ch.abacus.android.abaclik2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import ch.abacus.android.abaclik2.R;

public class PickTimeDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {

    private TextView hourText1View;
    private TextView hourText2View;
    private TextView minute1TextView;
    private TextView minute2TextView;

    private Button numberBlock6;
    private Button numberBlock7;
    private Button numberBlock8;
    private Button numberBlock9;

    private ImageButton clearButton;

    private PickTimeListener listener;

    /**
     * Index of the next digit to write: 0 and 1 are the hour digits, 2 and 3 the minute digits,
     * and reaching 4 starts validation.
     */
    private int enterPosition = 0;
    private int maxValue;
    private int minValue;
    /**
     * When true, the picked time is an upper bound that must lie after minValue; when false, a
     * lower bound that must lie before maxValue.
     */
    private boolean isMax;

    /**
     * Passed to onSetTime instead of a time string when the entered value is out of range.
     */
    public static final String TIME_VALUE_ERROR = "TIME_VALUE_ERROR";

    public PickTimeDialogFragment(Long maxValue, Long minValue, boolean isMax) {
        // Integer division truncates to whole minutes; for example, 30,600,000 ms becomes 510.
        this.maxValue = (int)(maxValue / 60000);
        this.minValue = (int)(minValue / 60000);
        this.isMax = isMax;
    }

    /**
     * The system recreates the dialog through this constructor, without its bounds, and such a
     * dialog closes itself.
     */
    public PickTimeDialogFragment() {
    }

    /**
     * Concatenates the text of every child of the numbers container in order; it needs the dialog
     * to exist and every child to be a TextView.
     */
    private String getNumber() {
        StringBuilder number = new StringBuilder();

        ViewGroup numberSquares = getDialog().findViewById(R.id.numbers);
        for (int i=0; i<numberSquares.getChildCount(); i++) {
            TextView square = (TextView) numberSquares.getChildAt(i);
            number.append(square.getText());
        }

        return number.toString();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Activity must implement PickTimeListener; otherwise this cast throws
        // ClassCastException on attach.
        listener = (PickTimeListener)context;
    }

    @Override
    public void onClick(View view) {
        if (view == clearButton) {
            if (enterPosition > 0) {
                // Steps back one digit and resets it to '0'. With clear true, setTime highlights
                // that square again and undoes the 6-9 key change made when it was entered.
                setTime('0', --enterPosition, true);
            }
        } else {
            // Every view other than clearButton that reaches here must be a Button whose label
            // starts with its digit.
            final char number = ((Button) view).getText().charAt(0);
            setTime(number, enterPosition, false);
            enterPosition++;

            if (enterPosition == 4) {
                // Validation runs after a delay read from an integer resource, so the fourth digit
                // is drawn before the dialog reports and closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean isValueError = false;
                        try {
                            int hour1 = Integer.parseInt(hourText1View.getText().toString());
                            int hour2 = Integer.parseInt(hourText2View.getText().toString());
                            int min1 = Integer.parseInt(minute1TextView.getText().toString());
                            int min2 = Integer.parseInt(minute2TextView.getText().toString());
                            // For example, digits 1, 7, 4, 5 give 1*600 + 7*60 + 4*10 + 5 = 1065
                            // minutes.
                            int totalMinutes = (hour1*10*60) + (hour2*60) + (min1*10) + min2;

                            // Rejects anything past 23:59 (1439 minutes) as well as 00:00. With
                            // isMax, 1065 fails when minValue is 1065 or more; without it, 1065
                            // fails when maxValue is 1065 or less.
                            isValueError = totalMinutes > 23 * 60 + 59 || totalMinutes < 1 ||
                                                    (isMax && totalMinutes <= minValue) ||
                                                    (!isMax && totalMinutes >= maxValue);

                        } catch (NumberFormatException e) {
                            // unparsable digits are not reported as a value error
                        }

                        if (isValueError) {
                            listener.onSetTime(TIME_VALUE_ERROR);
                        } else {
                            // The four digit texts are joined as "HH:MM", for example "17:45".
                            String time = String.format("%s%s:%s%s", hourText1View.getText(), hourText2View.getText(), minute1TextView.getText(), minute2TextView.getText());
                            listener.onSetTime(time);
                        }
                        dismiss();
                    }
                }, getResources().getInteger(R.integer.duration_delayDialog));
            }
        }
    }

    private void setTime(char number, int index, boolean clear) {
        switch(index) {
            case 0:
                hourText1View.setText(String.valueOf(number));
                hourText1View.setSelected(clear);

                hourText2View.setSelected(!clear);
                break;
            case 1:
                hourText2View.setText(String.valueOf(number));
                hourText2View.setSelected(clear);
                minute1TextView.setSelected(!clear);

                // Entering the second hour digit disables 6-9 so the first minute digit stays
                // within 0-5; clearing back to this digit enables them again.
                numberBlock6.setEnabled(clear);
                numberBlock7.setEnabled(clear);
                numberBlock8.setEnabled(clear);
                numberBlock9.setEnabled(clear);
                break;
            case 2:
                minute1TextView.setText(String.valueOf(number));
                minute1TextView.setSelected(clear);
                minute2TextView.setSelected(!clear);

                // Entering the first minute digit enables 6-9 for the last digit; clearing back to
                // it disables them again while the minute tens is re-entered.
                numberBlock6.setEnabled(!clear);
                numberBlock7.setEnabled(!clear);
                numberBlock8.setEnabled(!clear);
                numberBlock9.setEnabled(!clear);
                break;
            case 3:
                minute2TextView.setText(String.valueOf(number));
                minute1TextView.setSelected(clear);
                minute2TextView.setSelected(!clear);
                break;
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            dismiss();
        }
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pick_time);

        hourText1View = dialog.findViewById(R.id.hour_1);
        hourText2View = dialog.findViewById(R.id.hour_2);
        minute1TextView = dialog.findViewById(R.id.minute_1);
        minute2TextView = dialog.findViewById(R.id.minute_2);

        // The starting digits come from the bound this dialog edits: 510 minutes gives 510/600=0,
        // 510/60%10=8, 510%60/10=3 and 510%10=0, which shows as 08:30.
        int totalTime = isMax ? this.maxValue : this.minValue;
        hourText1View.setText(String.valueOf(totalTime/10/60));
        hourText2View.setText(String.valueOf(totalTime/60%10));
        minute1TextView.setText(String.valueOf(totalTime%60/10));
        minute2TextView.setText(String.valueOf(totalTime%10));

        numberBlock6 = dialog.findViewById(R.id.number_block_6);
        numberBlock7 = dialog.findViewById(R.id.number_block_7);
        numberBlock8 = dialog.findViewById(R.id.number_block_8);
        numberBlock9 = dialog.findViewById(R.id.number_block_9);

        clearButton = dialog.findViewById(R.id.clearButton);
        clearButton.setOnClickListener(this);

        // The first hour square starts highlighted as the next digit to enter.
        hourText1View.setSelected(true);

        ViewGroup buttonContainer = dialog.findViewById(R.id.buttons);
        // Every child of the buttons container gets this fragment as its click listener, so
        // onClick tells the keys apart by view identity and label.
        for (int i = 0; i < buttonContainer.getChildCount(); i++) {
            View view = buttonContainer.getChildAt(i);
            view.setOnClickListener(this);
        }

        return dialog;
    }

}
