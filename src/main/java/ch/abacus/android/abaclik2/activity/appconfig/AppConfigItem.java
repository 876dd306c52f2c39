package ch.abacus.android.abaclik2.activity.appconfig;

/**
 * One app configuration an Abacus account offers.
 */
public class AppConfigItem {
    public String id;
    public String description;
    public boolean isCurrent;
    public boolean isDefault;
}
