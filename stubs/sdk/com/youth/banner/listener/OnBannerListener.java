package com.youth.banner.listener;

/**
 * Stand-in for the banner library's OnBannerListener (com.youth.banner 1.4.x), under the method
 * name the code implements: called with the 0-based position of the tapped image.
 */
public interface OnBannerListener {

    void onBannerItemClick(int position);
}
