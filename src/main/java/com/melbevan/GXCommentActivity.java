/*
 * Shows the comments for the item whose id arrives in the intent, pages them through XListView
 * callbacks, and lets the user post a new one. Items cached under "CommentPayload" fill the list
 * at once, and then the list starts a refresh. onRefresh requests page 0, and onLoadMore
 * increments pageIndex and requests the next page. CommentResponseHandler parses the JSON reply
 * and, depending on its type, either replaces and re-caches the list or appends to it. A new
 * comment is added to the adapter before the add request is posted, so the row appears whatever
 * the server answers.
 */
package com.melbevan;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melbevan.adapter.CommentAdapter;
import com.melbevan.communications.AsyncHttpClient;
import com.melbevan.communications.AsyncHttpResponseHandler;
import com.melbevan.communications.RequestParamsHelper;
import com.melbevan.communications.ResponseCache;
import com.melbevan.component.XListView;
import com.melbevan.constant.Constants;
import com.melbevan.exception.BaseException;
import com.melbevan.model.Comment;
import com.melbevan.model.CommentPayload;
import com.melbevan.model.UserInfo;
import com.melbevan.utilities.LogTool;
import com.melbevan.utilities.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class GXCommentActivity extends GXBaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener,
   View.OnClickListener{

	@Override
	protected void onCreateEqually(Bundle savedInstanceState)
			throws BaseException {
		super.onCreateEqually(savedInstanceState);
		invisbleRightTitle();
		setCustomTitle("评论");
		setCustomContentView(R.layout.ui_comment);
		if (getIntent() != null) {
			id = getIntent().getStringExtra("id");
		}
		// A saved state overrides the intent extra, so the id survives recreation.
		// onSaveInstanceStateEqually writes the same key.
		if (savedInstanceState != null) {
			id = savedInstanceState.getString("id");
		}
		initViews();
	}
	
	@Override
	public void onSaveInstanceStateEqually(Bundle outState)
			throws BaseException {
		super.onSaveInstanceStateEqually(outState);
		outState.putString("id", id);
	}
	
	private XListView mXListView;
	private CommentAdapter mCommentAdapter;

	private void initViews(){
		mCommentAdapter=new CommentAdapter(this);
		mXListView=(XListView) findViewById(R.id.comment_listview);
		mEditText = (EditText) findViewById(R.id.comment_et);
		mSendView = (TextView) findViewById(R.id.comment_send);
		mSendView.setOnClickListener(this);
		mXListView.setAdapter(mCommentAdapter);
		mXListView.setPullRefreshEnable(true);
		mXListView.setPullLoadEnable(true);
		mXListView.setDivider(null);
		mXListView.setXListViewListener(this);
		mXListView.setOnItemClickListener(this);
		CommentPayload commentPayload=(CommentPayload)ResponseCache.getDataObject(this, Constants.SHAREDPREFERENCES_CACHE, "CommentPayload", null);
        if (commentPayload != null && commentPayload.getItems() != null && commentPayload.getItems().size()>0) {
  		   mCommentAdapter.setData(commentPayload.getItems());
		}
        mXListView.startRefresh();
	}
	
	@Override
	protected void onLeftTitleClick() {
		finish();
		overridePendingTransition(0, R.anim.anim_activity_finish);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
	
	/**
	 * Zero-based page counter shared by both request paths. A successful reply overwrites it with
	 * the page number the server reports.
	 */
	private int pageIndex;
	@Override
	public void onRefresh() {
		pageIndex=0;
		sendCommentRequest(1);
	}

	@Override
	public void onLoadMore() {
		// Incremented before sending, so the request asks for the following page. For example,
		// after page 0 has loaded, this call sends 1.
		pageIndex++;
		sendCommentRequest(2);
	}

	// type 1 replaces the list and caches it, otherwise the page is appended
	class CommentResponseHandler extends AsyncHttpResponseHandler{
		int type=1;
		public CommentResponseHandler(int type) {
			this.type=type;
		}
		@Override
		public void onSuccess(int statusCode, String content) {
			LogTool.d(getClass().getSimpleName(), "Comment List: "+content);
			// Both indicators are stopped whatever the outcome, because the handler does not track
			// which gesture started the request.
			mXListView.stopRefresh();
			mXListView.stopLoadMore();
			if (content != null) {
				try {
					JSONObject jsonObject=new JSONObject(content);
					String state=jsonObject.getString("state");
					if ("Successful".equalsIgnoreCase(state)) {
						Gson gson=new Gson();
						CommentPayload commentPayload=gson.fromJson(jsonObject.getString("payload"), CommentPayload.class);
						// Syncs the counter to the server's page, and the next load-more
						// increments from that value.
						pageIndex=commentPayload.getPageIndex();
						if(commentPayload.getItems()!=null){
						 // An empty page changes nothing, so a refresh that returns no items
						 // leaves the cached list on screen.
						 if (commentPayload.getItems().size()>0) {
							if(type==1){
								// Only refresh results are cached, and these are what initViews
								// shows first on the next launch.
								ResponseCache.saveData(GXCommentActivity.this, Constants.SHAREDPREFERENCES_CACHE, "CommentPayload", commentPayload);
								mCommentAdapter.setData(commentPayload.getItems());
							}else{
								mCommentAdapter.addData(commentPayload.getItems());
							}
						  }
						}
					}
				} catch (JSONException e) {
					// A missing "state" or "payload" key, or malformed JSON, ends up here and
					// leaves the list unchanged.
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void onFailure(Throwable error, String content) {		
			LogTool.d(getClass().getSimpleName(), "Comment List: "+content);
			mXListView.stopRefresh();
			mXListView.stopLoadMore();
		}
	}
	private AsyncHttpClient mAsyncHttpClient;
	private void sendCommentRequest(int type){
		String token = "";
		// A new client is created for every request, and the field holds only the latest one.
		mAsyncHttpClient=new AsyncHttpClient();
		// Sends the item id and the current pageIndex. The handler's type then decides whether the
		// page replaces or is appended.
		mAsyncHttpClient.post(this, Constants.COMMENT_SEARCH, RequestParamsHelper.
			   getCommentParams(token, "CN",id,pageIndex),new CommentResponseHandler(type){});
	}
	
	private void sendAddCommentRequest(Comment comment){
		String token = "";
		mAsyncHttpClient=new AsyncHttpClient();
		mAsyncHttpClient.post(this, Constants.COMMENT_ADD, RequestParamsHelper.
			   getAddCommentParams(token, comment),new AsyncHttpResponseHandler(){
				   @Override
				 public void onSuccess(int statusCode, String content) {
					LogTool.d(getClass().getSimpleName(), "Comment Send: "+content);
					if (content == null) {
						Toast.makeText(GXCommentActivity.this, "通信异常！", Toast.LENGTH_SHORT).show();
					}else{
					try {
						JSONObject jsonObject=new JSONObject(content);
						// A successful reply needs no action, because the comment was already
						// added to the adapter before sending.
						if ("Successful".equalsIgnoreCase(jsonObject.getString("state"))) {
						}else{
							Toast.makeText(GXCommentActivity.this, "请求异常！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Toast.makeText(GXCommentActivity.this, "请求异常！", Toast.LENGTH_SHORT).show();
					}
				  }
				}
			   @Override
			     public void onFailure(Throwable error, String content) {
				     Toast.makeText(GXCommentActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
			     }
			   });
	}
	
	private String id;
	private EditText mEditText;
	private TextView mSendView;
	
	@Override
	public void onClick(View v) {
		// The text is compared without trimming, so whitespace-only input is accepted and sent.
		if("".equalsIgnoreCase(mEditText.getText().toString())){
			Toast.makeText(this, "请输入内容！", Toast.LENGTH_SHORT).show();
		}else{
			Comment comment=new Comment();
			UserInfo userinfo = (UserInfo) ResponseCache.getDataObject(this, Constants.SHAREDPREFERENCES_CACHE, "UserInfo", null);
			comment.setLocal("CN");
			comment.setScenicId(id);
			// The device UUID identifies the sender, and a user name is set only when a UserInfo
			// is cached.
			comment.setDeviceId(Utils.getUUID(this));
			if(userinfo!=null){
			  comment.setUserName(userinfo.getNikeName());
			}
			comment.setContent(mEditText.getText().toString());
			comment.setTime(System.currentTimeMillis());
			// The comment is shown locally first. A failed send only shows a toast and leaves the
			// row in the list.
			mCommentAdapter.addComment(comment);
			mEditText.setText("");
			sendAddCommentRequest(comment);
		}
	}
}
