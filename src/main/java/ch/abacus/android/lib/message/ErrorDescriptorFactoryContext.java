/*
 * Wraps a Context and lets error factories use only its resources, string and text lookups and
 * system services, each call going straight to the Context.
 */
package ch.abacus.android.lib.message;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.StringRes;

/**
 * What an {@link ErrorDescriptorFactory} may use of the application.
 */
public class ErrorDescriptorFactoryContext {

	private final Context context;

	public ErrorDescriptorFactoryContext(Context context) {
		this.context = context;
	}

	public Resources getResources() {
		return context.getResources();
	}

	/**
	 * The args fill the format specifiers of the string resource.
	 */
	public String getString(@StringRes int id, Object... args) {
		return context.getString(id, args);
	}

	public CharSequence getText(@StringRes int id) {
		return context.getText(id);
	}

	public Object getSystemService(String name) {
		return context.getSystemService(name);
	}
}
