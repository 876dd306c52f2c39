/*
 * Pairs a payment method with a card number string and maps the method to the string resource id
 * of its label. Each new item starts with an empty card number, and the no-argument constructor
 * chooses Unknown.
 */
package ch.abacus.android.abaclik3.libs.data;

import ch.abacus.android.abaclik3.R;

public class PaymentMethodItem {

    private PaymentMethod method;
    private String cardNumber;

    public PaymentMethodItem(PaymentMethod paymentMethod) {
        cardNumber = "";
        method = paymentMethod;
    }

    public PaymentMethodItem() {
        this(PaymentMethod.Unknown);
    }

    public PaymentMethod getMethod() {
        return method;
    }

    public void setMethod(PaymentMethod method) {
        this.method = method;
    }

    public int getLabelStringId() {
        // The method must be non-null for this switch. Unknown falls through to default and gets
        // payment_method_unknown.
        switch (method) {
            case Cash:
                return R.string.payment_method_cash;
            case Invoice:
                return R.string.payment_method_invoice;
            case CreditCard:
                return R.string.payment_method_crcard;
            case DebitCard:
                return R.string.payment_method_drcard;
            default:
                break;
        }
        return R.string.payment_method_unknown;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public enum PaymentMethod {
        Unknown(0), Cash(1), CreditCard(2), DebitCard(3), Invoice(4);

        public final int id;

        PaymentMethod(int id) {
            this.id = id;
        }

        /**
         * Indexes values() by position, which matches id only because the ids are declared 0 to 4
         * in order. For example, fromId(2) gives CreditCard, while fromId(5) or fromId(-1) gives
         * null. Reordering the constants or changing an id breaks this match.
         */
        public static PaymentMethod fromId(int id) {
            if (id >= 0 && id < PaymentMethod.values().length) {
                return PaymentMethod.values()[id];
            } else {
                return null;
            }
        }
    }

}
