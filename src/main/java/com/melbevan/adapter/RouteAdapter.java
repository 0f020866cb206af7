/*
 * Lists RecommendDetail items in ui_rote_item rows showing a title, detail text and the first
 * image URL. setData replaces the internal list and addData extends it. Every change that reaches
 * the list is followed by notifyDataSetChanged, so getView rebinds the visible rows. Row views are
 * recycled through a ViewHolder stored in the view tag, and every image goes through the
 * ImageLoader singleton with options fixed in the constructor.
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
import com.melbevan.model.RecommendDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class RouteAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mLayoutInflater;
	ArrayList<RecommendDetail> recommendDetails = new ArrayList<RecommendDetail>();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public RouteAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		// RGB_565 decoding takes 2 bytes per pixel: a 200x200 thumbnail needs 80000 bytes rather
		// than 160000.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inSampleSize = 2;
		// All three placeholder states use empty_photo. Memory caching is off, disk caching is on,
		// and loads begin after 200 ms.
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
		return recommendDetails.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return recommendDetails.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever the list is replaced.
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Without a recycled view, inflate the row and keep its child lookups in a holder, so
		// later reuse skips findViewById.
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

		RecommendDetail recommendDetail = recommendDetails.get(position);
		// Only the first URL is loaded. A null or empty list cancels the row's pending load and
		// shows empty_photo.
		if (recommendDetail.getBitmaps() != null
				&& recommendDetail.getBitmaps().size() > 0) {
			imageLoader.displayImage(recommendDetail.getBitmaps().get(0),
					holder.img, options);
		} else {
			imageLoader.displayImage(null, holder.img, options);
		}

		holder.title.setText(recommendDetail.getTitle());

		holder.content.setText(recommendDetail.getDetail());
		return convertView;
	}

	public void setData(ArrayList<RecommendDetail> recommendDetailList) {
		recommendDetails.clear();
		// Null or empty input leaves the list cleared, and the refresh still runs, so the widget
		// shows no rows.
		if (recommendDetailList != null && recommendDetailList.size() > 0) {
			recommendDetails.addAll(recommendDetailList);
		}
		notifyDataSetChanged();// 刷新
	}

	public void addData(ArrayList<RecommendDetail> recommendDetailList) {
		// Null or empty input is ignored, with no refresh.
		if (recommendDetailList != null && recommendDetailList.size() > 0) {
			recommendDetails.addAll(recommendDetailList);
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		TextView title;
		TextView content;
		ImageView img;
	}

	public ArrayList<RecommendDetail> getData() {
		// Hands out the adapter's own list; callers that modify it must call notifyDataSetChanged
		// themselves.
		return recommendDetails;
	}
}
