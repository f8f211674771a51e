// Stand-in for Facebook Audience Network's AdError (ad service, not rebuilt): the stand-ins load
// blank ads and never report one.
package com.facebook.ads;

public class AdError {
}
