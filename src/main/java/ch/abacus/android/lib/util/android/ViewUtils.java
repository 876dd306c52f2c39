package ch.abacus.android.lib.util.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Helpers for views.
 */
public final class ViewUtils {

	public interface ViewVisitor {
		enum Action {DESCEND, DONT_DESCEND}

		Action visit(View view);
	}

	public interface AdapterUpdateCallback<A> {
		void updateAdapter(A adapter);
	}

	private ViewUtils() {
	}

	public static void hideSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null && activity.getWindow() != null) {
			view = activity.getWindow().getDecorView();
		}
		if (view != null) {
			final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	public static void showSoftInput(Context context, View view, boolean forced) {
		final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			view.requestFocus();
			imm.showSoftInput(view, forced ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void scrollToStart(RecyclerView view) {
		if (view.getAdapter() != null && view.getAdapter().getItemCount() > 0) {
			view.scrollToPosition(0);
		}
	}

	public static void scrollToEnd(RecyclerView view) {
		if (view.getAdapter() != null && view.getAdapter().getItemCount() > 0) {
			view.scrollToPosition(view.getAdapter().getItemCount() - 1);
		}
	}

	/**
	 * Sets the enabled state of the view and all its descendants, and the view's clickable and focusable states.
	 */
	public static void setEnableStates(View view, boolean enabled, boolean clickable, boolean focusable) {
		view.setClickable(clickable);
		view.setFocusable(focusable);
		traverse(view, v -> {
			v.setEnabled(enabled);
			return ViewVisitor.Action.DESCEND;
		});
	}

	/**
	 * Visits the view and, depth first, the descendants of every visited view that asks to descend.
	 */
	public static void traverse(View view, ViewVisitor visitor) {
		if (visitor.visit(view) == ViewVisitor.Action.DESCEND && view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				traverse(group.getChildAt(i), visitor);
			}
		}
	}

	/**
	 * Sets the adapter on the view if it is not set yet, then lets callback (if any) update the adapter's data.
	 */
	public static <A extends RecyclerView.Adapter<?>> void setAdapterAndData(RecyclerView view, A adapter,
																			 AdapterUpdateCallback<A> callback) {
		if (view.getAdapter() != adapter) {
			view.setAdapter(adapter);
		}
		if (callback != null) {
			callback.updateAdapter(adapter);
		}
	}

	/**
	 * Shows an image given as a drawable resource id (Integer), Drawable, Bitmap or Uri; a null image
	 * shows fallback the same way (or nothing).
	 */
	public static void setAbstractImage(ImageView view, @Nullable Object image, @Nullable Object fallback) {
		if (image == null) {
			if (fallback != null) {
				setAbstractImage(view, fallback, null);
			} else {
				view.setImageDrawable(null);
			}
		} else if (image instanceof Integer) {
			view.setImageResource((Integer) image);
		} else if (image instanceof Drawable) {
			view.setImageDrawable((Drawable) image);
		} else if (image instanceof Bitmap) {
			view.setImageBitmap((Bitmap) image);
		} else if (image instanceof Uri) {
			view.setImageURI((Uri) image);
		} else {
			throw new IllegalArgumentException("Unsupported image: " + image.getClass());
		}
	}

	/**
	 * Starts the transition of the view's background, if it is a TransitionDrawable.
	 */
	public static void startTransition(View view) {
		final Drawable background = view.getBackground();
		if (background instanceof TransitionDrawable) {
			((TransitionDrawable) background).startTransition(
					view.getResources().getInteger(android.R.integer.config_mediumAnimTime));
		}
	}
}
