package ch.abacus.android.abaclik3.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands each queued intent to the service on the service's looper thread, then stops the service
 * for that start id (it keeps running while later starts are pending).
 */
class BaseIntentServiceHandler extends Handler {

    private final BaseIntentService service;

    BaseIntentServiceHandler(BaseIntentService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        service.onIntent((Intent) msg.obj);
        service.stopSelf(msg.arg1);
    }
}
