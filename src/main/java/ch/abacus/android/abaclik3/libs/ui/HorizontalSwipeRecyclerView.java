/*
 * Keeps a RecyclerView from taking over a gesture once the finger has moved further sideways than
 * up or down. That lets a child view handle horizontal swipes while vertical drags still scroll
 * the list.
 */
package ch.abacus.android.abaclik3.libs.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class HorizontalSwipeRecyclerView extends RecyclerView {

	/**
	 * These are travel totals since the last ACTION_DOWN and the previous pointer position. They
	 * are reset on each down event.
	 */
	private float xDistance, yDistance, lastX, lastY;

	public HorizontalSwipeRecyclerView(final @NonNull Context context) {
		super(context);
	}

	public HorizontalSwipeRecyclerView(final @NonNull Context context, @Nullable final AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalSwipeRecyclerView(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.xDistance = this.yDistance = 0F;
				this.lastX = ev.getX();
				this.lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				final float curX = ev.getX();
				final float curY = ev.getY();
				// Adds up absolute steps, so back-and-forth motion counts: moves of (+5,+2) then
				// (-4,+1) give x 9 and y 3, and the gesture is left to the children.
				this.xDistance += Math.abs(curX - this.lastX);
				this.yDistance += Math.abs(curY - this.lastY);
				this.lastX = curX;
				this.lastY = curY;
				if (this.xDistance > this.yDistance) {
					return false;
				}
				break;
			default:
				break;
		}

		return super.onInterceptTouchEvent(ev);
	}
}
