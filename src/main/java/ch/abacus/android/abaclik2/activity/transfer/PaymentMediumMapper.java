/*
 * Builds PaymentMedium entities from imported DTOs and formats short labels for them. Scalar
 * fields are copied straight across. The linked enumerator is turned into a probe by
 * EnumeratorMapper and then resolved to a stored row by EnumeratorLoader.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.activity.transfer.DataImport.PaymentMediumDto;
import ch.abacus.android.abaclik2.data.PaymentMedium;

import java.util.Date;

import static org.koin.java.KoinJavaComponent.get;

public class PaymentMediumMapper {
    EnumeratorLoader enumeratorLoader = get(EnumeratorLoader.class);
    EnumeratorMapper enumeratorMapper = get(EnumeratorMapper.class);

    /**
     * Both describe overloads format the label and subtype of the enumerator, so the entity's
     * enumerator must be set.
     */
    public String describe(PaymentMedium paymentMedium) {
        return String.format("payment medium '%s' (%d)", paymentMedium.getEnumerator().getLabel(), paymentMedium.getEnumerator().getSubType());
    }

    public String describe(PaymentMediumDto dto) {
        return String.format("payment medium '%s' (%d)", dto.enumerator.label, dto.enumerator.subType);
    }

    public PaymentMedium map(PaymentMediumDto paymentMediumDto) {
        PaymentMedium paymentMedium = new PaymentMedium();
        paymentMedium.setBank(paymentMediumDto.bank);
        paymentMedium.setCardNumber(paymentMediumDto.cardNumber);
        paymentMedium.setComment(paymentMediumDto.comment);
        paymentMedium.setDefaultCurrency(paymentMediumDto.defaultCurrency);
        // The enumerator is always resolved with requireEnumerator, so mapping depends on that
        // enumerator already being stored.
        paymentMedium.setEnumerator(enumeratorLoader.requireEnumerator(enumeratorMapper.mapLink(paymentMediumDto.enumerator)));
        // The expiration date is optional and is converted from milliseconds only when present.
        if (paymentMediumDto.expirationDate != null) {
            paymentMedium.setExpirationDate(new Date(paymentMediumDto.expirationDate));
        }
        return paymentMedium;
    }
}
