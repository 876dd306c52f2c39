package ch.abacus.android.abaclik2.display;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;

/**
 * {@linkplain Class} that manages the Privacy Agreement {@linkplain Dialog} that allows users
 * to select the extend of the diagnostic data they wish to send.
 */
public class PrivacyAgreement
{
	// ======================== CONSTANTS ===========================================================

	/** Debug flag this Class. */
	private static final boolean DEBUG = false;

	/** The name of the preference file. */
	private static final String PREF_ID = "g6opgt-ut8iom-vru09t-3okmvr";

	/** The preference key under which the currently active {@linkplain AgreementOption} is stored. */
	private static final String PREF_KEY = "privacy_option";
	
	/** The default {@linkplain AgreementOption} to show when no other has be selected yet. */
	private static final AgreementOption DEFAULT_OPTION = AgreementOption.COMPLETE;


	// ======================== INSTANCE VARIABLES ==================================================
	private final Context context;
	private OnPrivacyAgreementListener onPrivacyAgreementListener;
	private int styleId;

	/** The stored preferences containing the current {@linkplain AgreementOption}. */
	private final SharedPreferences preferences;

	/** The dialog this manager is creating and displaying. **/
	private Dialog dialog;

	/** The {@linkplain AgreementOption} that is currently selected in the setup dialog. */
	private AgreementOption currentOption;


	// ======================== CONSTRUCTION ========================================================
	/**
	 * Constructs a new {@linkplain PrivacyAgreement} that will display a {@linkplain Dialog}
	 * using no theme.
	 * @param context The {@linkplain Context} used to create the dialog and read the preferences.
	 */
	public PrivacyAgreement(Context context) {
		this.context = context;
		styleId = -1;
		preferences = context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
	}

	/**
	 * Sets the {@linkplain OnPrivacyAgreementListener} that will be notified if the user
	 * confirms an extend for the collected data via a {@linkplain AgreementOption}.
	 * @param onPrivacyAgreementListener The {@linkplain OnPrivacyAgreementListener} to use.
	 * **/
	public void setOnPrivacyAgreementListener(OnPrivacyAgreementListener onPrivacyAgreementListener) {
		this.onPrivacyAgreementListener = onPrivacyAgreementListener;
	}

	/** @return The style ID of the theme that will be used to display the {@linkplain Dialog}. */
	public int getStyleId() {
		return styleId;
	}

	/**
	 * Set the stlye ID for a theme that will be used to display the {@linkplain Dialog}.
	 * @param styleId A <code>-1</code> indicates that no style/theme should be used.
	 */
	public void setStyleId(int styleId) {
		this.styleId = styleId;
	}

	// ======================== METHODS =============================================================


	/** Creates a new {@linkplain Dialog} if no {@linkplain AgreementOption} has been
	 * selected previously. */
	public void showOnCheck() {
		// getOptionPref() returns null both when nothing is stored and when the stored name
		// matches no constant, so renaming or removing a constant brings the dialog back on the
		// next check.
		if(getOptionPref() == null) {
			show();
		}
	}

