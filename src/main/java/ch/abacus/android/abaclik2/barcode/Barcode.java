package ch.abacus.android.abaclik2.barcode;

/**
 * The ids and quantity a scanned barcode carries, each null when the barcode has none.
 */
public class Barcode {
    public String projectId;
    public String workPackageId;
    public String activityTypeId;
    public String quantity;
}
