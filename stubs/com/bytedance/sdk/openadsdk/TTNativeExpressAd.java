// Stand-in for Pangle's express (banner) ad (com.bytedance.sdk.openadsdk.TTNativeExpressAd, not
// served). The stand-in SDK never fills, so no instance is ever handed out.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTNativeExpressAd {

    View getExpressAdView();
}
