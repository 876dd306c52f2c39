package ch.abacus.android.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/**
 * A switch whose value can also be set without telling its listener.
 */
public class Switch extends SwitchCompat {

    /**
     * Told when the switch is turned on or off.
     */
    public interface OnCheckedChangeListener extends CompoundButton.OnCheckedChangeListener {
    }

    private CompoundButton.OnCheckedChangeListener listener;

    public Switch(Context context) {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Sets the state without calling the listener.
     */
    public void setValue(boolean value) {
        super.setOnCheckedChangeListener(null);
        setChecked(value);
        super.setOnCheckedChangeListener(listener);
    }
}
