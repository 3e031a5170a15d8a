// SKELETON (coordinator): compile-level placeholder; the owning helper replaces it whole.
package com.zalbezo.gp;

import android.app.Activity;

public class ActionDirectionActivity extends Activity {
}
