package ch.abacus.android.validation;

/**
 * How an entry schema constrains one property of an item: whether it may, must or is not to be given,
 * or is filled in automatically.
 */
public class PropertyConstraint {

	public enum LinkConstraint {
		NONE, ALLOWED, AUTOMATIC, MANDATORY, OPTIONAL, RECOMMENDED, REQUIRED
	}

	private static final PropertyConstraint UNSPECIFIED = new PropertyConstraint(LinkConstraint.ALLOWED);

	public final LinkConstraint condition;
	/** Whether the schema fixes the property to one value, {@link #constantValue} (null: to be empty). */
	public final boolean constant;
	public final String constantValue;

	public PropertyConstraint(LinkConstraint condition) {
		this(condition, false, null);
	}

	public PropertyConstraint(LinkConstraint condition, boolean constant, String constantValue) {
		this.condition = condition;
		this.constant = constant;
		this.constantValue = constantValue;
	}

	/**
	 * @return the constraint of a property the schema says nothing about: it is allowed
	 */
	public static PropertyConstraint unspecified() {
		return UNSPECIFIED;
	}
}
