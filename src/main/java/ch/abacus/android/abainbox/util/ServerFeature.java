package ch.abacus.android.abainbox.util;

/**
 * Features the server announces in the "features" map of its init response.
 */
public enum ServerFeature
{
    AbaClik(Boolean.class),
    HandlerEssTile(Boolean.class),
    UserLinkLpeNr(Integer.class),
    ProcessEngine(Boolean.class),
    EssAbsenceApprovals(Boolean.class),
    MessagingReceiveAttachmentJson(Boolean.class),
    MessagingSuppressMainAttachment(Boolean.class),
    ProjSupportTrip(Boolean.class),
    ProjSupportTripTariff(Boolean.class),
    ProjSupportTripTariffPerMeal(Boolean.class);

    public final String propertyId;
    private final Class<?> type;

    ServerFeature(Class<?> type)
    {
        this.propertyId = name();
        this.type = type;
    }

    /**
     * The value as the feature's type: a Boolean, or an Integer (null when empty or not a number).
     */
    public Object convert(Object value)
    {
        if (value == null || type.isInstance(value))
        {
            return value;
        }
        String text = value.toString().trim();
        if (type == Boolean.class)
        {
            return Boolean.valueOf(text);
        }
        try
        {
            return text.isEmpty() ? null : Integer.valueOf((int) Double.parseDouble(text));
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    /**
     * @return null for ids no feature has
     */
    public static ServerFeature forId(String id)
    {
        for (ServerFeature feature : values())
        {
            if (feature.propertyId.equals(id))
            {
                return feature;
            }
        }
        return null;
    }
}
