/*
 * Declares a single callback that hands an untyped ArrayList result to its implementer.
 */
package com.zalbezo.gp;

import java.util.ArrayList;

public interface FbNumCallback {
	public void onResponse(ArrayList array);
}
