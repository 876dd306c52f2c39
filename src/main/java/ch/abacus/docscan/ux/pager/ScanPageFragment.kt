/*
 * Shows one scanned page inside a pager, rendered as a QR payment slip, an ESR slip image or a
 * plain receipt image. newInstance stores the position and page guid in the arguments. onCreate
 * hands these to a view model and observes its page LiveData. Each non-null page is posted to the
 * fragment's own background thread and then back to the UI thread, where one of the three update
 * methods fills the views. onCreateView binds those views before the fragment starts, which is
 * when LiveData begins delivering.
 */
package ch.abacus.docscan.ux.pager

import android.graphics.Bitmap
import android.os.Bundle
import android.os.FileObserver
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import ch.abacus.docscan.R
import ch.abacus.docscan.model.ScanEsrCode
import ch.abacus.docscan.model.ScanQRCode
import ch.abacus.docscan.model.creditorAddress
import ch.abacus.docscan.model.debtorAddress
import ch.abacus.docscan.model.esrImage
import ch.abacus.docscan.model.field
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanQRCode
import ch.abacus.docscan.ux.main.ScanActivity
import ch.abacus.documentscanner.model.structure.ScanEsrCode
import com.bumptech.glide.Glide
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder

class ScanPageFragment : Fragment() {

    // Each fragment gets its own background thread for dispatching page updates
    private val bgHandler = {
        val handlerThread = HandlerThread("HandlerThread")
        handlerThread.start()
        Handler(handlerThread.looper)
    }()

    private lateinit var viewModel: ScanPageFragmentViewModel

    lateinit var receiptImageView: ImageView
    lateinit var qrImageView: ImageView
    lateinit var textValueIban: TextView
    lateinit var textValueCurrency: TextView
    lateinit var textValueAmount: TextView
    lateinit var textValueRef: TextView
    lateinit var textValueCreditor: TextView
    lateinit var textValueCreditorAddress: TextView
    lateinit var textValueDebitor: TextView
    lateinit var textValueDebitorAddress: TextView
    lateinit var qrLayout: ConstraintLayout
    lateinit var buttonAdjust: ImageButton

    /**
     * Ends this fragment's HandlerThread; quitSafely still runs messages that are already due, but
     * later posts are dropped.
     */
    override fun onDestroy() {
        bgHandler.looper.quitSafely()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val params = arguments

        // Falls back to 1 when the fragment was created without arguments.
        val index = params?.getInt(ARG_SECTION_NUMBER) ?: 1

        viewModel = ViewModelProviders
                .of(this)
                .get(ScanPageFragmentViewModel::class.java)
                .apply {
                    this.index = index
                    this.scanPageGuid = params?.getString(SCAN_PAGE_GUID) ?: ""
                }
        // The LiveData is nullable; when it is null, no observer is registered and the page is
        // never rendered.
        viewModel.scanPageLiveData?.observe(this, Observer { scanPage ->
            scanPage ?: return@Observer

            // The update goes through the background thread and then back to the main thread,
            // because views may only be touched on the UI thread; if the fragment has no activity
            // when the message runs, the update is silently lost.
            bgHandler.post {
                activity?.runOnUiThread {

                    fileObserver?.stopWatching()


                    val qrCode = scanPage.qrCode
                    val esrCode = scanPage.esrCode

                    // QR data wins over ESR data, and the plain scan is shown only when neither is
                    // present; a null wrapper leaves the views unchanged.
                    if (qrCode != null) {
                        ScanQRCode.ScanQRCode(qrCode)?.let { unwrappedQRCode ->
                            updateWithQrCode(unwrappedQRCode)
                        }
                    } else if (esrCode != null) {
                        ScanEsrCode(esrCode)?.let { unwrappedESRCode: ScanEsrCode ->
                            updateWithEsrCode(unwrappedESRCode)
                        }
                    } else {

                        updateWithScanPage(scanPage)

                    }

                }
            }
        })

    }

    /**
     * Shows the receipt image with zoom and adjust actions, and the view model loads the page
     * bitmap into the image view.
     */
    private fun updateWithScanPage(scanPage: ScanPage) {
        receiptImageView.setOnClickListener {

            // Zoom opens only once processing has finished and a guid argument exists; taps before
            // that do nothing.
            if (scanPage.processingComplete) {
                arguments?.getString(SCAN_PAGE_GUID)?.let {
                    val activity = (activity as? ScanActivity)
                    activity?.launchZoomActivity(scanPage)
                }
            }
        }

        buttonAdjust.setOnClickListener {
            arguments?.getString(SCAN_PAGE_GUID)?.let { scanPageGuid ->
                val activity = (activity as? ScanActivity)
                activity?.launchAdjustActivity(scanPageGuid)
            }
        }

        // Cropping needs a detected perimeter, so without one the adjust button is hidden but
        // still keeps its layout space.
        if (scanPage.image?.perimeter == null) {
            buttonAdjust.visibility = View.INVISIBLE
        } else {
            buttonAdjust.visibility = View.VISIBLE
        }

        receiptImageView.visibility = View.VISIBLE
        qrLayout.visibility = View.INVISIBLE

        viewModel.bitmap(scanPage, receiptImageView)
    }

