package ch.abacus.android.abaclik2.activity.transfer;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Something of an import that could not be applied: the reason for the log, the text for the user
 * (with one parameter) and the remote ids of the items it kept out.
 */
public class Warning extends RuntimeException implements Parcelable {

    @StringRes
    public final int text;
    public final String textParameter;
    public final ArrayList<String> items = new ArrayList<>();

    public Warning(String message, @StringRes int text) {
        this(message, text, null);
    }

    public Warning(String message, @StringRes int text, String textParameter) {
        super(message);
        this.text = text;
        this.textParameter = textParameter;
    }

    /**
     * Whether the two warnings tell the user the same.
     */
    boolean sameText(Warning other) {
        return text == other.text && Objects.equals(textParameter, other.textParameter);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getMessage());
        dest.writeInt(text);
        dest.writeString(textParameter);
        dest.writeStringList(items);
    }

    public static final Creator<Warning> CREATOR = new Creator<Warning>() {
        @Override
        public Warning createFromParcel(Parcel in) {
            Warning warning = new Warning(in.readString(), in.readInt(), in.readString());
            in.readStringList(warning.items);
            return warning;
        }

        @Override
        public Warning[] newArray(int size) {
            return new Warning[size];
        }
    };
}
