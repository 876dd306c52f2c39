/*
 * A list row that opens the server process identified by idOnServer, started in the activity class
 * it holds.
 */
package ch.abacus.android.abainbox.activities.ess;

public class EssProcessItem extends EssItem {

    private final String idOnServer;
    private final Class activityClass;

    public EssProcessItem(long id, String idOnServer, String title, Class activityClass) {
        super(id, title);
        this.idOnServer = idOnServer;
        this.activityClass = activityClass;
    }

    @Override
    public int getTypeId() {
        // Type id 3 selects the branch of the click handler that starts a process.
        return 3;
    }

    public String getIdOnServer() {
        return idOnServer;
    }

    public Class getActivityClass() {
        return activityClass;
    }

}
