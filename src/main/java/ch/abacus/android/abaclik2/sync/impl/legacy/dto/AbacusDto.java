package ch.abacus.android.abaclik2.sync.impl.legacy.dto;

/**
 * A record of a legacy (PAD API) view, e.g. an enumerator with its barcode.
 */
public class AbacusDto {

    /**
     * The kinds of records the legacy views deliver.
     */
    public enum Type {
    }

    private String account;
    private String type;
    private String id;
    private String barcodeId;
    private String label;
    private String secondaryLabel;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBarcodeId(String barcodeId) {
        this.barcodeId = barcodeId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSecondaryLabel(String secondaryLabel) {
        this.secondaryLabel = secondaryLabel;
    }
}
