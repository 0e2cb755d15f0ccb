// Stand-in for Facebook's Audience Network AdError (ad services are not rebuilt here).
package com.facebook.ads;

public class AdError {
}
