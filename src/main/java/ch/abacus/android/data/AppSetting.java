package ch.abacus.android.data;

/**
 * One setting of an app configuration ("appSettings" of the account's configuration); value is null
 * if the setting is not given.
 */
public class AppSetting<T> {

	public T value;
}
