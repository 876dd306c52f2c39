package ch.abacus.android.abaclik2.signing.client.model;

/**
 * A document held by the signing service.
 */
public class DocumentReference {

    private String id;

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "DocumentReference{id='" + id + "'}";
    }
}
