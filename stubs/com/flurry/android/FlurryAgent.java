// Stand-in for the Flurry analytics SDK: every call does nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {
	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String event) {
	}

	public static void logEvent(String event, Map<String, String> params, boolean timed) {
	}
}
