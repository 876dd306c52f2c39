package ch.abacus.android.abaclik2.signing.client.model;

/**
 * A file on the external storage: its id and the URL (credentials) to upload it to or read it from.
 */
public class StorageReference {

    private String id;
    private String credentials;

    public String getId() {
        return id;
    }

    public String getCredentials() {
        return credentials;
    }

    @Override
    public String toString() {
        return "StorageReference{id='" + id + "'}";
    }
}
