/*
 * Stand-in for the AdMob SDK's AdRequest (an ad service, not rebuilt here): an empty request.
 */
package com.google.ads;

public final class AdRequest {
}
