/*
 * Finishes MyDataActivity on resume when more than five minutes have passed since the last pause,
 * measured with elapsedRealtime, which keeps counting while the device sleeps.
 */
package ch.abacus.android.abainbox.activities.mydata;

import static java.util.concurrent.TimeUnit.MINUTES;

import android.os.SystemClock;

import androidx.annotation.NonNull;

public class MyDataTimeout {

  private Long pausedAt;

  void onActivityCreated() {
    pausedAt = null;
  }

  void onActivityPaused() {
    pausedAt = SystemClock.elapsedRealtime();
  }

  void onActivityResumed(@NonNull final MyDataActivity activity) {
    final var timestamp = SystemClock.elapsedRealtime();

    // A null pause time means there has been no pause since creation, so nothing is checked.
    if (pausedAt != null) {
      if ((timestamp - pausedAt) > MINUTES.toMillis(5)) {
        activity.finish();
      }
    }
  }
}
