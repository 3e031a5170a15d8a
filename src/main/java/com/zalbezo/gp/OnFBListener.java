/*
 * Callback interface that reports a credit count through FbCountCallBack.
 */
package com.zalbezo.gp;

public interface OnFBListener {
	public void FbCountCallBack(int credit);

}
