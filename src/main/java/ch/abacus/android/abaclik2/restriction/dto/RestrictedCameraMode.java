package ch.abacus.android.abaclik2.restriction.dto;

/**
 * The managed camera mode: the app's own camera or the device's camera app.
 */
public enum RestrictedCameraMode
{
    INTERNAL("internal", false),
    EXTERNAL("external", true);

    public final String id;
    private final boolean useExternalCameraApp;

    RestrictedCameraMode(String id, boolean useExternalCameraApp)
    {
        this.id = id;
        this.useExternalCameraApp = useExternalCameraApp;
    }

    /**
     * Null for an unknown id.
     */
    public static RestrictedCameraMode fromId(String id)
    {
        for (RestrictedCameraMode value : values()) {
            if (value.id.equals(id)) {
                return value;
            }
        }
        return null;
    }

    /**
     * The value of the "use external camera app" preference.
     */
    public boolean toPreference()
    {
        return useExternalCameraApp;
    }
}
