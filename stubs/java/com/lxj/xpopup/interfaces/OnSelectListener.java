// Stand-in for XPopup (not served): popups drawn as a full-window overlay on the activity's decor
// view, with just the members that the app calls.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