    private var fileObserver: FileObserver? = null

    /**
     * The expression body is typed Any because the try branch yields Glide's target and the catch
     * branch yields Log's int result.
     */
    private fun updateWithEsrCode(esrCode: ScanEsrCode): Any = try {
        // Clears the zoom and adjust listeners that an earlier plain-page render may have set,
        // since the same views are reused for every update.
        receiptImageView.setOnClickListener(null)
        buttonAdjust.setOnClickListener(null)

        buttonAdjust.visibility = View.INVISIBLE

        receiptImageView.visibility = View.VISIBLE

        Glide.with(receiptImageView)
                .load(esrCode.esrImage(requireContext()))
                .centerInside()
                .into(receiptImageView)
    } catch (e: Exception) {
        Log.d("FRAMES", e.stackTrace.toString())
    }

    private fun updateWithQrCode(qrCode: ScanQRCode) {

        // Encodes a fresh 512×512 QR bitmap from the raw text instead of using the captured photo.
        val bitmap: Bitmap = BarcodeEncoder().encodeBitmap(qrCode.rawText, BarcodeFormat.QR_CODE, 512, 512)

        receiptImageView.visibility = View.INVISIBLE

        qrLayout.visibility = View.VISIBLE

        qrImageView.setImageBitmap(bitmap)

        textValueAmount.text = qrCode.field(ScanQRCode.QRField.amount)
        textValueCurrency.text = qrCode.field(ScanQRCode.QRField.currency)

        textValueCreditor.text = qrCode.field(ScanQRCode.QRField.creditorName)
        // Address lines are joined by commas, so a list of two lines, "Main St 1" and "8000 City",
        // becomes "Main St 1, 8000 City".
        textValueCreditorAddress.text = qrCode.creditorAddress().joinToString(", ")

        textValueDebitor.text = qrCode.field(ScanQRCode.QRField.debtorName)
        textValueDebitorAddress.text = qrCode.debtorAddress().joinToString(", ")

        textValueIban.text = qrCode.field(ScanQRCode.QRField.iban)
        textValueRef.text = qrCode.field(ScanQRCode.QRField.reference)

        // Removes any plain-page listeners so that taps on the hidden receipt image or the adjust
        // button do nothing.
        receiptImageView.setOnClickListener(null)

        buttonAdjust.setOnClickListener(null)
    }


    /**
     * Fills the lateinit view fields that the update methods use; any update that runs before this
     * point would fail on an uninitialised property.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_scan_page, container, false)
        receiptImageView = rootView.findViewById(R.id.receiptImage)
        qrLayout = rootView.findViewById(R.id.qrLayout)
        qrImageView = rootView.findViewById(R.id.qrImageView)

        textValueAmount = rootView.findViewById(R.id.text_value_amount)
        textValueCurrency = rootView.findViewById(R.id.text_value_currency)

        textValueCreditor = rootView.findViewById(R.id.text_value_creditor)
        textValueCreditorAddress = rootView.findViewById(R.id.text_value_creditor_address)

        textValueDebitor = rootView.findViewById(R.id.text_value_debitor)
        textValueDebitorAddress = rootView.findViewById(R.id.text_value_debitor_address)

        textValueIban = rootView.findViewById(R.id.text_value_iban)
        textValueRef = rootView.findViewById(R.id.text_value_ref)

        buttonAdjust = rootView.findViewById(R.id.buttonCrop)

        return rootView
    }

    companion object {
        /**
         * This key is public because the click handlers read the guid back from the arguments with
         * it.
         */
        const val SCAN_PAGE_GUID = "SCAN_PAGE_GUID"
        private const val ARG_SECTION_NUMBER = "ARG_SECTION_NUMBER"

        @JvmStatic
        fun newInstance(position: Int, scanPageGuid: String): ScanPageFragment {
            val fragment = ScanPageFragment()
            val args = Bundle()
            args.putInt(ARG_SECTION_NUMBER, position)
            args.putString(SCAN_PAGE_GUID, scanPageGuid)
            fragment.arguments = args
            return fragment
        }
    }
}
