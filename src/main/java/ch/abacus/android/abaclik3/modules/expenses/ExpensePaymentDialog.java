/*
 * Edits an expense's amounts on two pages of one panel: the first payment (main page) and a second
 * "extra" payment with its own category, inclusion flag and expense type (extras page). Callers
 * create it with newInstance and show it with display; the listener comes from onAttach when the
 * host activity implements OnPaymentListener. While the dialog is open, edits live only in the
 * fields: the amount of the hidden page is held in mainAmount or extraAmount, and the visible one
 * is in amountEdit. togglePayment and transition swap the pages with a slide animation. The menu
 * item in onMenuItemClick writes everything back into the expense's payments and passes the
 * expense to the listener.
 */
package ch.abacus.android.abaclik3.modules.expenses;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik3.R;
import ch.abacus.android.abaclik3.db.DBHelper;
import ch.abacus.android.abaclik3.libs.data.ExpenseItem;
import ch.abacus.android.abaclik3.libs.data.ExpensePaymentItem;
import ch.abacus.android.abaclik3.libs.data.MerchantItem;
import ch.abacus.android.abaclik3.libs.ui.AbaLookupDialog;
import ch.abacus.android.abaclik3.utils.CurrencyUtils;
import ch.abacus.android.data.Unit;

import java.util.Currency;

import org.koin.java.KoinJavaComponent;

