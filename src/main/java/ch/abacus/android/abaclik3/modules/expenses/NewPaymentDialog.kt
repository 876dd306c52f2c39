/*
 * Lets the user pick a credit or debit card layout, fills the chosen card's front and back from
 * typed input, a camera scan or a card-number lookup, and on save writes the values into an
 * Enumerator. Until a type is chosen only the two type tiles respond; showDetailScreen then
 * inflates the card stubs, binds every view and wires the click handlers, and it runs once per
 * dialog. One shared text field serves every editable value: setupEditText attaches the field's
 * watcher, which mirrors each keystroke into the card view, and resetEditMode detaches it again
 * when the keyboard closes or Done is pressed. On save, the text shown on the card views is the
 * data that gets validated and stored.
 */
package ch.abacus.android.abaclik3.modules.expenses

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import cards.pay.paycardsrecognizer.sdk.Card
import cards.pay.paycardsrecognizer.sdk.ScanCardIntent
import ch.abacus.android.abaclik2.data.Enumerator
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager
import ch.abacus.android.abaclik3.R
import ch.abacus.android.abaclik3.api.abaninja.models.PaymentExtras
import ch.abacus.android.abaclik3.api.abaninja.utils.KeyboardUtils
import ch.abacus.android.abaclik3.api.abaninja.utils.StringUtils
import ch.abacus.android.abaclik3.api.abaninja.utils.focusAndShowKeyboard
import ch.abacus.android.abaclik3.libs.helpers.AbaLookups.BinList
import ch.abacus.android.abaclik3.libs.ui.AbaNotification
import ch.abacus.android.abaclik3.libs.ui.Notification
import ch.abacus.android.abaclik3.libs.ui.PaymentSelectionView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import org.koin.android.ext.android.inject
import java.io.StringWriter
import java.util.Currency
import java.util.Locale

/**
 * Full-screen dialog that creates a payment card or, when given an enumerator, edits it. The
 * result goes to listener.paymentAdded only after validation passes. The system recreates the
 * dialog without its listener, and such a dialog closes itself.
 */
