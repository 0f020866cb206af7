/*
 * Each page is a new ImageView added to the pager container, and that view is also the page key,
 * which is why isViewFromObject compares with ==. setImagesUrl copies the URLs and calls
 * notifyDataSetChanged. Because getItemPosition always returns POSITION_NONE, every change makes
 * the pager drop all its pages and build them again. A tap reports its page index to the listener,
 * if one is set.
 */
package com.melbevan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melbevan.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * One page per image URL, each an ImageView filled by the image loader; a tap reports the page.
 */
public class ImagePagerAdapter extends PagerAdapter {
	private Context mContext;
	/**
	 * Owned by the adapter and never null; setImagesUrl copies into it, so the caller's list may
	 * change freely afterwards.
	 */
	private ArrayList<String> mImagesUrl = new ArrayList<String>();
	private ImageClickLisner mImageClickLisner;
	private DisplayImageOptions mOptions;

	public interface ImageClickLisner {
		void imageClick(int position);
	}

	public ImagePagerAdapter(Context context) {
		mContext = context;
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true)
				.build();
	}

	public void setImagesUrl(ArrayList<String> imagesUrl) {
		mImagesUrl.clear();
		if (imagesUrl != null) {
			mImagesUrl.addAll(imagesUrl);
		}
		notifyDataSetChanged();
	}

	public void setImageClickLisner(ImageClickLisner lisner) {
		mImageClickLisner = lisner;
	}

	@Override
	public int getCount() {
		return mImagesUrl.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Pages are rebuilt when the URLs change.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// empty_photo is set before the loader runs, so the page is never blank, even before the
		// loader's stub appears.
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(R.drawable.empty_photo);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is read when the tap happens, so setting it after the pages exist
				// still takes effect.
				if (mImageClickLisner != null) {
					// The position is fixed when the page is built; since every data change
					// rebuilds all pages, the index always matches the current URL list.
					mImageClickLisner.imageClick(position);
				}
			}
		});
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		ImageLoader.getInstance().displayImage(mImagesUrl.get(position), imageView, mOptions);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The removed view is not kept for reuse; the next instantiateItem builds a fresh one.
		container.removeView((View) object);
	}

}
