/*
 * Binds ScenerySpot items to ui_viewspot_item_item rows that show a name, an introduction and the
 * first image from getIntroBitmap. setData replaces the internal list and addData extends it, and
 * each calls notifyDataSetChanged so the widget rebinds through getView. getView recycles row
 * views through a ViewHolder tag. Images load through the ImageLoader singleton, with options
 * built once in the constructor.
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
import com.melbevan.model.ScenerySpot;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ViewSpotAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mLayoutInflater;
	private ArrayList<ScenerySpot> scenerySpots = new ArrayList<ScenerySpot>();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ViewSpotAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		// Decode as RGB_565 at 2 bytes per pixel: a 300x200 image takes 120000 bytes instead of
		// 240000 as ARGB_8888.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inSampleSize = 2;
		// empty_photo stands in while loading, for empty URIs and on failure. Caching is
		// disk-only, and loads start 200 ms after the request.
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
		return scenerySpots.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return scenerySpots.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Ids equal positions and shift when the list is replaced.
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Children are looked up once per inflated row and kept in the tag; the introduction text
		// goes into the view with id route_item_date.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.ui_viewspot_item_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.route_item_title);
			holder.introduce = (TextView) convertView
					.findViewById(R.id.route_item_date);
			holder.img = (ImageView) convertView
					.findViewById(R.id.route_item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the first URL is loaded. A null or empty list cancels the row's pending load and
		// shows empty_photo.
		if (scenerySpots.get(position).getIntroBitmap() != null
				&& scenerySpots.get(position).getIntroBitmap().size() > 0) {
			imageLoader.displayImage(scenerySpots.get(position)
					.getIntroBitmap().get(0), holder.img, options);
		} else {
			imageLoader.displayImage(null, holder.img, options);
		}
		holder.title.setText(scenerySpots.get(position).getName());
		holder.introduce.setText(scenerySpots.get(position).getIntroduce());
		return convertView;
	}

	public void setData(ArrayList<ScenerySpot> scenerySpotList) {
		// A null argument makes addAll throw NullPointerException; an empty list clears every row.
		scenerySpots.clear();
		scenerySpots.addAll(scenerySpotList);
		notifyDataSetChanged();
	}

	public void addData(ArrayList<ScenerySpot> scenerySpotList) {
		// Refreshes even for an empty list; addAll rejects null.
		scenerySpots.addAll(scenerySpotList);
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView title;
		TextView introduce;
		ImageView img;
	}

	public ArrayList<ScenerySpot> getData() {
		// Exposes the internal list directly, so edits made from outside are not announced to the
		// widget.
		return scenerySpots;
	}

}
