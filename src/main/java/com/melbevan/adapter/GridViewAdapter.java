/*
 * Wraps the caller's spot list itself, not a copy, so the caller's later changes appear after
 * notifyDataSetChanged. Each row shows a spot's name and asks the shared ImageLoader to load the
 * first intro image into the row's ImageView. Each row's views are cached in a ViewHolder tag.
 */
package com.melbevan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevan.R;
import com.melbevan.model.ScenerySpot;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * The spots of a scenery in the detail's grid: each spot's first image and its name.
 */
public class GridViewAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private ArrayList<ScenerySpot> mSpots;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public GridViewAdapter(Context context, ArrayList<ScenerySpot> spots) {
		mLayoutInflater = LayoutInflater.from(context);
		// A null list is swapped for an empty one owned by the adapter, so getCount returns 0
		// instead of throwing.
		mSpots = spots != null ? spots : new ArrayList<ScenerySpot>();
		mImageLoader = ImageLoader.getInstance();
		// empty_photo is shown while loading, for a null URL and on failure. IN_SAMPLE_INT decodes
		// at a reduced integer sample size, and RGB_565 takes 2 bytes per pixel instead of 4, so a
		// 400 by 300 image needs 240000 bytes rather than 480000. cacheOnDisc keeps the downloads
		// on disk.
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true)
				.build();
	}

	@Override
	public int getCount() {
		return mSpots.size();
	}

	@Override
	public Object getItem(int position) {
		return mSpots.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_grid_spot, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.item_grid_spot_img);
			holder.name = (TextView) convertView.findViewById(R.id.item_grid_spot_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ScenerySpot spot = mSpots.get(position);
		holder.name.setText(spot.getName());
		// Only the first intro image is used; a spot without any falls through to the null branch.
		if (spot.getIntroBitmap() != null && spot.getIntroBitmap().size() > 0) {
			mImageLoader.displayImage(spot.getIntroBitmap().get(0), holder.img, mOptions);
		} else {
			// Loading a null URL still runs, so a recycled row swaps the previous spot's image for
			// empty_photo instead of keeping it.
			mImageLoader.displayImage(null, holder.img, mOptions);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView name;
	}

}
