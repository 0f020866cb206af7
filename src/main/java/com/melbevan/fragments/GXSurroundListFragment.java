/*
 * Lists the nearby points of interest of one sub category, taken from the shared POIResult search
 * list, and opens the detail screen for a tapped item. The sub category code comes in through
 * newInstance's arguments and is read in onCreate. It filters the list once, when the view is
 * built. Pull refresh and load more are turned off.
 */
package com.melbevan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melbevan.GXSurroundDetailActivity;
import com.melbevan.R;
import com.melbevan.adapter.SurroundListAdapter;
import com.melbevan.component.XListView;
import com.melbevan.model.POIResult;
import com.melbevan.model.POISearchItem;
import com.melbevan.utilities.LogTool;

import java.util.ArrayList;

public class GXSurroundListFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	
	private SurroundListAdapter mListAdapter;
	private XListView mListView;
	private String mSubCategory;
	private View mView;
	/**
	 * Bundle key under which newInstance stores the sub category code.
	 */
	private static final String ARG_SUB_CATEGORY = "position";

	/**
	 * Instances should come from here, because onCreate reads the arguments Bundle and fails if
	 * none was set.
	 */
	public static GXSurroundListFragment newInstance(String subCategoryCode) {
	    GXSurroundListFragment f = new GXSurroundListFragment();
	    Bundle b = new Bundle();
	    b.putString(ARG_SUB_CATEGORY, subCategoryCode);

	    f.setArguments(b);

	    return f;
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSubCategory = getArguments().getString(ARG_SUB_CATEGORY);
		LogTool.v("TEST","finally bundle index: " + mSubCategory);
		
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.ui_surround_listcontent, null);
		mListView = (XListView) mView.findViewById(R.id.surround_content_listview);
		
		// The filtered list is built once per view, so search results that arrive later appear
		// only when the view is created again.
		mListAdapter = new SurroundListAdapter(getActivity(),getFinallyList()); //the arraylist passed should be the finally list
		mListView.setAdapter(mListAdapter);
		
		mListView.setDivider(null);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.setOnItemClickListener(this);
		
		return mView;
	}
	
	// Keeps only the search results that belong to this fragment's sub category
	private ArrayList<POISearchItem> getFinallyList(){
		ArrayList<POISearchItem> totalList = POIResult.getInstance().getPoiSearchList();
		ArrayList<POISearchItem> resultList = new ArrayList<POISearchItem>();
		if(totalList == null){
			return resultList;
		}else{
			// Each item's sub category code is compared with equals, so it must not be null.
			// Matching items keep the order of the search list.
			for (POISearchItem poiSearchItem : totalList) {
				if(poiSearchItem.getSubCategoryCode().equals(mSubCategory)){
					resultList.add(poiSearchItem);
				}
			}
			return resultList;
		}
	}

	@Override
	public void onDestroyView() {
		// Detaching the adapter lets the list view drop its items when the view is destroyed while
		// the fragment lives on.
		mListView.setAdapter(null);
		mListAdapter = null;
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
		LogTool.v("TEST", "onItemClick position: "+position+"  Count:"+parent.getAdapter().getCount());
		// The item is read through the parent's adapter at the clicked position and passed to the
		// detail screen under the "SceneryDetail" extra key.
		POISearchItem item = (POISearchItem) (parent.getAdapter().getItem(position));
		
		Intent intent = new Intent(getActivity(),GXSurroundDetailActivity.class);
		intent.putExtra("SceneryDetail", item);
		startActivity(intent);
		getActivity().overridePendingTransition(
				R.anim.anim_activity_out, R.anim.anim_activity_in);
	}
	
	

}
