/*
 * Supplies Gallery cells for a list of image file paths, decoding each file at reduced size into a
 * new 100 by 100 ImageView. getView first reads only the image bounds, derives a sample size from
 * them and then decodes the scaled bitmap. Recycled views are not reused; each call builds a fresh
 * ImageView.
 */
package com.selsatec.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.selsatec.app.R;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
	/** Context */
	private Context mContext;
	/**
	 * Holds the file paths passed to the constructor; getImageIds returns this same list.
	 */
	private List<String> myImageIds = new ArrayList<String>();

	/**
	 * 构造方法
	 */
	public ImageAdapter(Context context ,List<String> pictures) {
		mContext = context;
		myImageIds=pictures;
		TypedArray a = context.obtainStyledAttributes(R.styleable.Gallery);
		a.recycle();
	}

	/**
	 * 返回myImageIds列表
	 */
	public List<String> getImageIds() {
		return myImageIds;
	}

	/**
	 * 返回数据项数量
	 */
	@Override
	public int getCount() {
		return myImageIds.size();
	}

	/**
	 * 返回数据项
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	/**
	 * 返回数据项ID
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 设置Gallery的image加载赋值
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView i = new ImageView(mContext);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns no
		// bitmap.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(myImageIds.get(position).toString(), opts);

		// Integer division happens before ceil, so a 1200 by 800 image gives width 12 and height
		// 8, and a 250-pixel side gives 2.
		final int width = (int) Math.ceil(opts.outWidth / 100);
		final int height = (int) Math.ceil(opts.outHeight / 100);

		// The larger factor becomes inSampleSize, which is 12 for the 1200 by 800 case; images
		// under 200 pixels on both sides keep the default sampling.
		if (width > 1 || height > 1) {
			if (width >= height)
				opts.inSampleSize = width;
			else
				opts.inSampleSize = height;
		}

		// Must be cleared before the second decode, or that decode would again return no bitmap.
		opts.inJustDecodeBounds = false;

		Bitmap blur = BitmapFactory.decodeFile(myImageIds.get(position)
				.toString(), opts);

		i.setImageBitmap(blur);
		// FIT_XY stretches the sampled bitmap to the fixed 100 by 100 cell regardless of its
		// aspect ratio.
		i.setScaleType(ImageView.ScaleType.FIT_XY);
		Gallery.LayoutParams lp = new Gallery.LayoutParams(100, 100);
		i.setLayoutParams(lp);

		return i;
	}

}
