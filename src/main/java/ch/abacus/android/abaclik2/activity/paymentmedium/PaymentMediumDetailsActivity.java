/*
 * Opens in create mode with a suggested name or in edit mode with an enumerator id, then loads the
 * enumerator and its payment medium. It fills the form only on first creation. The expiry is kept
 * as a Date field, edited through a text dialog in MM/yy form and carried across recreation in the
 * saved state. Entries with a remote id are shown read-only and get no accept action. Otherwise,
 * accepting writes the enumerator and then the payment medium in one transaction and finishes with
 * RESULT_OK.
 */
package ch.abacus.android.abaclik2.activity.paymentmedium;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.PaymentMedium;
import ch.abacus.android.abaclik2.databinding.PaymentMediumDetailsActivityBinding;
import ch.abacus.android.abaclik2.manager.PaymentMediumManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.koin.java.KoinJavaComponent;

/**
 * Creates or edits a local payment medium (a card): its name, kind, bank, number, expiry, default
 * currency and a comment.
 */
public class PaymentMediumDetailsActivity extends AbaCliKActivity {

    private static final String TAG = PaymentMediumDetailsActivity.class.getName();
    public static final String EXTRA_NAME = TAG + ":name";
    public static final String EXTRA_ENUMERATOR_ID = TAG + ":enumeratorId";
    /**
     * The same pattern and Locale.ROOT are used for parsing and for display, so text shown by
     * showExpiration can be parsed back by setExpiration.
     */
    private static final String EXPIRATION_FORMAT = "MM/yy";
    /**
     * Holds the expiry in milliseconds; the key is absent when no expiry is set.
     */
    private static final String STATE_EXPIRATION = TAG + ":expiration";

    private final PaymentMediumManager paymentMediumManager = KoinJavaComponent.get(PaymentMediumManager.class);
    private PaymentMediumDetailsActivityBinding binding;
    private Enumerator enumerator;
    private PaymentMedium paymentMedium;
    private Date expirationDate;

    public static Intent makeCreateIntent(Context context, String name) {
        return new Intent(context, PaymentMediumDetailsActivity.class).putExtra(EXTRA_NAME, name);
    }

