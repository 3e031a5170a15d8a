// SKELETON (coordinator): compile-level placeholder; the owning helper replaces it whole.
package com.zalbezo.gp.floats;

import android.view.View;

public interface OnFloatClickListener {
    void onNoDuplicateClick(View view);
}
