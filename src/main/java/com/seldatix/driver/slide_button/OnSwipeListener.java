package com.seldatix.driver.slide_button;

public interface OnSwipeListener {

    /** The button was swiped all the way to its end. */
    void onActive();
}
