// SKELETON (coordinator): compile-level placeholder; the owning helper replaces it whole.
package com.zalbezo.gp.ui;

import android.app.Activity;

public class ShareExplainDialog {
    public ShareExplainDialog(Activity activity, String explain) {
    }
}
