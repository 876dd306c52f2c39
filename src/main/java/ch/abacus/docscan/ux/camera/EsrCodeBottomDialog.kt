package ch.abacus.docscan.ux.camera

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import ch.abacus.docscan.R
import ch.abacus.docscan.lookup.DPBank
import ch.abacus.docscan.model.ScanEsrCode
import ch.abacus.docscan.model.bank
import ch.abacus.docscan.model.esrImage
import ch.abacus.docscan.model.formattedAccount
import ch.abacus.docscan.model.formattedReference
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Shows a scanned ESR code line (amount, account, reference, the account's bank) over the slip
 * image; "camera" keeps the code, "cancel" drops it. Uses the QR bill sheet's layout.
 */
class EsrCodeBottomDialog : BottomSheetDialogFragment() {

    private var esrCodeDialogListener: EsrCodeDialogListener? = null

    interface EsrCodeDialogListener {
        fun esrCodeDialogDismissed(capturedEsrCode: String?)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog!!.setOnShowListener { dialog ->
            val bottomSheet = (dialog as BottomSheetDialog).findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            BottomSheetBehavior.from(bottomSheet!!).state = BottomSheetBehavior.STATE_EXPANDED
        }
        return inflater.inflate(R.layout.bottom_sheet_qrcode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val esrText = arguments?.getString(ARG_ESR_CODE)!!
        val esrCode = ScanEsrCode(esrText)!!

        view.findViewById<ImageView>(R.id.image_qr).setImageBitmap(esrCode.esrImage(requireContext()))
        view.findViewById<TextView>(R.id.text_value_amount).text = esrCode.amount?.let { "${esrCode.currency} $it" } ?: esrCode.currency
        view.findViewById<TextView>(R.id.text_value_iban).text = esrCode.formattedAccount()
        view.findViewById<TextView>(R.id.text_value_ref).text = esrCode.formattedReference()
        view.findViewById<TextView>(R.id.text_value_creditor).text = ""
        view.findViewById<TextView>(R.id.text_value_debtor).text = ""
        val bank: DPBank? = esrCode.bank(requireContext())
        view.findViewById<TextView>(R.id.text_value_bank).text = bank?.details()?.joinToString("\n") ?: ""

        view.findViewById<Button>(R.id.button_cancel).setOnClickListener {
            esrCodeDialogListener?.esrCodeDialogDismissed(null)
            dismiss()
        }
        view.findViewById<Button>(R.id.button_camera).setOnClickListener {
            esrCodeDialogListener?.esrCodeDialogDismissed(esrText)
            dismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        esrCodeDialogListener = context as? EsrCodeDialogListener ?: throw RuntimeException("$context must implement EsrCodeDialogListener")
    }

    override fun onDetach() {
        esrCodeDialogListener = null
        super.onDetach()
    }

    companion object {
        private const val ARG_ESR_CODE = "ARG_ESR_CODE"

        fun newInstance(esrCode: String) = EsrCodeBottomDialog().apply {
            arguments = Bundle().apply { putString(ARG_ESR_CODE, esrCode) }
        }
    }
}
