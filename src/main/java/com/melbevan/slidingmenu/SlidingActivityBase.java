/*
 * Declares what an activity must offer to host a sliding menu: content placed behind the main
 * view, access to the menu, and switching between content and menus.
 */
package com.melbevan.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {

    void setBehindContentView(int id);

    void setBehindContentView(View v);

    void setBehindContentView(View v, ViewGroup.LayoutParams params);

    SlidingMenu getSlidingMenu();

    void toggle();

    void showContent();

    void showMenu();

    void showSecondaryMenu();

    void setSlidingActionBarEnabled(boolean b);

}
