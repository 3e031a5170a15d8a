package com.zalbezo.gp.floats;

import android.view.View;

/**
 * Told when the floating button is clicked; a repeated click in quick succession is not passed on.
 */
public interface OnFloatClickListener {
    /**
     * A quick repeat is filtered out before this is called.
     */
    void onNoDuplicateClick(View view);
}
