/*
 * Stand-in for Google Play services (the Play services app is a host program that this machine
 * does not have): the stand-in client never fails to connect, so no result is ever made.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
