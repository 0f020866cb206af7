/*
 * Shows MessageDetails items as rows of the ui_rote_item layout, with a title, content text and a
 * thumbnail. setData replaces the internal list and addData appends to it, and each is followed by
 * notifyDataSetChanged. getView recycles row views through a ViewHolder tag and loads only the
 * first image URL through the ImageLoader singleton, which the constructor configures once.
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
import com.melbevan.model.MessageDetails;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mLayoutInflater;
	ArrayList<MessageDetails> messageDetails = new ArrayList<MessageDetails>();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public MessageAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		// Decode settings passed into the options: RGB_565 uses 2 bytes per pixel, half of what
		// ARGB_8888 uses.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inSampleSize = 2;
		// empty_photo covers the loading, empty-URI and failure states. Results are cached on disk
		// only, and each load waits 200 ms before starting.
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
		return messageDetails.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return messageDetails.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate the row and look up its children only when no recycled view is supplied; a
		// recycled view already carries its holder in the tag.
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

		MessageDetails messageDetail = messageDetails.get(position);
		if (messageDetail != null) {
			// Only the first URL is loaded. With no images the row's pending load is cancelled
			// and empty_photo shows.
			if (messageDetail.getBitmaps() != null
					&& messageDetail.getBitmaps().size() > 0) {
				imageLoader.displayImage(messageDetail.getBitmaps().get(0),
						holder.img, options);
			} else {
				imageLoader.displayImage(null, holder.img, options);
			}
		}
		holder.title.setText(messageDetail.getTitle());
		
		holder.content.setText(messageDetail.getContent());
		return convertView;
	}

	public void setData(ArrayList<MessageDetails> messageDetailList) {
		// The argument must not be null, since ArrayList.addAll throws NullPointerException on
		// null; an empty list clears all rows.
		messageDetails.clear();
		messageDetails.addAll(messageDetailList);
		notifyDataSetChanged();// 刷新
	}

	public void addData(ArrayList<MessageDetails> messageDetailList) {
		// Appends even an empty list and refreshes regardless; null is not accepted here either.
		messageDetails.addAll(messageDetailList);
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView title;
		TextView content;
		ImageView img;
	}

	public ArrayList<MessageDetails> getData() {
		// Returns the internal list itself, so edits made through it are not followed by a
		// refresh.
		return messageDetails;
	}

}
