/*
 * Decides whether two payment media count as the same record: their enumerators must match, and
 * then bank, card number, comment, default currency and expiration date are compared pairwise
 * through DataImportHelper.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.data.PaymentMedium;

import static org.koin.java.KoinJavaComponent.get;

public class PaymentMediumMatcher {
    DataImportHelper dataImportHelper = get(DataImportHelper.class);
    EnumeratorMatcher enumeratorMatcher = get(EnumeratorMatcher.class);

    public boolean match(PaymentMedium x, PaymentMedium y) {
        // The enumerator test runs first and returns early, so the field comparison runs only for
        // media of a matching enumerator.
        if (!enumeratorMatcher.match(x.getEnumerator(), y.getEnumerator())) {
            return false;
        }

        return dataImportHelper.match(x.getBank(), y.getBank(),
               x.getCardNumber(), y.getCardNumber(),
               x.getComment(), y.getComment(),
               x.getDefaultCurrency(), y.getDefaultCurrency(),
               x.getExpirationDate(), y.getExpirationDate());
    }
}
