/*
 * Concrete game activity whose only addition is supplying its own R class for BaseActivity's
 * resource lookups by name.
 */
package com.zalbezo.doz;

import android.os.Bundle;

public class AppActivity extends BaseActivity {
    @Override
    protected Class getUpdateResourceClass() {
        return R.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
