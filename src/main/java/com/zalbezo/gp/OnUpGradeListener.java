/*
 * Callback interface with separate success and failure notifications, neither of which carries
 * data.
 */
package com.zalbezo.gp;

public interface OnUpGradeListener {
	public void success();
    public void faile();
}
