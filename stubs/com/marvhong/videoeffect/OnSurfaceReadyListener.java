// Stand-in for com.marvhong.videoeffect's surface callback: told when GlVideoView has
// a SurfaceTexture the player can decode into.
package com.marvhong.videoeffect;

import android.graphics.SurfaceTexture;

public interface OnSurfaceReadyListener {
    void onSurfaceTextureReady(SurfaceTexture surfaceTexture);
}
