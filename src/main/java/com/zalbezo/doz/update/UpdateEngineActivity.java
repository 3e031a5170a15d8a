// SKELETON (coordinator): compile-level placeholder; the owning helper replaces it whole.
package com.zalbezo.doz.update;

import android.app.Activity;

public class UpdateEngineActivity extends Activity {
}
