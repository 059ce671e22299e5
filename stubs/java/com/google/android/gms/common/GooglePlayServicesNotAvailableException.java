/* Stand-in for Google Play services (see AdvertisingIdClient). */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
