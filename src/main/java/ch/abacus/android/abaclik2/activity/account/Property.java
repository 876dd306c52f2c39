package ch.abacus.android.abaclik2.activity.account;

import androidx.annotation.DrawableRes;

/**
 * A property (feature) a server reports for an account: its icon, id, value and the name of the
 * known feature it is (null when unknown).
 */
public class Property {
    @DrawableRes
    public final int icon;
    public final String id;
    public final String value;
    public final String feature;

    public Property(@DrawableRes int icon, String id, String value, String feature) {
        this.icon = icon;
        this.id = id;
        this.value = value;
        this.feature = feature;
    }
}
