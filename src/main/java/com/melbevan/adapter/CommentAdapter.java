/*
 * Shows comments in rows of user, time and content. Each row's three views are cached in a
 * ViewHolder tag, so recycled rows skip findViewById. setData replaces the list, addData appends
 * to its end and addComment puts one comment first; each of them refreshes the view.
 */
package com.melbevan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melbevan.R;
import com.melbevan.model.Comment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Comments of a scenery: user name (or "游客" without one), content and time.
 */
public class CommentAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private ArrayList<Comment> mComments = new ArrayList<Comment>();
	/**
	 * Minute precision on a 24-hour clock; the formatter uses the device's default time zone.
	 */
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	public CommentAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mComments.size();
	}

	@Override
	public Object getItem(int position) {
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row creates its holder once; a recycled row gets it back from the tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_comment, parent, false);
			holder = new ViewHolder();
			holder.user = (TextView) convertView.findViewById(R.id.item_comment_user);
			holder.time = (TextView) convertView.findViewById(R.id.item_comment_time);
			holder.content = (TextView) convertView.findViewById(R.id.item_comment_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Comment comment = mComments.get(position);
		String user = comment.getUserName();
		// A null or empty user name shows the word 游客 instead.
		holder.user.setText(user == null || user.length() == 0 ? "游客" : user);
		holder.content.setText(comment.getContent());
		// getTime is read as milliseconds since the epoch, as Date(long) expects.
		holder.time.setText(mFormat.format(new Date(comment.getTime())));
		return convertView;
	}

	public void setData(ArrayList<Comment> comments) {
		mComments.clear();
		mComments.addAll(comments);
		notifyDataSetChanged();
	}

	/**
	 * Appends without clearing, so rows already on screen keep their positions; a null list throws
	 * NullPointerException.
	 */
	public void addData(ArrayList<Comment> comments) {
		mComments.addAll(comments);
		notifyDataSetChanged();
	}

	/**
	 * A comment just written goes on top.
	 */
	public void addComment(Comment comment) {
		// Inserting at index 0 shifts every other comment down by one, and since ids are
		// positions, every id changes too.
		mComments.add(0, comment);
		notifyDataSetChanged();
	}

	public ArrayList<Comment> getData() {
		return mComments;
	}

	class ViewHolder {
		TextView user;
		TextView time;
		TextView content;
	}

}