	/** Creates a new {@linkplain Dialog} and displays it. */
	public void show() {
		// Any negative value, not only -1, selects the unthemed Dialog constructor.
		if(styleId < 0) {
			this.dialog = new Dialog(context);
		} else {
			this.dialog = new Dialog(context, styleId);
		}

		// requestWindowFeature must run before setContentView, or Android throws when the feature
		// is requested after content was added.
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView(R.layout.diagnosticdata_dialog);
		// Back and outside taps do not close the dialog, so the only way out is the confirm
		// button, which always stores an option.
		this.dialog.setCancelable(false);

		// Inflate the content
		TextView tvDescription = dialog.findViewById(R.id.diagnosticdata_desc);
		tvDescription.setText(formatHTML(R.string.diagnosticdata_desc));
		String url = context.getString(R.string.diagnosticdata_url);
		// The footer string is a format pattern that receives the URL. LinkMovementMethod on the
		// next lines is what makes the resulting link clickable.
		String footerText = String.format(context.getString(R.string.diagnosticdata_footer), url);
		TextView tvFooter = this.dialog.findViewById(R.id.diagnosticdata_footer);
		tvFooter.setText(formatHTML(footerText));
		tvFooter.setMovementMethod(LinkMovementMethod.getInstance());

		// Radio buttons appear in enum declaration order. Each button's view ID is the option's
		// string resource ID, which is how the default button is found and how fromId maps a
		// checked button back to its option.
		for(AgreementOption option : AgreementOption.values()) {
			setOption(option);
		}
		((RadioButton) dialog.findViewById(DEFAULT_OPTION.resId)).setChecked(true);
		// The dialog always opens on DEFAULT_OPTION, not on the stored option, so a repeated
		// show() does not preselect the earlier choice.
		this.currentOption = DEFAULT_OPTION;

		Button bConfirm = this.dialog.findViewById(R.id.diagnosticdata_b_confirm);
		bConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The option is saved before the listener runs, so the listener can already read
				// it through getOptionPref().
				dialog.dismiss();

				setOptionPref(currentOption);

				if(onPrivacyAgreementListener != null) {
					onPrivacyAgreementListener.onOptionSelected(currentOption);
				}
			}
		});

		dialog.show();
	}


	/**
	 * Saves the passed {@code option} to the shared preferences.
	 * @param option The option to save
	 */
	public void setOptionPref(AgreementOption option) {
		// Stored by constant name. fromString matches against toString(), so renaming a constant
		// orphans saved values. A null option throws a NullPointerException here.
		preferences.edit().putString(PREF_KEY, option.toString()).apply();
	}

	/** @return The {@linkplain AgreementOption} currently saved to the preferences. */
	public AgreementOption getOptionPref() {
		String pref = preferences.getString(PREF_KEY, null);
		return AgreementOption.fromString(pref);
	}


	/**
	 * Creates a new {@linkplain RadioButton} for the passed {@linkplain AgreementOption} and
	 * adds it to the setup {@linkplain Dialog}.
	 * @param option The {@linkplain AgreementOption} to add the the dialog.
	 */
	private void setOption(AgreementOption option) {

		// Needs setContentView to have run on the current dialog, otherwise the group is not
		// found.
		RadioGroup rgOptions = this.dialog.findViewById(R.id.diagnosticdata_options);

		RadioButton rb = new RadioButton(context);
		rb.setId(option.resId);
		rb.setPadding(10, 0, 10, 0);
		rb.setTextSize(18);
		rb.setText(formatHTML(option.resId));
		rb.setGravity(Gravity.TOP);
		rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				if(checked) {
					// Only the newly checked button updates the selection. The unchecked event of
					// the previous button is ignored.
					currentOption = AgreementOption.fromId(compoundButton.getId());
				}
			}
		});
		rgOptions.addView(rb);

	}


	/**
	 * Converts the passed resource identified to {@linkplain Spanned} displayable HTML.
	 * @param resId The ID of the string resource that contains the text.
	 * @return The formatted {@linkplain Spanned}.
	 */
	@SuppressWarnings("deprecation")
	private Spanned formatHTML(int resId) {
		return formatHTML(context.getString(resId));
	}


	/**
	 * Converts the passed {@linkplain String} to {@linkplain Spanned} displayable HTML.
	 * @param content The {@linkplain String} to transform.
	 * @return The formatted {@linkplain Spanned}
	 */
	@SuppressWarnings("deprecation")
	private Spanned formatHTML(String content) {
		// FROM_HTML_MODE_LEGACY on N and later matches the behaviour of the one-argument call used
		// on older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
		} else {
			return Html.fromHtml(content);
		}
	}

	// ======================== INNER CLASSES / INTERFACES ==========================================
	public interface OnPrivacyAgreementListener
	{
		/**
		 * Executed when the user has selected an option and confirmed it.
		 * @param option The selected option.
		 */
		void onOptionSelected(AgreementOption option);
	}

	/**
	 * Constant names are persisted as preference values, and the declaration order sets the order
	 * of the radio buttons.
	 */
	public enum AgreementOption
	{
		COMPLETE(R.string.diagnosticdata_op1),
		BASIC(R.string.diagnosticdata_op2),
		NONE(R.string.diagnosticdata_op3);

		public final int resId;

		/**
		 * Constructs a new {@linkplain AgreementOption} with the passed resource ID.
		 * @param resId The resource ID for a string describing the option.
		 */
		AgreementOption(int resId) {
			this.resId = resId;
		}

		/**
		 * Finds the option whose resource ID matches the passed ID.
		 * @param id The resource ID to look up.
		 * @return The matching AgreementOption, or {@code null} if none matches.
		 */
		public static AgreementOption fromId(int id) {
			for (AgreementOption option : AgreementOption.values()) {
				if (option.resId == id) {
					return option;
				}
			}
			return null;
		}

		/**
		 * Finds the option whose name matches the passed {@linkplain String}.
		 * @param s The name to look up.
		 * @return The matching AgreementOption, or {@code null} if none matches.
		 */
		public static AgreementOption fromString(String s) {
			// A null argument matches no constant, so null is returned without throwing.
			for(AgreementOption option : AgreementOption.values()) {
				if(option.toString().equals(s)) {
					return option;
				}
			}

			return null;
		}
	}
}
