/*
 * Stand-in for the Weibo SDK's image message object (an outside SDK, not on these machines): a plain
 * data holder for the bitmap the app sets. UIHelper.ShowWBShare reads it.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	public Bitmap bitmap;

	public void setImageObject(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
