/*
 * Builds a tabbed list screen whose tabs come from the category list in the cached LoadConfig
 * response. onCreateEqually sets up the FragmentTabHost, then adds one GXSurroundSubTabFragment
 * tab per category, passing that category's code under the "Category" key, with labels made by
 * getTabItemView. The current tab tag is saved in onSaveInstanceState and selected again once the
 * tabs are rebuilt, so a recreated screen returns to the same tab.
 */
package com.melbevan;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.melbevan.communications.ResponseCache;
import com.melbevan.constant.Constants;
import com.melbevan.exception.BaseException;
import com.melbevan.fragments.GXSurroundSubTabFragment;
import com.melbevan.model.Category;
import com.melbevan.model.LoadConfig;

import java.util.ArrayList;

public class GXSurroundListActivity extends GXBaseActivity {

	private FragmentTabHost mTabHost;
	
	@Override
	protected void onCreateEqually(Bundle savedInstanceState) throws BaseException {
		super.onCreateEqually(savedInstanceState);
		
		invisbleRightTitle();
		setCustomTitle(R.string.map_surround_title_txt);
		setCustomContentView(R.layout.fragment_tabs);
		
		// setup must run before any addTab call; each tab's fragment is shown in the
		// realtabcontent container.
		mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);  
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);  
  
        // Package classification of relevant data
        LoadConfig configData = (LoadConfig)ResponseCache.getDataObject(this, Constants.SHAREDPREFERENCES_CACHE, "LoadConfig", null);
        // With no cached config no tabs are added, and the saved tab tag restored below has
        // nothing to match.
        if (configData != null) {
        	ArrayList<Category> categoryList = configData.getData().getCategory();
        	int count = categoryList.size();
        	for (int index = 0; index < count; index++) {
        		Category category = categoryList.get(index);
        		Bundle b = new Bundle();
    	        b.putString("Category", category.getCode());
    	        View view = getTabItemView(category.getName());
    	        // Tags are 1-based: the category at index 2 gets tag "Category3". These tags are
    	        // what onSaveInstanceState stores.
    	        TabHost.TabSpec tabSpec = mTabHost.newTabSpec("Category" + (index + 1)).setIndicator(view); 
    	        mTabHost.addTab(tabSpec, GXSurroundSubTabFragment.class, b);
    	        // getChildAt(index) lines up with the loop index because each addTab appends
    	        // exactly one indicator to the tab widget.
    	        mTabHost.getTabWidget().getChildAt(index).setBackgroundResource(R.drawable.fragment_tab_selector);
        	}
        }
        
        // Runs after the loop because setCurrentTabByTag can only match a tag that has already
        // been added.
        if (savedInstanceState != null) {
        	mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); 
        }
        
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tab", mTabHost.getCurrentTabTag());  
	}
	
	@Override
	protected void onLeftTitleClick() {
		super.onLeftTitleClick();
		
		finish();
		overridePendingTransition(0, R.anim.anim_activity_finish);
	}
	
	private View getTabItemView(String title) {
        // The selector gives the label a different colour for each tab state, such as selected and
        // not selected.
        ColorStateList csl = getBaseContext().getResources().getColorStateList(R.color.fragment_tab_text_selector);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText(title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        if (csl != null) {
        	textView.setTextColor(csl);
        }
        
        return textView;
	}
}
