/*
 * Holds one tax entry: a rate, an integer amount, and whether it is a tip. The constructor itself
 * marks the item modified, so a new item counts as changed until resetModificationFlag is called.
 */
package ch.abacus.android.abaclik3.libs.data;

public class TaxItem extends BaseItem {

    private double rate;
    private int amount;
    /**
     * Has no setter, so it is fixed at construction.
     */
    private boolean isTip;

    public TaxItem(double rate, int amount, boolean isTip) {
        this.rate = rate;
        this.amount = amount;
        this.isTip = isTip;

        setModified(true);
    }

    public void resetModificationFlag() {
        setModified(false);
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        setModified(true);
        this.rate = rate;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        setModified(true);
        this.amount = amount;
    }

    public boolean isTip() {
        return isTip;
    }
}
