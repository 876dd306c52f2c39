package ch.abacus.android.abaclik2.sync;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import ch.abacus.android.abaclik3.base.AbaLog;

/**
 * Runs every start intent on one background HandlerThread, so handleMessage calls run one at a
 * time in arrival order.
 */
public abstract class BasicService extends Service {

    private static final String TAG = BasicService.class.getName();

    private ServiceHandler serviceHandler;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // for each start request, send a message carrying the intent and the start id
        // to the worker thread

        AbaLog.Companion.v(TAG, "Start command received");
        // The handler is created in onCreate, which the system runs before any onStartCommand.
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        serviceHandler.sendMessage(msg);
        // START_STICKY lets the system restart the service with a null intent. For that reason
        // handleMessage implementations check msg.obj before using it.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        AbaLog.Companion.v(TAG, "Starting service: " + getClass().getName());
        AbaLog.Companion.v(TAG, " - PID: " + Process.myPid());

        // Start up the thread running the service.  Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.  We also make it
        // background priority so CPU-intensive work will not disrupt our UI.
        HandlerThread thread = new HandlerThread(getClass().getName() + "WorkerThread", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        Looper serviceLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(serviceLooper);

        // Called only after the handler exists, so subclasses may rely on it from doStartup on.
        doStartup();

        AbaLog.Companion.v(TAG, "Service started: " + getClass().getName());
    }

    @Override
    public void onDestroy() {
        AbaLog.Companion.v(TAG, "Stopping service: " + getClass().getName());

        doShutdown();
        serviceHandler.getLooper().quit();

        AbaLog.Companion.v(TAG, "Service stopped: " + getClass().getName());
    }

    protected abstract void doShutdown();

    protected abstract void doStartup();

    protected abstract void handleMessage(Message message);

    // Handler that receives messages from the thread
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            AbaLog.Companion.v(TAG, "Received message: " + msg);
            // Forwards to the subclass on the background thread, never the main thread.
            BasicService.this.handleMessage(msg);
        }
    }
}
