package ch.abacus.android.lib.util.android;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a runnable on a looper's thread at a fixed interval while started.
 */
public class Scheduler {

	private final Handler handler;
	private final long interval;
	private final long initialDelay;
	private Runnable runnable;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (running) {
				handler.postDelayed(this, interval);
				if (runnable != null) {
					runnable.run();
				}
			}
		}
	};

	/**
	 * @param interval     milliseconds between runs
	 * @param initialDelay milliseconds before the first run after {@link #start()}
	 */
	public Scheduler(Looper looper, long interval, long initialDelay) {
		this.handler = new Handler(looper);
		this.interval = interval;
		this.initialDelay = initialDelay;
	}

	public void setRunnable(Runnable runnable) {
		this.runnable = runnable;
	}

	public void start() {
		if (!running) {
			running = true;
			handler.postDelayed(tick, initialDelay);
		}
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}

	/**
	 * Runs the runnable now (on the calling thread).
	 *
	 * @param restartInterval whether, while started, the next run comes a full interval from now
	 */
	public void invokeNow(boolean restartInterval) {
		if (restartInterval && running) {
			handler.removeCallbacks(tick);
			handler.postDelayed(tick, interval);
		}
		if (runnable != null) {
			runnable.run();
		}
	}
}