class NewPaymentDialog(private val listener: PaymentAddedListener? = null, val enumerator: Enumerator? = null) : DialogFragment(),
    Toolbar.OnMenuItemClickListener,
    CurrencyPickerDelegate.CurrencyPickerListener,
    PaymentSelectionView.EntrySelectedListener,
    BinList.OnAPICallListener {

    /**
     * TAG names the fragment transaction in displayDialog; the request code goes with the scan
     * intent to startActivityForResult.
     */
    companion object {
        const val TAG: String = "ExpensePaymentDialog"
        const val SCANNER_REQUEST_CODE = 1810
    }

    /**
     * Receives the filled Enumerator once validation has passed and the dialog has been dismissed.
     */
    interface PaymentAddedListener {
        fun paymentAdded(enumerator: Enumerator)
    }

    /**
     * Supplies the account id that is stamped on every saved card.
     */
    private val accountManager: AbaCliKAccountManager by inject()
    /**
     * String resource ids of the failed checks, rebuilt from empty on each validationSucceeded
     * call and turned into the error list on a failed save.
     */
    private var validationErrors: ArrayList<Int> = ArrayList()
    /**
     * Holds the expiry date of the last scanned card; it is never empty after a scan because the
     * date is appended to an empty string.
     */
    private var validDate: String = ""
    /**
     * Scheme name saved as extras.logo, taken either from a lookup result or from the stored
     * extras when editing; it stays empty for new debit cards.
     */
    private var creditCardLogo = ""

    /**
     * Selects which of the four input setups setupEditText applies to the shared text field.
     */
    sealed class EditType {
        object CardNumber : EditType()
        object CardName : EditType()
        object DebitCardIban : EditType()
        object Bank : EditType()
    }

    /**
     * Chosen once per dialog, either by a type tile or by the edited enumerator's category, and it
     * decides which stub layouts, lists and checks are used.
     */
    sealed class CardType {
        object DebitCard: CardType()
        object CreditCard: CardType()
    }

    private var layoutCurrency: LinearLayout? = null
    private var rootView: LinearLayout? = null
    internal var textInput: TextInputEditText? = null
    private var outlinedTextField: TextInputLayout? = null
    private var scrollView: NestedScrollView? = null
    private var toolbar: Toolbar? = null
    private var cardView: CardView? = null
    private var cardViewBack: CardView? = null
    private var viewStubCardFront: ViewStub? = null
    private var viewStubCardBack: ViewStub? = null
    private var creditCardContainer: RelativeLayout? = null
    private var debitCardContainer: RelativeLayout? = null
    private var instituteViewContainer: LinearLayout? = null
    private var IBANLayout: LinearLayout? = null
    private var typeViewContainer: LinearLayout? = null
    private var bankLayout: LinearLayout? = null
    private var cardNumberLayout: LinearLayout? = null
    internal var nameLayout: LinearLayout? = null
    private var usageView: View? = null
    private var instituteView: View? = null
    private var paymentSelectionViewUsage: PaymentSelectionView? = null
    private var paymentSelectionViewInstitute: PaymentSelectionView? = null
    /**
     * Default currency, written into the currency view when showDetailScreen binds it; a lookup, a
     * currency pick or an edited enumerator can replace it later.
     */
    private var currencyCode = "CHF"
    internal var selectedCardType: CardType = CardType.CreditCard

    private var textViewIBAN: TextView? = null
    private var textViewCardNumber: TextView? = null
    private var textViewType: TextView? = null
    private var textViewCardUsage: TextView? = null
    private var textViewBank: TextView? = null
    private var textViewInstitute: TextView? = null
    private var textViewValidity: TextView? = null
    internal var nameTitleTextView: TextView? = null
    internal var textViewCardName: TextView? = null
    private var bankTitle: TextView? = null
    private var titleIban: TextView? = null
    private var titleCardNumber: TextView? = null
    internal var textViewCurrencyValue: TextView? = null
    private var flipCardImageView: ImageView? = null
    private var flipCardBackImageView: ImageView? = null
    private var imageViewScheme: ImageView? = null
    private var animationLeftOut: AnimatorSet? = null
    private var animationLeftIn: AnimatorSet? = null
    private var animationRightOut: AnimatorSet? = null
    private var animationRightIn: AnimatorSet? = null
    /**
     * True while the back of the card is showing; flipCard toggles it at the start of the
     * animation, so a second flip reverses the current state.
     */
    private var isBackVisible: Boolean = false


    /**
     * Callback for the institute or type list. A choice made while the back is showing first turns
     * the card to its front. For debit cards the choice becomes the card type and picks the scheme
     * icon; for credit cards it becomes the institute.
     */
    private var changeInstituteListener: (String) -> Unit = {
        if (isBackVisible) {
            flipCard()
        }
        if (selectedCardType == CardType.DebitCard)  {
            textViewType?.text = it //name of the selected card
            checkForDebitCardIcon()
            handleVisibilityOfTypeView(it)
        } else {
            textViewInstitute?.text = it
        }
    }

    /**
     * Callback for the private or business list; like the institute callback, it turns the card to
     * the front first.
     */
    private var changeUsageListener: (String) -> Unit = {
        if (isBackVisible) {
            flipCard()
        }
        textViewCardUsage?.text = it
    }

    /**
     * Lookup results come back through onCCInfoReturned and errors through onCallError on this
     * dialog. It is made on first use, once the dialog has a context.
     */
    private val binListService: BinList by lazy { BinList(context).also { it.setOnAPICallListener(this) } }

    /**
     *  Leaves the edit mode as soon as the keyboard gets hidden.
     */
    private val keyboardListener: ViewTreeObserver.OnGlobalLayoutListener = object :
        ViewTreeObserver.OnGlobalLayoutListener {
        // Last keyboard state seen, so only a change is acted on, not every layout pass.
        private var wasOpened: Boolean = false

        // Runs on every global layout of the activity root. Only the open-to-closed change, for
        // example the user closing the keyboard, calls resetEditMode, which ends editing of the
        // shared field.
        override fun onGlobalLayout() {
            activity?.let {
                val isOpen = KeyboardUtils.isKeyboardVisible(it)
                if (isOpen == wasOpened) {
                    // Nothing to do
                    return
                }
                wasOpened = isOpen
                if (!isOpen) {
                    resetEditMode()
                }
            }
        }
    }

    /**
     * Attached only while the holder name is edited; it copies each change to the name on the
     * card.
     */
    private val textWatcherCardHolderName = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            textViewCardName?.text = s.toString()
        }
    }

    /**
     * Attached only while the card number is edited, and it shows the digits in the grouped format
     * given by StringUtils.
     */
    private val textWatcherCardNumber = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            textViewCardNumber?.text = StringUtils.formatCreditCardNumber(s.toString())
        }
    }

    /**
     * Upper-cases the typed IBAN with the default locale before formatting it for the card.
     */
    private val textWatcherIBAN = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            textViewIBAN?.text = StringUtils.formatIbanNumber(s.toString().uppercase(Locale.getDefault()))
        }
    }

    /**
     * Mirrors the typed bank name unchanged onto the card.
     */
    private val textWatcherBank = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            textViewBank?.text = s
        }
    }

    /**
     * Handles the toolbar menu and always returns true. Only the save action is acted on: the
     * keyboard is hidden first, then the card views are either validated and saved or the failed
     * checks are shown.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        //noinspection SimplifiableIfStatement
        if (item.itemId == R.id.action_save) {
            hideKeyboard(context, rootView)
            if (validationSucceeded()) {
                // The dialog is dismissed before the Enumerator is built; the values are still
                // read from the views it held.
                dismiss()

                // When editing, the passed enumerator is updated in place; otherwise a new one is
                // made, and both get the same fields.
                val enumerator = this.enumerator ?: Enumerator()
                enumerator.type = Enumerator.Type.CREDIT_CARD.id
                enumerator.setDeleted(false)
                enumerator.accountId = accountManager.currentAccountId
                // Strips the display grouping, so "1234 5678 9012 3456" is stored as 16 plain
                // digits.
                enumerator.cardNumber = textViewCardNumber?.text.toString().replace(" ", "")
                enumerator.currency = textViewCurrencyValue?.text.toString()
                enumerator.cardOwner = textViewCardName?.text.toString()
                // Private only when the usage text matches the private label exactly; any other
                // text counts as business.
                enumerator.cardPrivate = textViewCardUsage?.text.toString() == getString(R.string.new_credit_card_private)
                enumerator.setIsActive(true)

                // Debit cards store bank, IBAN and logo with no validity, and their card type is
                // the chosen debit type. Credit cards store validity instead of IBAN, and their
                // card type is the institute text.
                if (selectedCardType == CardType.DebitCard) {
                    val extras = PaymentExtras(
                        bank = textViewBank?.text.toString(),
                        iban = textViewIBAN?.text.toString().replace(" ", ""),
                        validity = null,
                        logo = creditCardLogo)

                    // extras is a JSON string; fillDataFromEnumerator parses it back into
                    // PaymentExtras when the card is edited.
                    enumerator.extras = Gson().toJson(extras)
                    enumerator.cardType = textViewType?.text.toString()
                } else {
                    val extras = PaymentExtras(
                        bank = textViewBank?.text.toString(),
                        iban = null,
                        validity = textViewValidity?.text.toString(),
                        logo = creditCardLogo)

                    enumerator.extras = Gson().toJson(extras)
                    enumerator.cardType = textViewInstitute?.text.toString()
                }

                // Only "debit" is read back as a debit card by onViewCreated; any other category
                // opens as credit.
                enumerator.cardCategory = if (selectedCardType == CardType.DebitCard) "debit" else "credit"
                enumerator.cardProvider = textViewInstitute?.text.toString()
                // With no listener the built Enumerator goes nowhere, but onViewCreated has
                // already dismissed such a dialog.
                listener?.paymentAdded(enumerator)
            } else {
                // Builds an HTML list with one item per failed check, each item led by a
                // non-breaking space, for example "<ul><li>&nbsp;msg</li></ul>".
                val errorListItems = StringWriter()
                val stringWriter = StringWriter()
                if (validationErrors.size > 0) {
                    for (error in validationErrors) {
                        errorListItems.append("<li>&nbsp;".plus(getString(error)).plus("</li>"))
                    }
                    stringWriter.append("<ul>")
                    stringWriter.append(errorListItems.toString().trim())
                    stringWriter.append("</ul>")
                }

                rootView?.let {
                    // The message stays on screen until dismissed and is rendered as HTML, so the
                    // list tags display as a list.
                    val notification = Notification.Builder(it, stringWriter.toString())
                        .setLength(Notification.NotificationLength.INDEFINITE)
                        .setHtmlOutput(true)
                        .build()

                    AbaNotification.showNotification(notification)
                }
            }
        }
        return true
    }

    /**
     * Only the "none" choice shows the type placeholder and hides the scheme icon. INVISIBLE keeps
     * the placeholder's space in the layout so the card does not shift.
     */
    private fun handleVisibilityOfTypeView(it: String) {
        if (it == context?.getString(R.string.new_payment_institute_none)) {
            typeViewContainer?.visibility = View.VISIBLE
            imageViewScheme?.visibility = View.GONE
        } else {
            typeViewContainer?.visibility = View.INVISIBLE
            imageViewScheme?.visibility = View.VISIBLE
        }
    }

    /**
     * The full-screen style is set before super.onCreate, so the dialog that DialogFragment
     * creates later uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // force full screen dialog
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ExpensesFullScreenDialog)
        // call super
        super.onCreate(savedInstanceState)
    }

    /**
     * The inflated layout holds only the type tiles, the toolbar and the empty stubs; the card
     * views appear later, in showDetailScreen.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // call super
        super.onCreateView(inflater, container, savedInstanceState)

        // inflate layout dialog view
        return inflater.inflate(R.layout.dialog_new_creditcard, container, false)
    }

    /**
     * Removes the keyboard listener that onStart added, so the activity root stops calling into a
     * dismissed dialog.
     */
    override fun onDismiss(dialog: DialogInterface) {
        activity?.let {
            val root = KeyboardUtils.getActivityRoot(it)
            root.viewTreeObserver.removeOnGlobalLayoutListener(keyboardListener)
        }
        super.onDismiss(dialog)
    }

    /**
     * Only an AppCompatActivity has the supportFragmentManager needed here; any other context
     * raises IllegalArgumentException.
     */
    fun displayDialog(context: Context) {
        if (context is AppCompatActivity) {
            show(context.supportFragmentManager, TAG)
        } else {
            throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
        }
    }

    /**
     * Order matters: fillViews must bind the stubs and tiles before showDetailScreen inflates
     * them, and the card views must exist before the animations are targeted and the camera
     * distance is set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog recreated by the system has lost its listener and closes at once.
        if (listener == null) return dismiss()
        // force full screen dialog
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ExpensesFullScreenDialog)
        fillViews(view)

        // Editing skips the type tiles: the category fixes the type, the detail screen opens
        // directly, and the stored values are then shown over the defaults.
        enumerator?.let {
            selectedCardType = if (it.cardCategory == "debit") {
                CardType.DebitCard
            } else {
                CardType.CreditCard
            }

            showDetailScreen()
            fillDataFromEnumerator(it)
        }

        loadFlipCardAnimations()
        setupCameraDistanceForFlipCardAnimation()
    }

    /**
     * Binds only the views that exist before a type is chosen.
     */
    private fun fillViews(view: View) {
        toolbar = view.findViewById(R.id.toolbar)
        // The navigation icon cancels the dialog, which dismisses it without saving.
        toolbar?.setNavigationOnClickListener {
            dialog?.cancel()
        }
        rootView = view.findViewById(R.id.rootView)
        scrollView = view.findViewById(R.id.scrollView)
        viewStubCardFront = view.findViewById(R.id.viewStub)
        viewStubCardBack = view.findViewById(R.id.viewStubCardBack)
        creditCardContainer = view.findViewById(R.id.creditCardContainer)
        // Each tile fixes the card type and opens the detail screen; showDetailScreen then clears
        // both tile listeners.
        creditCardContainer?.setOnClickListener {
            selectedCardType =  CardType.CreditCard
            showDetailScreen()
        }
        debitCardContainer = view.findViewById(R.id.debitCardContainer)
        debitCardContainer?.setOnClickListener{
            selectedCardType =  CardType.DebitCard
            showDetailScreen()
        }
    }

    /**
     *  Note: fills views when editing an expense
     */
    private fun fillDataFromEnumerator(it: Enumerator) {
        // Every field is filled from the Enumerator; the institute view is set twice and keeps
        // cardProvider, the later value.
        toolbar?.title = getString(if (it.cardCategory == "debit") R.string.edit_debit_card else R.string.edit_credit_card)
        textViewCardNumber?.text = StringUtils.formatCreditCardNumber(it.cardNumber)
        textViewCurrencyValue?.text = it.currency
        textViewCardName?.text = it.cardOwner
        textViewCardUsage?.text = if (it.cardPrivate) getString(R.string.new_credit_card_private) else getString(R.string.new_credit_card_business)
        textViewInstitute?.text = it.cardType
        textViewType?.text = it.cardType
        textViewInstitute?.text = it.cardProvider

        paymentSelectionViewUsage?.updateSelection(
            if (it.cardPrivate) getString(R.string.new_credit_card_private) else getString(
                R.string.new_credit_card_business
            )
        )

        // Preselects the list entries so they agree with the texts just shown.
        paymentSelectionViewInstitute?.updateSelection(it.cardType)

        // Gson returns null for a null JSON string, so a card without extras leaves validity, IBAN
        // and bank empty instead of failing.
        val extras = Gson().fromJson(it.extras, PaymentExtras::class.java)
        textViewValidity?.text = extras?.validity
        textViewIBAN?.text = StringUtils.formatIbanNumber(extras?.iban)
        textViewBank?.text = extras?.bank

        // Credit cards restore the stored logo, so saving again without a new lookup keeps it.
        // Debit cards take their icon and placeholder state from the type text.
        if (selectedCardType == CardType.CreditCard) {
            extras?.let {
                setCreditCardIcon(it.logo)
                creditCardLogo = it.logo
            }
        } else {
            checkForDebitCardIcon()
            handleVisibilityOfTypeView(it.cardType)
        }
    }

    /**
     * Scales a fixed camera distance by screen density so the 3D flip looks the same on all
     * screens; at density 2.0 it becomes 16000. Both card sides may still be null before a type is
     * chosen.
     */
    private fun setupCameraDistanceForFlipCardAnimation() {
        val distance = 8000
        val scale = resources.displayMetrics.density * distance
        cardView?.cameraDistance = scale
        cardViewBack?.cameraDistance = scale
    }

    /**
     * Four animator sets are loaded: two that turn the front away and the back in, and two for the
     * reverse.
     */
    private fun loadFlipCardAnimations() {
        animationLeftOut = AnimatorInflater.loadAnimator(context,
            R.anim.card_flip_left_out
        ) as AnimatorSet
        animationLeftIn = AnimatorInflater.loadAnimator(context,
            R.anim.card_flip_left_in
        ) as AnimatorSet
        animationRightOut = AnimatorInflater.loadAnimator(context,
            R.anim.card_flip_right_out
        ) as AnimatorSet
        animationRightIn = AnimatorInflater.loadAnimator(context,
            R.anim.card_flip_right_in
        ) as AnimatorSet
    }

    /**
     * Hides the keyboard, then runs the matching out and in animators on the two sides together.
     */
    private fun flipCard() {
        hideKeyboard(context, rootView)
        // The incoming side is made visible immediately, so it can rotate into view. The outgoing
        // side is set to GONE only when its animation ends, and that one-off listener then removes
        // itself so listeners do not pile up across flips.
        if (!isBackVisible) {
            animationLeftOut?.setTarget(cardView)
            animationLeftIn?.setTarget(cardViewBack)

            animationLeftOut?.start()
            animationLeftIn?.start()

            animationLeftOut?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    cardView?.visibility = View.GONE
                    animationLeftOut?.removeAllListeners()
                }
            })

            cardViewBack?.visibility = View.VISIBLE

            isBackVisible = true
        } else {
            animationRightOut?.setTarget(cardViewBack)
            animationRightIn?.setTarget(cardView)

            animationRightOut?.start()
            animationRightIn?.start()

            animationRightOut?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    cardViewBack?.visibility = View.GONE
                    animationRightOut?.removeAllListeners()
                }
            })

            cardView?.visibility = View.VISIBLE

            isBackVisible = false
        }
    }

    /**
     * Clearing the tile listeners makes this run only once; a ViewStub can be inflated a single
     * time.
     */
    private fun showDetailScreen() {
        creditCardContainer?.setOnClickListener(null)
        debitCardContainer?.setOnClickListener(null)

        // init stubs
        if(selectedCardType == CardType.CreditCard) {
            // The layout resource must be set before inflate; front and back come from separate
            // credit or debit layouts.
            viewStubCardFront?.layoutResource = R.layout.dialog_new_payment_credit_card_front
            viewStubCardBack?.layoutResource = R.layout.dialog_new_payment_credit_card_back
        } else {
            viewStubCardFront?.layoutResource = R.layout.dialog_new_payment_debit_card_front
            viewStubCardBack?.layoutResource = R.layout.dialog_new_payment_debit_card_back
        }

        // Inflation replaces the stubs with the card views, so the views below can only be found
        // after this step.
        cardView = viewStubCardFront?.inflate() as CardView?
        cardViewBack = viewStubCardBack?.inflate() as CardView?
        setupCameraDistanceForFlipCardAnimation()

        layoutCurrency = view?.findViewById(R.id.layoutCurrency)
        flipCardImageView = view?.findViewById(R.id.flipCardImageView)
        flipCardBackImageView = view?.findViewById(R.id.flipCardBackImageView)
        textViewCardName = view?.findViewById(R.id.textViewCardName)
        nameTitleTextView = view?.findViewById(R.id.nameTitleTextView)
        textViewCardNumber = view?.findViewById(R.id.textViewCardNumber)
        textViewType = view?.findViewById(R.id.textViewType)
        textViewCardUsage = view?.findViewById(R.id.textViewCardUsage)
        textViewCurrencyValue = view?.findViewById(R.id.textViewCurrencyValue)
        // Shows the default or current currency code on the newly bound view.
        textViewCurrencyValue?.text = currencyCode
        textViewBank = view?.findViewById(R.id.textViewBank)
        imageViewScheme = view?.findViewById(R.id.imageViewScheme)
        textViewValidity = view?.findViewById(R.id.textViewValidity)
        textViewInstitute = view?.findViewById(R.id.textViewInstitute)
        nameLayout = view?.findViewById(R.id.nameLayout)
        instituteViewContainer = view?.findViewById(R.id.instituteViewContainer)
        typeViewContainer = view?.findViewById(R.id.typeViewContainer)
        outlinedTextField = view?.findViewById(R.id.outlinedTextField)
        textInput = view?.findViewById(R.id.textInput)
        usageView = view?.findViewById(R.id.usageView)
        instituteView = view?.findViewById(R.id.instituteView)
        cardNumberLayout = view?.findViewById(R.id.cardNumberLayout)

        titleCardNumber = view?.findViewById(R.id.titleCardNumber)
        textViewIBAN = view?.findViewById(R.id.textViewIBAN)
        // The IBAN view stays selected except while it is being edited; setupEditText clears the
        // state and resetEditMode sets it again.
        textViewIBAN?.isSelected = true
        IBANLayout = view?.findViewById(R.id.IBANLayout)
        titleIban = view?.findViewById(R.id.titleIban)
        bankLayout = view?.findViewById(R.id.bankLayout)
        bankTitle = view?.findViewById(R.id.bankTitle)

        // The save menu is added to the toolbar only here, so the save action exists only after a
        // type is chosen.
        MenuInflater(context).inflate(R.menu.dialog_new_card_menu, toolbar?.menu)
        toolbar?.setOnMenuItemClickListener(this)

        toolbar?.title = if(selectedCardType == CardType.DebitCard) context?.getString(R.string.new_credit_card_title_debit) else context?.getString(R.string.new_credit_card_title_credit)

        rootView?.visibility = View.VISIBLE

        // Credit cards edit the number on the front; debit cards edit the IBAN, with its layout
        // and title highlighted as well.
        if (selectedCardType == CardType.CreditCard) {
            textViewCardNumber?.setOnClickListener {
                setupEditText(
                    EditType.CardNumber,
                    textViewCardNumber
                )
            }
        } else {
            IBANLayout?.setOnClickListener {
                setupEditText(
                    EditType.DebitCardIban,
                    textViewIBAN, IBANLayout, titleIban
                )
            }
        }

        // leaves the edit mode when the input is confirmed
        textInput?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                resetEditMode()
            }
            false
        }
        // Debit input has no end icon. For credit cards, a touch that lifts at or right of the end
        // (index 2) drawable's width, measured from the field's right edge, starts the card
        // scanner and consumes the event.
        if (selectedCardType == CardType.DebitCard) {
            textInput?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            textInput?.setOnTouchListener { _, event ->
                if (event?.action == MotionEvent.ACTION_UP) {
                    textInput?.let {
                            if (event.rawX >= (it.right - (it.compoundDrawables[2].bounds.width()))) {
                                (context as Activity).startActivityForResult(
                                    ScanCardIntent.Builder(this.context).build(),
                                    SCANNER_REQUEST_CODE
                                )
                                return@setOnTouchListener true
                            }
                    }
                }
                false
            }
        }
        setupInstituteRadioGroup()
        setupUsageRadioGroup()
        addCardFrontSideClickListeners()
        addCardBackSideListeners()
    }

    /**
     * The current usage text becomes the initial selection; the usage view must already be bound,
     * since the code reads it with a non-null assertion.
     */
    private fun setupUsageRadioGroup() {
        activity?.let {
            paymentSelectionViewUsage = PaymentSelectionView(
                it,
                usageView,
                arrayListOf(
                    getString(R.string.new_credit_card_private),
                    getString(R.string.new_credit_card_business)
                ),
                textViewCardUsage!!.text.toString(),
                getString(R.string.new_credit_card_usage),
                changeUsageListener
            )
        }
    }

    /**
     * Debit cards choose among the debit types and credit cards among institutes; both lists end
     * with the "none" entry.
     */
    private fun setupInstituteRadioGroup() {
        activity?.let {
            val selectorList = if (selectedCardType == CardType.DebitCard) {
                arrayListOf(
                    getString(R.string.new_debit_card_type_maestro),
                    getString(R.string.new_debit_card_type_postcard),
                    getString(R.string.new_debit_card_type_ec),
                    getString(R.string.new_debit_card_type_laser),
                    getString(R.string.new_debit_card_type_solo),
                    getString(R.string.new_debit_card_type_switch),
                    getString(R.string.new_debit_card_type_vpay),
                    getString(R.string.new_debit_card_type_girocard),
                    getString(R.string.new_payment_institute_none))
            } else {
                arrayListOf(
                    getString(R.string.new_credit_card_institute_option_corner),
                    getString(R.string.new_credit_card_institute_option_yapeal),
                    getString(R.string.new_credit_card_institute_transfer),
                    getString(R.string.new_credit_card_institute_revolut),
                    getString(R.string.new_payment_institute_none)
                )
            }

            // The current selection is read from whichever view the callback writes to for this
            // card type.
            val textView = if (selectedCardType == CardType.DebitCard) textViewType else textViewInstitute

            paymentSelectionViewInstitute = PaymentSelectionView(
                it,
                instituteView,
                selectorList,
                textView?.text.toString(),
                if (selectedCardType == CardType.CreditCard) getString(R.string.new_credit_card_institute) else getString(R.string.new_credit_card_type),
                changeInstituteListener
            )
        }
    }

    /**
     * Tapping usage, institute or type scrolls to the matching selection list instead of opening
     * the text field.
     */
    private fun addCardFrontSideClickListeners() {
        context?.let {
        layoutCurrency?.setOnClickListener(CardFrontSideClickListener(it, this))
        }
        // This sets the same number or IBAN handlers that showDetailScreen already set.
        if (selectedCardType == CardType.CreditCard) {
            textViewCardNumber?.setOnClickListener { setupEditText(EditType.CardNumber, textViewCardNumber) }
        } else {
            IBANLayout?.setOnClickListener {
                setupEditText(EditType.DebitCardIban, textViewIBAN, IBANLayout, titleIban)
            }
        }

        textViewCardName?.setOnClickListener {
            setupEditText(
                EditType.CardName,
                textViewCardName,
                nameLayout,
                nameTitleTextView
            )
        }
        textViewCardUsage?.setOnClickListener { scrollToView(usageView) }
        instituteViewContainer?.setOnClickListener { scrollToView(instituteView) }
        typeViewContainer?.setOnClickListener { scrollToView(instituteView) }

        flipCardImageView?.setOnClickListener { flipCard() }
    }

    /**
     * The scroll is posted so that it runs after pending layout, when the target's top position is
     * known.
     */
    private fun scrollToView(viewToFocus: View?) {
        hideKeyboard(context, rootView)
        viewToFocus?.post {
            scrollView?.smoothScrollTo(0, viewToFocus.top)
        }
    }

    /**
     * On debit cards the number and the bank are edited from the back, each with its layout and
     * title highlighted.
     */
    private fun addCardBackSideListeners() {
        if (selectedCardType == CardType.DebitCard) {
            textViewCardNumber?.setOnClickListener {
                setupEditText(
                    EditType.CardNumber,
                    textViewCardNumber, cardNumberLayout, titleCardNumber
                )
            }
            textViewBank?.setOnClickListener { setupEditText(EditType.Bank, textViewBank, bankLayout, bankTitle) }
        }
        flipCardBackImageView?.setOnClickListener { flipCard() }
    }

    /**
     * Only one field is edited at a time. The previous edit's styling and watcher are cleared
     * first, the target is highlighted, and then the shared field is set up for the given type.
     */
    internal fun setupEditText(type: EditType, view: TextView?, layout: LinearLayout? = null, textView: TextView? = null) {
       resetEditMode()

        context?.let {
            view?.background = ContextCompat.getDrawable(it,
                R.drawable.text_view_rounded_corners_active
            )
            view?.setTextColor(ContextCompat.getColor(it, R.color.expenses_accent))

            layout?.background = ContextCompat.getDrawable(it,
                R.drawable.text_view_rounded_corners_active
            )
            textView?.setTextColor(ContextCompat.getColor(it, R.color.pumpkin_orange))
        }

        outlinedTextField?.visibility = View.VISIBLE
        textInput?.let {
            it.focusAndShowKeyboard()
            view?.let {
                if (type is EditType.CardName) {
                    // A placeholder value starts the field empty and shows a hint; a real value is
                    // loaded for editing. The watcher is added after setText, so loading the text
                    // does not trigger it.
                    textInput?.filters = arrayOf(InputFilter.LengthFilter(50))
                    textInput?.imeOptions = EditorInfo.IME_ACTION_DONE
                    textInput?.hint =
                        if (view.text == textInput?.context?.getString(R.string.new_credit_card_name_default))
                            textInput?.context?.getString(R.string.new_credit_card_hint_name) ?: ""
                        else ""

                    textInput?.inputType = InputType.TYPE_CLASS_TEXT
                    textInput?.setText(if (view.text == textInput?.context?.getString(R.string.new_credit_card_name_default)) "" else view.text)
                    textInput?.addTextChangedListener(textWatcherCardHolderName)
                } else if(type is EditType.DebitCardIban) {
                    // IBAN input is capped at 30 characters, and spaces are removed before
                    // editing, since the watcher formats them again.
                    textInput?.filters = arrayOf(InputFilter.LengthFilter(30))
                    textViewIBAN?.isSelected = false
                    textInput?.imeOptions = EditorInfo.IME_ACTION_DONE
                    textInput?.hint =
                        if (view.text == textInput?.context?.getString(R.string.new_iban_default_number))
                            textInput?.context?.getString(R.string.new_iban_hint) ?: ""
                        else ""

                    textInput?.inputType = InputType.TYPE_CLASS_TEXT
                    textInput?.setText(if (view.text == textInput?.context?.getString(R.string.new_iban_default_number)) "" else view.text.toString().replace(
                        " ",
                        ""
                    ))

                   textInput?.addTextChangedListener(textWatcherIBAN)
                } else if (type is EditType.Bank) {
                    textInput?.filters = arrayOf(InputFilter.LengthFilter(50))
                    textInput?.imeOptions = EditorInfo.IME_ACTION_DONE
                    textInput?.hint =
                        if (view.text == textInput?.context?.getString(R.string.new_payment_institute_none))
                            textInput?.context?.getString(R.string.new_credit_card_bank) ?: ""
                        else ""

                    textInput?.inputType = InputType.TYPE_CLASS_TEXT
                    // For the bank, the "none" label counts as the placeholder.
                    textInput?.setText(if (view.text == textInput?.context?.getString(R.string.new_payment_institute_none)) "" else view.text.toString())
                    textInput?.addTextChangedListener(textWatcherBank)
                } else {
                    // Note: credit card number
                    textInput?.filters = arrayOf(InputFilter.LengthFilter(16))
                    textInput?.imeOptions = EditorInfo.IME_ACTION_DONE
                    textInput?.hint =
                        if (view.text == textInput?.context?.getString(R.string.new_credit_card_default_number))
                            textInput?.context?.getString(R.string.new_credit_card_hint_number) ?: ""
                        else ""

                    // Card numbers take digits only, capped at 16, and the display spaces are
                    // removed first.
                    textInput?.inputType = InputType.TYPE_CLASS_NUMBER
                    textInput?.setText(if (view.text == textInput?.context?.getString(R.string.new_credit_card_default_number)) "" else view.text.toString().replace(
                        " ",
                        ""
                    ))
                    textInput?.addTextChangedListener(textWatcherCardNumber)
                }
            }
        }
    }

    /**
     * onStart can run more than once, so the listener is removed before it is added; otherwise it
     * would be registered twice.
     */
    private fun setupKeyboardListener() {
        activity?.let {
            val root = KeyboardUtils.getActivityRoot(it)
            root.viewTreeObserver.removeOnGlobalLayoutListener(keyboardListener)
            root.viewTreeObserver.addOnGlobalLayoutListener(keyboardListener)
        }
    }

    /**
     * Hides the shared field and restores the resting colors and backgrounds. Debit-only views are
     * restyled only for debit cards.
     */
    fun resetEditMode() {
        context?.let {
            textViewIBAN?.isSelected = true
            outlinedTextField?.visibility = View.GONE
            if (selectedCardType == CardType.DebitCard) {
                cardNumberLayout?.background = ContextCompat.getDrawable(it,
                    R.drawable.text_view_rounded_corners
                )
                titleCardNumber?.setTextColor(ContextCompat.getColor(it, R.color.cool_grey))
                textViewIBAN?.setTextColor(ContextCompat.getColor(it, R.color.charcoal_grey))
                IBANLayout?.background = ContextCompat.getDrawable(it,
                    R.drawable.text_view_rounded_corners
                )
                textViewIBAN?.background = ContextCompat.getDrawable(it,
                    R.drawable.text_view_rounded_corners
                )
                titleIban?.setTextColor(ContextCompat.getColor(it,
                    R.color.cool_grey
                ))
                bankLayout?.background = ContextCompat.getDrawable(it,
                    R.drawable.text_view_rounded_corners
                )
                textViewBank?.background = ContextCompat.getDrawable(it,
                    R.drawable.text_view_rounded_corners
                )
                bankTitle?.setTextColor(ContextCompat.getColor(it,
                    R.color.cool_grey
                ))
                textViewBank?.setTextColor(ContextCompat.getColor(it, R.color.charcoal_grey))
            }
            textViewCardNumber?.setTextColor(ContextCompat.getColor(it, R.color.charcoal_grey))
            textViewCardNumber?.background = ContextCompat.getDrawable(it,
                R.drawable.text_view_rounded_corners
            )
            nameLayout?.background = ContextCompat.getDrawable(it,
                R.drawable.text_view_rounded_corners
            )
            textViewCardName?.background = ContextCompat.getDrawable(it,
                R.drawable.text_view_rounded_corners
            )
            textViewCardName?.setTextColor(ContextCompat.getColor(it, R.color.charcoal_grey))
            nameTitleTextView?.setTextColor(ContextCompat.getColor(it, R.color.cool_grey))
        }
        // All four watchers are removed, since any one of them may be attached; otherwise later
        // typing would also change the previous field.
        textInput?.run {
            removeTextChangedListener(textWatcherCardHolderName)
            removeTextChangedListener(textWatcherCardNumber)
            removeTextChangedListener(textWatcherBank)
            removeTextChangedListener(textWatcherIBAN)

            clearFocus()
        }
    }

    /**
     * Sets the window to match the parent in both directions and applies the slide animation, then
     * starts listening for the keyboard.
     */
    override fun onStart() {
        super.onStart()
        // safety check
        dialog?.let {
            val window = it.window

            // set full screen dialog size
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window?.setWindowAnimations(R.style.AbaTheme_Slide)
        }

        setupKeyboardListener()
    }

    /**
     * Does nothing unless both a view and a context are given; the view's window token identifies
     * the keyboard to hide.
     */
    private fun hideKeyboard(context: Context?, view: View?) {
        view?.let {
            context?.let {
                val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    //region Validation
    private fun validationSucceeded() : Boolean {
        // A new list each time, so errors from an earlier save attempt do not carry over.
        validationErrors = ArrayList()

        // Debit-only checks: a type other than "none" must be chosen, and the IBAN must be neither
        // blank nor the placeholder.
        if (selectedCardType == CardType.DebitCard) {
            if (textViewType?.text == context?.getString(R.string.new_payment_institute_none)) {
                validationErrors.add(R.string.validation_error_no_type)
            }

            if (textViewIBAN?.text.isNullOrBlank() || textViewIBAN?.text == context?.getString(R.string.new_iban_default_number)) {
                validationErrors.add(R.string.validation_error_no_iban)
            }
        }

        // The number fails if it is blank or the placeholder; for credit cards it also fails if
        // its digit count falls outside 12 to 19. For example, "1234 5678 901" has 11 digits and
        // fails, while a 12-digit number passes.
        if (textViewCardNumber?.text == context?.getString(R.string.new_credit_card_default_number)
            || textViewCardNumber?.text.isNullOrBlank()
            || selectedCardType == CardType.CreditCard && (textViewCardNumber?.text?.toString()?.replace(" ", "")?.length !in 12..19)) {
            validationErrors.add(R.string.validation_error_no_card_number)

            // When the number is a debit card's only error, the card turns to its back, where that
            // field is edited.
            if (selectedCardType == CardType.DebitCard && validationErrors.size == 1 && !isBackVisible) {
                flipCard()
            }

            return false
        }

        // A failed number check has already returned false above, so this covers the debit checks
        // alone.
        if (validationErrors.size > 0) {
            return false
        }

        return validationErrors.size == 0
    }

    //endregion

    fun scanFailed() {
        // Ends editing, so the field that started the scan no longer shows as active.
        resetEditMode()
    }

    /**
     *  Looks up the details of a credit card number,
     *   among them whether the card is a business card
     */
    internal fun startCardLookup(cardNumber: String) {
        context?.let {
            // The lookup runs only for credit card numbers of 12 to 19 digits; its result arrives
            // later through onCCInfoReturned.
            if (selectedCardType == CardType.CreditCard && cardNumber.length in 12..19) {
                binListService.getCCInfo(cardNumber)

                // These two prefixes preselect the transfer institute at once. A later lookup
                // result whose bank name matches one of the two known names can still replace it.
                if (cardNumber.startsWith("537434") || cardNumber.startsWith("535640")) {
                    textViewInstitute?.text = getString(R.string.new_credit_card_institute_transfer)
                    paymentSelectionViewInstitute?.updateSelection(getString(R.string.new_credit_card_institute_transfer))
                }
            }
        }
    }

    /**
     * Takes holder, number and expiry from the scanned card, starts a lookup with the raw number
     * and then ends editing.
     */
    fun setCardInfo(card: Card) {
        textViewCardName?.text = card.cardHolderName
        textViewCardNumber?.text = StringUtils.formatCreditCardNumber(card.cardNumber)
        textViewValidity?.text = card.expirationDate
        startCardLookup(card.cardNumber)
        validDate = "".plus(card.expirationDate)
        resetEditMode()
    }

    /**
     * Shows the picked ISO currency code.
     */
    override fun currencyPicked(currency: Currency) {
        textViewCurrencyValue?.text = currency?.currencyCode
    }

    /**
     * Sets the usage text directly, without moving the list selection.
     */
    override fun entrySelected(item: String) {
        textViewCardUsage?.text = item
    }

    /**
     * The result can arrive after the dialog is gone; getString would fail on a detached fragment,
     * so nothing is done then.
     */
    override fun onCCInfoReturned(data: BinList.CCInfo?) {
        if (!isAdded) return
        data?.brand?.let {
            // Only the exact brand "Business" marks the card as business; any other brand marks it
            // private.
            if (it == "Business") {
                textViewCardUsage?.text = getString(R.string.new_credit_card_business)
                paymentSelectionViewUsage?.updateSelection(getString(R.string.new_credit_card_business))
            } else {
                textViewCardUsage?.text = getString(R.string.new_credit_card_private)
                paymentSelectionViewUsage?.updateSelection(getString(R.string.new_credit_card_private))
            }
        }

        // Each part of the result is applied only when present, so a partial answer leaves the
        // other fields as they were.
        data?.country?.currency?.let {
            textViewCurrencyValue?.text = it
        }

        // The scheme is kept as the saved logo and chooses the card icon.
        data?.scheme?.let {
            creditCardLogo = it
            setCreditCardIcon(it)
        }

        // The bank name is compared case-insensitively against two known names. A match sets the
        // institute, its list selection and the bank text; any other name changes nothing.
        data?.bank?.name?.let {
            if (it.lowercase(Locale.getDefault()).contains("corner")) {
                textViewInstitute?.text = getString(R.string.new_credit_card_institute_option_corner)
                paymentSelectionViewInstitute?.updateSelection(getString(R.string.new_credit_card_institute_option_corner))
                textViewBank?.text = it
            } else if (it.lowercase(Locale.getDefault())
                    .contains("Yapeal".lowercase())
            ) {
                textViewInstitute?.text = getString(R.string.new_credit_card_institute_option_yapeal)
                paymentSelectionViewInstitute?.updateSelection(getString(R.string.new_credit_card_institute_option_yapeal))
                textViewBank?.text = it
            }
        }
    }

    /**
     * Lookup errors are ignored, so the fields keep whatever the user entered.
     */
    override fun onCallError(message: String?) {}

    /**
     * Matches the lower-cased scheme against three names; any other scheme leaves the current icon
     * in place.
     */
    private fun setCreditCardIcon(scheme: String) {
        when (scheme.lowercase(Locale.getDefault())) {
            "mastercard" -> {
                imageViewScheme?.setImageResource(R.drawable.ic_mastercard)
            }
            "american express" -> {
                imageViewScheme?.setImageResource(R.drawable.ic_american_express)
            }
            "visa" -> {
                imageViewScheme?.setImageResource(R.drawable.ic_visa)
            }
        }
    }

    /**
     * Compares the type text with each debit type label and shows its icon; "none" or an unknown
     * text leaves the icon unchanged.
     */
    private fun checkForDebitCardIcon() {
        val ctx = context
        val typeText = textViewType?.text.toString()
        if (typeText == ctx?.getString(R.string.new_debit_card_type_maestro)) {
            imageViewScheme?.setImageResource(R.drawable.ic_payment_maestro)
        } else if (typeText == ctx?.getString(R.string.new_debit_card_type_postcard)) {
            imageViewScheme?.setImageResource(R.drawable.ic_payment_postcard)
        } else if (typeText == ctx?.getString(R.string.new_debit_card_type_ec)) {
            imageViewScheme?.setImageResource(R.drawable.ic_payment_ec)
        } else if (typeText == ctx?.getString(R.string.new_debit_card_type_laser)) {
            imageViewScheme?.setImageResource(R.drawable.ic_payment_laser)
        } else if (typeText == ctx?.getString(R.string.new_debit_card_type_solo)) {
            imageViewScheme?.setImageResource(R.drawable.ic_payment_solo)
        } else if (typeText == ctx?.getString(R.string.new_debit_card_type_switch)) {
            imageViewScheme?.setImageResource(R.drawable.ic_payment_switch)
        } else if (typeText == ctx?.getString(R.string.new_debit_card_type_vpay)) {
            imageViewScheme?.setImageResource(R.drawable.ic_payment_vpay)
        } else if (typeText == ctx?.getString(R.string.new_debit_card_type_girocard)) {
            imageViewScheme?.setImageResource(R.drawable.ic_payment_girocard)
        }
    }
}
