/*
 * Callback interface that receives an EyouGmPay instance through initGooglePay.
 */
package com.zalbezo.gp;

public interface OnInitListener{
	public void initGooglePay(EyouGmPay googlePay);
}