    public static Intent makeEditIntent(Context context, long enumeratorId) {
        return new Intent(context, PaymentMediumDetailsActivity.class).putExtra(EXTRA_ENUMERATOR_ID, enumeratorId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.payment_medium_details_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PaymentMediumDetailsActivityBinding.bind(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        // Spinner positions are used as PaymentMedium.Type ordinals both when loading and when
        // saving, so these entries must stay in the enum's declaration order.
        binding.typeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                new String[]{getString(R.string.payment_medium_cash), getString(R.string.payment_medium_invoice)}));

        // -1 marks create mode, in which neither an enumerator nor a payment medium is loaded.
        long enumeratorId = getIntent().getLongExtra(EXTRA_ENUMERATOR_ID, -1L);
        enumerator = enumeratorId != -1L ? daoSession.getEnumeratorDao().load(enumeratorId) : null;
        paymentMedium = enumerator != null ? paymentMediumManager.findByEnumeratorId(enumerator.getId()) : null;
        // Fields are filled from the model only on first creation; after recreation, only the
        // expiry is read back from the bundle.
        if (savedInstanceState == null) {
            binding.labelText.setText(enumerator != null ? enumerator.getLabel() : getIntent().getStringExtra(EXTRA_NAME));
            if (paymentMedium != null) {
                PaymentMedium.Type type = PaymentMedium.Type.fromId(paymentMedium.getType());
                // A type id that fromId does not resolve falls back to the first spinner entry.
                binding.typeSpinner.setSelection(type != null ? type.ordinal() : 0);
                binding.bankText.setText(paymentMedium.getBank());
                binding.cardNumberText.setText(paymentMedium.getCardNumber());
                binding.commentText.setText(paymentMedium.getComment());
                expirationDate = paymentMedium.getExpirationDate();
            }
        } else if (savedInstanceState.containsKey(STATE_EXPIRATION)) {
            expirationDate = new Date(savedInstanceState.getLong(STATE_EXPIRATION));
        }
        showExpiration();
        // Only new entries and entries without a remote id may be changed.
        boolean editable = enumerator == null || enumerator.getRemoteId() == null;
        binding.cardNumberRow.setOnClickListener(v -> editText(R.string.label_card_number, binding.cardNumberText.getText(),
                InputType.TYPE_CLASS_NUMBER, text -> binding.cardNumberText.setText(text)));
        binding.cardExpirationRow.setOnClickListener(v -> editText(R.string.label_card_expiration, binding.cardExpirationText.getText(),
                InputType.TYPE_CLASS_DATETIME, this::setExpiration));
        for (View view : new View[]{binding.labelText, binding.typeSpinner, binding.bankText, binding.cardNumberRow,
                binding.cardExpirationRow, binding.commentText}) {
            view.setEnabled(editable);
        }
        // Without this action save() cannot be reached, so read-only entries are never written.
        if (editable) {
            getOptionsActionMap().appendAction(R.drawable.ic_action_accept, R.string.action_accept, this::save);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (expirationDate != null) {
            outState.putLong(STATE_EXPIRATION, expirationDate.getTime());
        }
    }

    private interface TextReceiver {
        void receive(String text);
    }

    /**
     * Shows a dialog with a prefilled field of the given input type; the trimmed text reaches the
     * receiver only when the user accepts.
     */
    private void editText(int title, CharSequence value, int inputType, TextReceiver receiver) {
        final EditText input = new EditText(this);
        input.setInputType(inputType);
        input.setText(value);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(R.string.action_accept, (dialog, which) -> receiver.receive(input.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void setExpiration(String text) {
        try {
            // An empty text clears the expiry; any other text is parsed to the first day of the
            // given month.
            expirationDate = text.isEmpty() ? null : new SimpleDateFormat(EXPIRATION_FORMAT, Locale.ROOT).parse(text);
        } catch (ParseException e) {
            // On a parse error the previous expiry is kept, and showExpiration below displays it
            // again.
            newMessage().withMessage(R.string.validation_error_card_expiration).show();
        }
        showExpiration();
    }

    private void showExpiration() {
        DateFormat format = new SimpleDateFormat(EXPIRATION_FORMAT, Locale.ROOT);
        binding.cardExpirationText.setText(expirationDate != null ? format.format(expirationDate) : null);
    }

    private void save() {
        String label = binding.labelText.getText().toString().trim();
        if (label.isEmpty()) {
            binding.labelText.setError(getString(R.string.validation_error_missing_name));
            return;
        }
        // getSelectedItemPosition returns -1 when nothing is selected, and max maps that to the
        // first type.
        PaymentMedium.Type type = PaymentMedium.Type.values()[Math.max(0, binding.typeSpinner.getSelectedItemPosition())];
        // The enumerator is inserted first so that its id is available before a new payment medium
        // refers to it; both writes commit or fail together.
        daoSession.runInTx(() -> {
            if (enumerator == null) {
                enumerator = new Enumerator();
                // A newly created enumerator is always typed as a credit card, whatever payment
                // type is picked.
                enumerator.setTypeEnum(Enumerator.Type.CREDIT_CARD);
            }
            enumerator.setLabel(label);
            enumerator.setSubType(type.id);
            daoSession.getEnumeratorDao().insertOrReplace(enumerator);
            if (paymentMedium == null) {
                paymentMedium = new PaymentMedium();
                paymentMedium.setEnumeratorId(enumerator.getId());
            }
            paymentMedium.setType(type.id);
            paymentMedium.setBank(emptyToNull(binding.bankText.getText().toString()));
            paymentMedium.setCardNumber(emptyToNull(binding.cardNumberText.getText().toString()));
            paymentMedium.setComment(emptyToNull(binding.commentText.getText().toString()));
            // A null expiry is stored as null and clears any earlier date.
            paymentMedium.setExpirationDate(expirationDate);
            daoSession.getPaymentMediumDao().insertOrReplace(paymentMedium);
        });
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Null or blank text becomes null, and any other text is trimmed; e.g. '  Visa ' becomes
     * 'Visa'.
     */
    private static String emptyToNull(String text) {
        return text == null || text.trim().isEmpty() ? null : text.trim();
    }
}
