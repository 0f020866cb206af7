// Stand-in for the map SDK's PopupClickListener: told of a click on a PopupOverlay's view.
package com.baidu.mapapi.map;

public interface PopupClickListener {
	void onClickedPopup(int index);
}
