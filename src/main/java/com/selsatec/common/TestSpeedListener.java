/*
 * Callbacks TestSpeedTask makes at start, on failure and with the speed.
 */
package com.selsatec.common;

public interface TestSpeedListener {
	void onTestSpeedStart();
	void onTestError(Throwable error);
	void onFinish(String result);
}
