// Stand-in for com.marvhong.videoeffect.GlVideoView. The real view owns a SurfaceTexture, hands it
// to the listener for the player to decode into, and renders its frames through a GL filter. This
// plain stand-in is a TextureView showing its own SurfaceTexture as it is; the chosen filter shows
// only in the exported file, which VideoComposer makes.
package com.marvhong.videoeffect;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

public class GlVideoView extends TextureView {

    private OnSurfaceReadyListener listener;
    private SurfaceTexture surfaceTexture;

    public GlVideoView(Context context) {
        this(context, null);
    }

    public GlVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (surfaceTexture != null) return;
        surfaceTexture = new SurfaceTexture(false);
        setSurfaceTexture(surfaceTexture);
        if (listener != null) listener.onSurfaceTextureReady(surfaceTexture);
    }

    public void setOnSurfaceReadyListener(OnSurfaceReadyListener listener) {
        this.listener = listener;
        if (surfaceTexture != null) listener.onSurfaceTextureReady(surfaceTexture);
    }

    public void setFilter(FilterType filter) {
    }
}
