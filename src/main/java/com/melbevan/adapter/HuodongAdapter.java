/*
 * Supplies an AdapterView with rows built from the ActivityDetail items in an internal list.
 * setData replaces that list and addData appends to it, and each calls notifyDataSetChanged so the
 * widget asks getView again. getView reuses recycled row views through a ViewHolder tag, then
 * binds the title, the content and the first image URL. Images go through the ImageLoader
 * singleton, using one options object that the constructor builds and every row shares.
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
import android.widget.TextView;

import com.melbevan.R;
import com.melbevan.model.ActivityDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class HuodongAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mLayoutInflater;
	ArrayList<ActivityDetail> activityDetails = new ArrayList<ActivityDetail>();

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd hh:mm:ss");

	public HuodongAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		// Decode settings handed to the loader: RGB_565 stores 2 bytes per pixel, so a 400x300
		// bitmap takes 240000 bytes instead of the 480000 it takes as ARGB_8888.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inSampleSize = 2;
		// Every placeholder case (waiting, empty URI, failure) shows empty_photo. Images are kept
		// on disk but not in memory, and each load starts after a 200 ms delay.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.empty_photo)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false)
				.delayBeforeLoading(200).decodingOptions(opt).cacheOnDisc(true)
				.build();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return activityDetails.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return activityDetails.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an item's id changes when setData replaces the list.
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// children are looked up once and kept in the tag; recycled rows reuse that holder.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.ui_rote_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.route_item_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.route_item_content);
			holder.img = (ImageView) convertView
					.findViewById(R.id.route_item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ActivityDetail activityDetail=activityDetails.get(position);
		// Only the first URL is loaded. A null or empty list cancels the row's pending load and
		// shows empty_photo.
		if (activityDetail.getBitmaps() != null
				&& activityDetail.getBitmaps().size() > 0) {
			imageLoader.displayImage(activityDetail.getBitmaps().get(0), holder.img, options);
		} else {
			imageLoader.displayImage(null, holder.img, options);
		}
		holder.title.setText(activityDetail.getTitle());
		holder.content.setText(activityDetail.getContent());
		return convertView;
	}

	public void setData(ArrayList<ActivityDetail> activityDetailList) {
		// A null or empty argument leaves the list empty and still refreshes, so passing null
		// clears all rows.
		activityDetails.clear();
		if (activityDetailList != null && activityDetailList.size() > 0) {
			activityDetails.addAll(activityDetailList);
		}
		notifyDataSetChanged();// 刷新
	}

	public void addData(ArrayList<ActivityDetail> activityDetailList) {
		// A null or empty argument changes nothing and triggers no refresh.
		if (activityDetailList != null && activityDetailList.size() > 0) {
			activityDetails.addAll(activityDetailList);
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		TextView title;
		TextView content;
		ImageView img;
	}

	public ArrayList<ActivityDetail> getData() {
		// Returns the live list itself, so changes made through it are not announced to the
		// widget.
		return activityDetails;
	}

}
