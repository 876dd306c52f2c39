package ch.abacus.android.data;

import java.util.List;

/**
 * The layout of a details screen from the app configuration: the properties it shows, in order.
 * Without a list (null) every property is shown.
 */
public class LayoutConfig {

	/**
	 * The properties a layout may name.
	 */
	public enum Property {
		ACTIVITY_TYPE("activityType"),
		ATTACHMENTS("attachments"),
		BARCODE("barcode"),
		BEWIRTUNG("bewirtung"),
		COMMENT("comment"),
		DATE_TIME("dateTime"),
		EXPENSE_TYPE("expenseType"),
		EXTERNAL_TEXT("externalText"),
		FOLDER("folder"),
		INTERNAL_TEXT("internalText"),
		LOCATION("location"),
		PAYMENT_MEDIUM("paymentMedium"),
		PROJECT("project"),
		SIGNATURE("signature"),
		TAX_IDENTIFIER("taxIdentifier"),
		UNIT_PRICE("unitPrice"),
		WORK_PACKAGE("workPackage");

		private final String value;

		Property(String value) {
			this.value = value;
		}

		/**
		 * @return the property's name in a layout
		 */
		public String getValue() {
			return value;
		}
	}

	public List<String> properties;
}
