package ch.abacus.android.validation;

/**
 * How an entry schema constrains one property of an item: whether it may, must or is not to be given,
 * or is filled in automatically, and whether it is fixed to a constant value.
 */
public class PropertyConstraint {

	public enum LinkConstraint {
		NONE, ALLOWED, AUTOMATIC, MANDATORY, OPTIONAL, RECOMMENDED, REQUIRED
	}

	private static final PropertyConstraint UNSPECIFIED = new PropertyConstraint(LinkConstraint.ALLOWED, false, null);

	public final LinkConstraint condition;

	/**
	 * Whether the property is fixed to {@link #constantValue} (which may be null).
	 */
	public final boolean constant;

	public final String constantValue;

	public PropertyConstraint(LinkConstraint condition, boolean constant, String constantValue) {
		this.condition = condition;
		this.constant = constant;
		this.constantValue = constantValue;
	}

	/**
	 * @return the constraint of a property the schema says nothing about: it is allowed and not fixed
	 */
	public static PropertyConstraint unspecified() {
		return UNSPECIFIED;
	}
}
