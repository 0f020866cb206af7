/*
 * Detail screen for a POISearchItem passed in the "SceneryDetail" intent extra. It shows the
 * item's images in a pager with a circle indicator, a set of captioned text fields, and the item
 * name as the title. When the extra is missing, initUI returns early, the views stay unfilled and
 * the title is left unchanged.
 */
package com.melbevan;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbevan.adapter.ImagePagerAdapter;
import com.melbevan.component.CirclePageIndicator;
import com.melbevan.exception.BaseException;
import com.melbevan.model.POISearchItem;

import java.util.ArrayList;

public class GXSurroundDetailActivity extends GXBaseActivity {
	
	private POISearchItem detailItem;
	
	private ViewPager mImageViewPager;
	private CirclePageIndicator mCirclePageIndicator;
	private ImagePagerAdapter mPagerAdapter;
	private TextView mPriceTextView;
	private TextView addressTextView;
	private TextView mPhoneTextView;
	private TextView mIntroduceTextView;
	private TextView mTimeTextView;
	private TextView mTrafficTextView;
	

	@Override
	protected void onCreateEqually(Bundle savedInstanceState)
			throws BaseException {
		super.onCreateEqually(savedInstanceState);
		invisbleRightTitle();
		setCustomContentView(R.layout.ui_surround_detail);
		// getData must run before initUI, which reads detailItem.
		getData();
		initUI();
		if(detailItem != null)
			setCustomTitle(detailItem.getName());
	}
	
	@Override
	protected void onLeftTitleClick() {
		// Finishes with the custom exit animation after the base handling.
		super.onLeftTitleClick();
		finish();
		overridePendingTransition(0, R.anim.anim_activity_finish);
	}
	
	private void getData() {
		detailItem = (POISearchItem) getIntent().getSerializableExtra("SceneryDetail");
	}
	
	private void initUI() {
		if(detailItem == null)
			return;
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.surround_detail_pager_include);
		mImageViewPager = (ViewPager) linearLayout.findViewById(R.id.home_imagepager);
		mCirclePageIndicator = (CirclePageIndicator) linearLayout
				.findViewById(R.id.home_indicator);
		ArrayList<String> imgStrings = new ArrayList<String>();
		// Each string from getBitmaps is copied into a list and passed to the adapter's
		// setImagesUrl.
		String[] bitmaps = detailItem.getBitmaps();
		for (String string : bitmaps) {
			imgStrings.add(string);
		}
		initImageViewPager(imgStrings);
		
		mPriceTextView = (TextView) findViewById(R.id.surround_detail_price);
		addressTextView = (TextView) findViewById(R.id.surround_detail_address);
		mPhoneTextView = (TextView) findViewById(R.id.surround_detail_phone);
		mIntroduceTextView = (TextView) findViewById(R.id.surround_detail_description);
		mTimeTextView = (TextView) findViewById(R.id.surround_detail_time);
		mTrafficTextView = (TextView) findViewById(R.id.surround_detail_traffic);
		// Each field is prefixed with a fixed caption; string concatenation turns a null getter
		// result into the text "null".
		mPriceTextView.setText("参考价格: " + detailItem.getReferPrice());
		addressTextView.setText("地址: " + detailItem.getAddress());
		mPhoneTextView.setText("电话: " + detailItem.getPhone());
		mIntroduceTextView.setText("商户介绍: " + detailItem.getIntroduce());
		mTimeTextView.setText("营业时间: " + detailItem.getBusiTime());
		mTrafficTextView.setText("交通: " + detailItem.getTraffic());
	}
	
	/**
	 * The adapter is attached before the URLs are set, and the indicator is bound last, once the
	 * pager has its adapter.
	 */
	private void initImageViewPager(ArrayList<String> mImageUrls) {
		if (mImageUrls != null) {
			mPagerAdapter = new ImagePagerAdapter(this);
			mImageViewPager.setAdapter(mPagerAdapter);
			mPagerAdapter.setImagesUrl(mImageUrls);
			mCirclePageIndicator.setViewPager(mImageViewPager);
		}
	}

}
