package ch.abacus.android.abainbox.services.peng.requestdata;

/**
 * Outbox data telling the server that the user has seen a process instance.
 */
public class RequestDataMarkAsRead
{
    public String  command = "markasread";
    public Integer mandant;
    public String  instance;
}
