// SKELETON (coordinator): compile-level placeholder; the owning helper replaces it whole.
package com.zalbezo.gp.ui;

import android.app.Activity;

import com.zalbezo.gp.listener.AreaSelectCallback;

public class AreaPickerDialog {
    public AreaPickerDialog(Activity activity, AreaSelectCallback callback) {
    }
}
