package com.zalbezo.doz;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The game's local service. BaseActivity binds it for as long as the game runs, which keeps the
 * game's process at service priority; the binder it hands out carries nothing else.
 */
public class LocalService extends Service {
    /**
     * Every client gets this same binder, which has no calls of its own; binding it is what
     * matters.
     */
    private final IBinder mBinder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
