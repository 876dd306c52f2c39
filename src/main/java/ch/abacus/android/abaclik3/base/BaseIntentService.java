package ch.abacus.android.abaclik3.base;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * Basis for creating intent services with a looper. Incoming intents are handled
 * on a dedicated looper thread.
 *
 * The derived service just has to implement {@link #onIntent(Intent)}.
 */
public abstract class BaseIntentService extends Service {

    private volatile Looper looper;
    private volatile Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();

        // The thread is named after the concrete service class.
        HandlerThread thread = new HandlerThread(getClass().getSimpleName());
        thread.start();

        // Setup handler on looper
        looper = thread.getLooper();
        // The handler is bound to the new thread's looper, so intents are handled there, one at a
        // time.
        handler = new BaseIntentServiceHandler(this, looper);
    }

    @Override
    public void onDestroy() {
        // Quit looper
        looper.quit();

        // looper.quit() above drops queued intents that have not been handled yet.
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Send message with intent to handler
        Message message = handler.obtainMessage();
        // arg1 carries the start id along with the intent.
        message.arg1 = startId;
        message.obj = intent;
        handler.sendMessage(message);
        // If the process is killed, the service is not restarted to redeliver intents.
        return START_NOT_STICKY;
    }

    /**
     * Messages from obtainMessage() have what 0, so this removes every queued intent not yet
     * handled.
     */
    protected void removePendingIntents() {
        handler.removeMessages(0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called in dedicated looper thread to handle incoming intent.
     */
    protected abstract void onIntent(Intent intent);

}
