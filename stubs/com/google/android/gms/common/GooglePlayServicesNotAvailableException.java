/* Stand-in for Google Play services' GooglePlayServicesNotAvailableException (com.google.android.gms.common). */
package com.google.android.gms.common;

/**
 * Google Play services are missing on the device.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
