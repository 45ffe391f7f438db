/*
 * Stand-in for umeng's feedback SDK (an outside feedback service): startFeedbackActivity only logs
 * the request; nothing is sent anywhere.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		Log.i("FeedbackAgent", "feedback requested from " + context.getClass().getSimpleName());
	}
}
