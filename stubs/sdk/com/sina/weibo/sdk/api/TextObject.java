/*
 * Stand-in for the Weibo SDK's text message object (an outside SDK, not on these machines): a plain
 * data holder with the member the app sets. UIHelper.ShowWBShare reads it.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
