package ch.abacus.android.abainbox.util;

/**
 * Self-service functions the server grants a user (the "selfService" map of the init response).
 */
public enum SelfServiceFunction
{
    employeeDataBrowse,
    employeeDataModify,
    dossierEmployeeBrowser,
    absencesBrowse,
    inboxMessagesCreate,
    inboxMessagesReply,
    inboxTasksCreate,
    inboxTasksReply;

    public String getPropertyId()
    {
        return name();
    }

    public Object convert(String value)
    {
        return Boolean.valueOf(value);
    }
}
