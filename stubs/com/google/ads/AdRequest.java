// Stand-in for the Google AdMob SDK: an empty ad request.
package com.google.ads;

public class AdRequest {
	public AdRequest() {
	}
}
