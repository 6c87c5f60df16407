// Stand-in for the baoyz swipe-menu list's per-row switch (a UI library not served here): an
// adapter of a SwipeMenuListView that implements it decides which rows may be swiped open.
package com.baoyz.swipemenulistview;

public interface SwipeEnableAdapter {

    boolean getSwipEnableByPosition(int position);
}
