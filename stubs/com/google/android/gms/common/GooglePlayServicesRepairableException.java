/* Stand-in for Google Play services' GooglePlayServicesRepairableException (com.google.android.gms.common). */
package com.google.android.gms.common;

/**
 * Google Play services need an update or to be enabled.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
