// SKELETON (coordinator): compile-level placeholder; the owning helper replaces it whole.
package com.zalbezo.gp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class EYOUService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
