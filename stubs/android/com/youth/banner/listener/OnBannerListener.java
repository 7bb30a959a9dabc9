// Stand-in for the banner library, 1.x API (not served by any registry): click on a banner page.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
