package ch.abacus.android.lib.message;

import androidx.annotation.Nullable;

/**
 * Turns throwables it knows into {@link ErrorDescriptor}s.
 */
public interface ErrorDescriptorFactory {

	/**
	 * @return the descriptor, or null if this factory does not know the throwable
	 */
	@Nullable
	ErrorDescriptor forThrowable(ErrorDescriptorFactoryContext context, Throwable t);
}
