// Stand-in for Facebook Audience Network's com.facebook.ads.Ad: the type of an ad handed to its listener.
package com.facebook.ads;

public interface Ad {
}
