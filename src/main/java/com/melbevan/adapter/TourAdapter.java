/*
 * Shows SceneryDetail items in ui_tour_item rows with a name, four labelled fields, a thumbnail
 * with a progress bar, and a delete icon. The public isDeleteMode flag, flipped by
 * toggleDeleteMode, decides on each getView whether the delete icons show. Tapping a delete icon
 * reports the item's id to the OnItemListener set through setListener, then removes the item from
 * the internal list and refreshes; without a listener the tap does nothing. setData and addData
 * replace or extend the same list and then refresh the rows.
 */
package com.melbevan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melbevan.R;
import com.melbevan.interfaces.OnItemListener;
import com.melbevan.model.SceneryDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

public class TourAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mLayoutInflater;
	private ArrayList<SceneryDetail> details = new ArrayList<SceneryDetail>();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * When true every row shows its delete icon. toggleDeleteMode flips it.
	 */
	public boolean isDeleteMode;
	private OnItemListener mOnItemListener;

	public TourAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		// RGB_565 decoding keeps each pixel in 2 bytes instead of 4.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inSampleSize = 2;
		// The stub, empty-URI and failure cases all show empty_photo. Images are cached on disk,
		// not in memory, and each load starts after a 200 ms delay.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false)
				.delayBeforeLoading(200).decodingOptions(opt).cacheOnDisc(true)
				.build();
	}

	public void setListener(OnItemListener listener) {
		mOnItemListener = listener;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return details.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return details.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The eight child views are looked up only when a row is first inflated; recycled rows
		// reuse the holder from the tag.
		if (convertView == null) {
			convertView = mLayoutInflater
					.inflate(R.layout.ui_tour_item, null);
			holder = new ViewHolder();
			holder.tourName = (TextView) convertView
					.findViewById(R.id.tour_item_name);
			holder.tourLocation = (TextView) convertView
					.findViewById(R.id.tour_item_location);
			holder.tourLevel = (TextView) convertView
					.findViewById(R.id.tour_item_level);
			holder.tourType = (TextView) convertView
					.findViewById(R.id.tour_item_type);
			holder.tourSeason = (TextView) convertView
					.findViewById(R.id.tour_item_season);
			holder.tourImg = (ImageView) convertView
					.findViewById(R.id.tour_item_image);
			holder.bar = (ProgressBar) convertView
					.findViewById(R.id.tour_item_progress);
			holder.delete = (ImageView) convertView
					.findViewById(R.id.tour_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Visibility is set both ways on every bind, because a recycled row keeps whatever the
		// previous item left.
		if (isDeleteMode) {
			holder.delete.setVisibility(View.VISIBLE);
		} else {
			holder.delete.setVisibility(View.GONE);
		}

		// A new listener is attached on every bind, so a recycled icon deletes the item now at
		// this position and not the one it showed before.
		holder.delete.setOnClickListener(new View.OnClickListener() {

			/* (non-Javadoc)
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
			@Override
			public void onClick(View v) {
				if (mOnItemListener != null) {
					// The last-item flag is computed before removal: with one item left it is
					// true, and the list is empty right after.
					mOnItemListener.delete(details.get(position).getId(), details.size() == 1);
					details.remove(position);
					notifyDataSetChanged();
				}
			}

		});

		// Final copy of the holder, so the anonymous listener below can hide this row's progress
		// bar.
		final ViewHolder itemHolder = holder;
		// Only the first intro image is loaded. With none, the row's pending load is cancelled,
		// empty_photo shows and the progress bar keeps its current visibility.
		if (details.get(position).getIntroBitmaps() != null
				&& details.get(position).getIntroBitmaps().size() > 0) {
			imageLoader.displayImage(details.get(position).getIntroBitmaps().get(0), holder.tourImg, options,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						// Failure and completion both hide the bar; starting a load leaves it as
						// it is.
						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							itemHolder.bar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							itemHolder.bar.setVisibility(View.GONE);
						}

					});
		} else {
			imageLoader.displayImage(null, holder.tourImg, options);
		}

		holder.tourName.setText(details.get(position).getName());
		// Each field line is a label string resource, a colon and a space, then the value; here
		// that is the location_txt text, then ": ", then the city name.
		holder.tourLocation.setText(mContext.getString(R.string.location_txt) + ": " + details.get(position).getCityName());
		holder.tourLevel.setText(mContext.getString(R.string.level_txt) + ": " + details.get(position).getLevel());
		holder.tourType.setText(mContext.getString(R.string.type_txt) + ": " + details.get(position).getType());
		holder.tourSeason.setText(mContext.getString(R.string.best_txt) + ": " + details.get(position).getOpeningTime());
		return convertView;
	}

	/**
	 * Toggles delete mode, then redraws all rows.
	 */
	public void toggleDeleteMode() {
		isDeleteMode = !isDeleteMode;
		notifyDataSetChanged();
	}

	public void setData(ArrayList<SceneryDetail> sceneryDetailList) {
		details.clear();
		details.addAll(sceneryDetailList);
		// Null is not allowed: ArrayList.addAll throws NullPointerException on it.
		notifyDataSetChanged();// 刷新
	}

	public void addData(ArrayList<SceneryDetail> sceneryDetailList) {
		// Refreshes even when nothing was appended.
		details.addAll(sceneryDetailList);
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView tourName;
		TextView tourLocation;
		TextView tourLevel;
		TextView tourType;
		TextView tourSeason;
		ImageView tourImg;
		ImageView delete;
		ProgressBar bar;
	}

	public ArrayList<SceneryDetail> getData() {
		// Returns the live list, which delete taps also shrink.
		return details;
	}

}
