package ch.abacus.android.abaclik2.restriction;

/**
 * The keys of the managed configuration (see res/xml/app_restrictions.xml).
 */
public enum RestrictionType
{
    ABASKY_ENVIRONMENT("abasky_environment"),
    ACCOUNTS("accounts"),
    CAMERA_MODE("camera_mode");

    public final String id;

    RestrictionType(String id)
    {
        this.id = id;
    }
}
