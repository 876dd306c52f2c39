package ch.abacus.android.lib.annotation;

/**
 * Required access of a class or member.
 */
public enum Accessibility {
	PUBLIC, PROTECTED, PACKAGE, PRIVATE
}
