/*
 * Finds the stored payment medium that matches a given probe. It loads every row from the
 * DaoSession and keeps those that PaymentMediumMatcher accepts. It returns the single match or
 * null, and raises a Warning when more than one row matches.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.PaymentMedium;

import java.util.ArrayList;
import java.util.List;

import static org.koin.java.KoinJavaComponent.get;

public class PaymentMediumLoader {
    public DaoSession daoSession = get(DaoSession.class);
    PaymentMediumMapper paymentMediumMapper = get(PaymentMediumMapper.class);
    PaymentMediumMatcher paymentMediumMatcher = get(PaymentMediumMatcher.class);

    public PaymentMedium findPaymentMedium(PaymentMedium paymentMedium) {
        // Matching is done field by field in memory rather than by a query condition, so the whole
        // table is read on each call.
        List<PaymentMedium> allMedia = daoSession.getPaymentMediumDao().loadAll();
        List<PaymentMedium> matches = new ArrayList<>();
        for (PaymentMedium medium : allMedia) {
            if (paymentMediumMatcher.match(medium, paymentMedium)) {
                matches.add(medium);
            }
        }

        // With two or more candidates no row can be chosen, so the lookup stops instead of picking
        // the first.
        if (matches.size() > 1) {
            throw warnAmbiguous(paymentMedium, String.format("Found %d candidates for %s", matches.size(), paymentMediumMapper.describe(paymentMedium)));
        }

        return matches.isEmpty() ? null : matches.get(0);
    }

    /**
     * The message argument reads the probe's enumerator label, so the probe must carry a non-null
     * enumerator.
     */
    private Warning warnAmbiguous(PaymentMedium paymentMedium, String message) {
        throw new Warning(message, R.string.warning_message_ambiguous_payment_medium, paymentMedium.getEnumerator().getLabel());
    }
}
