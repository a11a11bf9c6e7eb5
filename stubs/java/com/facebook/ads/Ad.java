/**
 * Stand-in for the Facebook Audience Network's Ad: the type every ad is passed to its listener as.
 */
package com.facebook.ads;

public interface Ad {
}
