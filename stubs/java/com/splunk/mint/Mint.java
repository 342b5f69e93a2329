/*
 * Stand-in for the Splunk MINT crash-report service (com.splunk.mint.Mint), which is not served
 * here. It sends nothing: it only keeps whether a reporting session runs.
 */
package com.splunk.mint;

import android.content.Context;

public class Mint {

	private static boolean sessionActive;

	public static void initAndStartSession(Context context, String apiKey) {
		sessionActive = true;
	}

	public static void closeSession(Context context) {
		sessionActive = false;
	}

	public static boolean isSessionActive() {
		return sessionActive;
	}
}