public class ExpensePaymentDialog extends DialogFragment implements CurrencyPickerDelegate.CurrencyPickerListener,
        Toolbar.OnMenuItemClickListener, ExpenseMerchantDialog.ExpenseMerchantListener {
    /**
     * Used as the fragment manager tag in display.
     */
    public static final String TAG = "AbaLookupDialog";
    private final DBHelper dbHelper = KoinJavaComponent.get(DBHelper.class);
    private final ItemManager itemManager = KoinJavaComponent.get(ItemManager.class);
    private final ExpenseItem expenseItem;
    /**
     * True while the main page is shown; togglePayment flips it, and the navigation button, the
     * category button and onMenuItemClick branch on it.
     */
    private boolean isShowingMain = true;
    /**
     * Set for the whole two-phase slide so that togglePayment ignores taps that arrive during a
     * transition.
     */
    private boolean isAnimating;
    private OnPaymentListener listener;
    /**
     * Amounts in the model unit returned by CurrencyUtils.currencyAmountToModel; each holds the
     * value of the page that is not currently visible.
     */
    private int mainAmount;
    private int extraAmount;
    /**
     * Category, merchant code and expense type of the extra payment, first copied from
     * extraPayment in onViewCreated and then replaced by merchantSelected.
     */
    private int categoryId = MerchantItem.Category.TIPS.id;
    private int codeId = 0;
    private long expenseTypeId = 0;
    private String currencyCode;
    private ExpensePaymentItem mainPayment;
    private ExpensePaymentItem extraPayment;
    private Toolbar toolbar;
    /**
     * Kept up to date by the global layout listener in onViewCreated and read by openKeyboard.
     */
    private boolean keyboardOpen;
    private View panel;
    private EditText amountEdit;
    private TextView currencyTxt;
    private TextView categoryTxt;
    private CheckBox includedInTotal;
    private View root;

    /**
     * Only reachable through newInstance; the expense is held in a field and is edited in place on
     * save. The system recreates the dialog through the public constructor, without an expense,
     * and such a dialog closes itself.
     */
    private ExpensePaymentDialog(ExpenseItem item) {
        expenseItem = item;
    }

    public ExpensePaymentDialog() {
        this(null);
    }

    public static ExpensePaymentDialog newInstance(ExpenseItem item) {
        return new ExpensePaymentDialog(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement OnPaymentListener, listener stays null.
        if (context instanceof OnPaymentListener) {
            listener = (OnPaymentListener) context;
        }
    }

    /**
     * Only an AppCompatActivity is accepted, because the dialog is shown through its support
     * fragment manager; any other context throws IllegalArgumentException.
     */
    public void display(Context context) {
        if (context instanceof AppCompatActivity) {
            show(((AppCompatActivity) context).getSupportFragmentManager(), TAG);
        } else {
            throw new IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle has to run before DialogFragment builds its dialog, and that happens after
        // onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ExpensesFullScreenDialog);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.dialog_expense_payment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (expenseItem == null) {
            dismiss();
            return;
        }
        // Requires the expense to have at least one payment, because get(0) throws on an empty
        // list.
        mainPayment = expenseItem.getPayments().get(0);
        // With a single payment, a new extra payment with amount 0 and the tips category is built;
        // it is attached to the expense only on save, and only if its amount is non-zero.
        if (expenseItem.getPayments().size() < 2) {
            extraPayment = new ExpensePaymentItem(0, null, MerchantItem.Category.TIPS.id, 100005,
                    false);
        } else {
            extraPayment = expenseItem.getPayments().get(1);
        }
        // These working copies are written back to the payments in onMenuItemClick, so closing the
        // dialog without saving leaves the expense unchanged.
        currencyCode = expenseItem.getCurrency();
        mainAmount = mainPayment.getAmount();
        extraAmount = extraPayment.getAmount();
        categoryId = extraPayment.getMerchantGroupId();
        codeId = extraPayment.getMerchantCodeId();
        expenseTypeId = extraPayment.getExpenseTypeId();

        toolbar = view.findViewById(R.id.toolbar);
        MenuInflater menuInflater = new MenuInflater(getContext());
        menuInflater.inflate(R.menu.dialog_amount_menu, toolbar.getMenu());
        toolbar.setOnMenuItemClickListener(this);
        root = view.findViewById(R.id.root);
        panel = view.findViewById(R.id.panel);
        includedInTotal = view.findViewById(R.id.chkIncluded);
        amountEdit = view.findViewById(R.id.txtAmount);
        currencyTxt = view.findViewById(R.id.txtCurrency);
        categoryTxt = view.findViewById(R.id.txtCategory);
        // On the main page this button moves to the extras page; on the extras page it opens the
        // merchant picker for the extra payment, and the result comes back through
        // merchantSelected.
        categoryTxt.setOnClickListener(v -> {
            if (isShowingMain) {
                togglePayment();
            } else {
                MerchantItem.Category category = MerchantItem.Category.fromId(categoryId);
                MerchantItem.Code code = MerchantItem.Code.fromId(codeId);
                Enumerator expenseType = dbHelper.getEnumeratorToId(expenseTypeId);
                new ExpenseMerchantDialog(expenseItem.getAccount().getId(), category, code, expenseType, true).display(this);
            }
        });
        // An empty currency is replaced here, and the replacement is written into the expense when
        // the user saves.
        if (currencyCode.isEmpty()) {
            currencyCode = "CHF";
        }
        currencyTxt.setText(currencyCode);
        // On the main page this closes the dialog without saving; on the extras page (back icon)
        // it slides back to the main page.
        toolbar.setNavigationOnClickListener((v) -> {
            if (isShowingMain)
                getDialog().dismiss();
            else
                togglePayment();
        });
        includedInTotal.setChecked(extraPayment.isIncludedInTotal());
        // if the unit of the main payment's expense type is not a currency, hide the "category" button and disable the currency picker
        Enumerator expenseType = dbHelper.getEnumeratorToId(expenseItem.getPayments().get(0).getExpenseTypeId());
        Unit unit = null;
        if (expenseType != null)
            unit = itemManager.getUnit(expenseType);
        // A missing expense type or unit goes to the else branch, so the currency picker stays
        // enabled.
        if (unit != null && unit.getType() != Unit.Type.CURRENCY) {
            categoryTxt.setVisibility(View.GONE);
            currencyTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            // The chosen currency comes back through currencyPicked.
            currencyTxt.setOnClickListener(v -> new AbaLookupDialog.Builder(
                    new CurrencyPickerDelegate(ExpensePaymentDialog.this, currencyCode.hashCode(), getContext()))
                    .setHint(R.string.currency_picker_header).build().display(getContext()));
        }
        //value as input
        amountEdit.setText(CurrencyUtils.INSTANCE.currencyAmountToView(mainAmount));
        currencyTxt.setText(currencyCode);

        // keyboard open check
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> keyboardOpen = ((float) root.getHeight() / root.getRootView().getHeight()) < 0.8);
    }

    /**
     * Saves the typed amount into the page being left, sets the toolbar for the page being entered
     * and starts the slide. A comma is turned into a point before parsing, so "12,50" parses like
     * "12.50"; text that cannot be parsed becomes 0.
     */
    private void togglePayment() {
        if (isAnimating)
            return;

        int amount = 0;
        try {
            amount = CurrencyUtils.INSTANCE.currencyAmountToModel(amountEdit.getText().toString().replace(",", "."));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (isShowingMain) {
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            toolbar.setTitle(R.string.expenses_extras);
            mainAmount = amount;
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_action_close);
            toolbar.setTitle(R.string.payment_main_title);
            extraAmount = amount;
        }

        // transition receives the old isShowingMain value, so its end callback knows which page to
        // load even though the flag is flipped right after this call.
        transition(true, isShowingMain);
        isShowingMain = !isShowingMain;
    }

    /**
     * Runs in two phases of 250 ms each: the first slides the panel right by its own width, from 0
     * to width, and loads the other page's content when it ends. The second slides in from minus
     * the width back to 0 and then clears isAnimating.
     */
    private void transition(final boolean firstAnimation, final boolean wasShowingMain) {
        int from = firstAnimation ? 0 : -panel.getWidth();
        int to = firstAnimation ? panel.getWidth() : 0;

        TranslateAnimation animation = new TranslateAnimation(from, to, 0, 0);
        animation.setDuration(250);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (firstAnimation) {
                    // wasShowingMain true means the extras page is being entered.
                    int amount = wasShowingMain ? extraAmount : mainAmount;
                    amountEdit.setText(CurrencyUtils.INSTANCE.currencyAmountToView(amount));
                    // The inclusion checkbox applies only to the extra payment; INVISIBLE keeps
                    // its space so the layout does not shift.
                    includedInTotal.setVisibility(wasShowingMain ? View.VISIBLE : View.INVISIBLE);
                    // On the extras page the button shows the extra payment's category; on the
                    // main page it shows a fixed extras label that leads to the extras page.
                    if (wasShowingMain)
                        ExpensesHelper.setCategories(getContext(), categoryId, categoryTxt);
                    else {
                        categoryTxt.setText(R.string.expenses_extras);
                        categoryTxt.setTextColor(getResources().getColor(R.color.gunmetal));
                        categoryTxt.setBackgroundTintList(ColorStateList.valueOf(getContext().getResources().getColor(R.color.pale_grey)));
                    }
                    transition(false, wasShowingMain);
                } else {
                    isAnimating = false;
                    openKeyboard();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        panel.startAnimation(animation);
    }

    /**
     * Selecting all lets typing replace the old amount. The toggle is skipped when the keyboard
     * already looks open, because toggling would then hide it.
     */
    private void openKeyboard() {
        amountEdit.requestFocus();
        amountEdit.selectAll();

        if (!keyboardOpen) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * Makes the window full screen and sets the resize mode that the keyboard check depends on,
     * then opens the keyboard each time the dialog starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AbaTheme_Slide);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        openKeyboard();
    }

    /**
     * Only the working currency changes here; the expense receives it in onMenuItemClick.
     */
    @Override
    public void currencyPicked(Currency currency) {
        currencyCode = currency.getCurrencyCode();
        currencyTxt.setText(currencyCode);
    }

    /**
     * Every item of the toolbar menu saves, since menuItem is never checked. The visible field is
     * parsed into the current page's amount, all working values go into the payments, and the
     * extra payment is appended only when it is non-zero and the expense still has exactly one
     * payment. When a second payment already exists, extraPayment is that stored object and is
     * updated in place, even to 0.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int amount = 0;
        try {
            amount = CurrencyUtils.INSTANCE.currencyAmountToModel(amountEdit.getText().toString().replace(",", "."));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (isShowingMain)
            mainAmount = amount;
        else
            extraAmount = amount;
        expenseItem.setCurrency(currencyCode);
        mainPayment.setAmount(mainAmount);
        extraPayment.setAmount(extraAmount);
        extraPayment.setIncludedInTotal(includedInTotal.isChecked());
        extraPayment.setMerchantGroupId(categoryId);
        extraPayment.setMerchantCodeId(codeId);
        extraPayment.setExpenseTypeId(expenseTypeId);
        if (extraPayment.getAmount() != 0 && expenseItem.getPayments().size() == 1) {
            expenseItem.addPayment(extraPayment);
        }

        getDialog().dismiss();
        // The listener gets the same ExpenseItem instance that was changed in place above.
        listener.onExpenseUpdate(expenseItem);

        return true;
    }

    /**
     * The category is always replaced; a null code or expense type keeps the previous value.
     */
    @Override
    public void merchantSelected(MerchantItem.Category category, MerchantItem.Code code, Enumerator expenseType) {
        categoryId = category.id;
        if (code != null)
            codeId = code.mcc;
        if (expenseType != null)
            expenseTypeId = expenseType.getId();
        ExpensesHelper.setCategories(getContext(), categoryId, categoryTxt);
    }

    /**
     * Implemented by the host activity to receive the edited expense on save.
     */
    public interface OnPaymentListener {
        void onExpenseUpdate(ExpenseItem expenseItem);
    }
}
