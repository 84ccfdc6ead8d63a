/*
 * Feeds a ViewPager with one zoomable page per image URL in a list, and Picasso fills each page's
 * image view. The pager asks getCount for the total and instantiateItem to build and attach the
 * page at a position. It uses isViewFromObject to match a page to the key it got back, and
 * destroyItem to detach it. The key for each page is the page view itself.
 */
package com.quanelin.fitness.image_adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quanelin.fitness.R;
import com.quanelin.fitness.utils.TouchImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FullScreenImageAdapterNETWORK extends PagerAdapter {

	private Activity _activity;
	private ArrayList<String> _imagePaths;
	private LayoutInflater inflater;

	 // constructor
	public FullScreenImageAdapterNETWORK(Activity activity,
			ArrayList<String> imagePaths) {
		this._activity = activity;
		this._imagePaths = imagePaths;
	}

	@Override
	public int getCount() {
		// The list is kept by reference, so the count follows the caller's later changes to it.
		return this._imagePaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Casts the key to RelativeLayout, so the root of layout_fullscreen_image has to be one or
		// this throws.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		TouchImageView imgDisplay;

		inflater = (LayoutInflater) _activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image,
				container, false);

		imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
		Log.e("url", "url" + _imagePaths.get(position));
		Picasso.with(_activity).load(_imagePaths.get(position))
				.into(imgDisplay);

		((ViewPager) container).addView(viewLayout);

		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}
}
