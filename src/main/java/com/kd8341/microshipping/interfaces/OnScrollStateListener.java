/*
 * Callbacks for scrolling up, scrolling down and reaching the bottom of a view.
 */
package com.kd8341.microshipping.interfaces;

public interface OnScrollStateListener {
    void onScrollUp();
    void onScrollDown();
    void onBottom();
}
