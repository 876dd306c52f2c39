/*
 * Shows a scanned Swiss QR payment code in a bottom sheet that opens fully expanded. It redraws
 * the code as a 512x512 image, fills text rows from the parsed fields, and fetches bank details
 * for the IBAN through a callback. Callers build it with newInstance, which stores the raw code in
 * the arguments that onViewCreated reads back. The host context must implement
 * QrCodeDialogListener; onAttach stores it, and onDetach clears it and cancels pending lookups.
 * Each button reports to the listener before dismissing: the code for the camera button, null for
 * cancel.
 */
package ch.abacus.docscan.ux.camera

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import ch.abacus.docscan.R
import ch.abacus.docscan.lookup.DPBank
import ch.abacus.docscan.lookup.DeepPayBankClient
import ch.abacus.docscan.model.ScanQRCode
import ch.abacus.docscan.model.creditorDetailsString
import ch.abacus.docscan.model.debtorDetailsString
import ch.abacus.docscan.model.field
import ch.abacus.docscan.model.structure.ScanQRCode
import ch.abacus.docscan.model.structure.ScanQRCode.QRField

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder

class QrCodeBottomDialog : BottomSheetDialogFragment() {

    /**
     * Set in onAttach and cleared in onDetach, so a click after detach reaches no listener.
     */
    private var qrCodeDialogListener: QrCodeDialogListener? = null

    private val deepPayBankClient = DeepPayBankClient("YOUR_DEEPPAY_API_KEY")

    interface QrCodeDialogListener {
        fun qrCodeDialogDismissed(qrCode: String?)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The show listener runs once the sheet view exists and switches it from the default peek
        // height to fully expanded.
        dialog!!.setOnShowListener { dialog ->
            val d = dialog as BottomSheetDialog
            val bottomSheet = d.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            val behavior = BottomSheetBehavior.from(bottomSheet!!)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return inflater.inflate(R.layout.bottom_sheet_qrcode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both !! throw if the fragment was built without newInstance or if the code does not
        // parse.
        val qrCode = arguments?.getString(ARG_QR_CODE)!!
        val scanQrCode = ScanQRCode.ScanQRCode(qrCode)!!

        // Encodes the stored text rather than the camera frame, so the image always matches the
        // parsed fields.
        val bitmap: Bitmap = BarcodeEncoder().encodeBitmap(
            qrCode,
            BarcodeFormat.QR_CODE,
            512,
            512)

        view.findViewById<ImageView>(R.id.image_qr).setImageBitmap(bitmap)

        // Swiss QR Code fields
        view.findViewById<TextView>(R.id.text_value_amount).text = scanQrCode.field(QRField.amount)

        val iban = scanQrCode.field(QRField.iban)
        view.findViewById<TextView>(R.id.text_value_iban).text = iban
        view.findViewById<TextView>(R.id.text_value_ref).text = scanQrCode.field(QRField.reference)
        view.findViewById<TextView>(R.id.text_value_creditor).text = scanQrCode.creditorDetailsString()
        view.findViewById<TextView>(R.id.text_value_debtor).text = scanQrCode.debtorDetailsString()

        // Hide bank label, bank details
        view.findViewById<TextView>(R.id.text_value_bank).text = ""
        // INVISIBLE keeps the row's space, so later rows do not shift when a lookup fills it.
        view.findViewById<TextView>(R.id.text_label_bank).visibility = View.INVISIBLE

        // Deeppay API bank details
        scanQrCode.field(QRField.iban)?.let { iban ->
            deepPayBankClient.getDeepPayBank(iban) { dpBank: DPBank? ->
                dpBank?.let {
                    view.findViewById<TextView>(R.id.text_label_bank).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.text_value_bank).text = dpBank.details().joinToString("\n")
                }
            }
        }

        view.findViewById<Button>(R.id.button_cancel).setOnClickListener {
            qrCodeDialogListener?.qrCodeDialogDismissed(null)
            dismiss()
        }

        view.findViewById<Button>(R.id.button_camera).setOnClickListener {
            qrCodeDialogListener?.qrCodeDialogDismissed(qrCode)
            dismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener fails here at attach time rather than later
        // at a button click.
        qrCodeDialogListener = context as? QrCodeDialogListener ?: throw RuntimeException("$context must implement ItemClickListener")
    }

    override fun onDetach() {
        qrCodeDialogListener = null
        // Pending bank lookups are dropped once the fragment leaves its host.
        deepPayBankClient.cancelAll()
        super.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val ARG_QR_CODE = "ARG_QR_CODE"
        const val TAG = "ActionBottomDialog"

        /**
         * Passing the code through arguments, not a constructor, lets it survive when the system
         * recreates the fragment.
         */
        fun newInstance(qrCode: String): QrCodeBottomDialog {
            val fragment =
                QrCodeBottomDialog()
            val args = Bundle()
            args.putString(ARG_QR_CODE, qrCode)
            fragment.arguments = args
            return fragment
        }
    }


}
