// Stand-in for com.marvhong.videoeffect.GlVideoView. The real view renders the player's frames
// through a GL filter; this plain stand-in is a TextureView that hands its SurfaceTexture to the
// listener (obfuscated `b(listener)`) and keeps the chosen filter. The filter is applied to the
// exported file by VideoComposer, not to the preview.
package com.marvhong.videoeffect;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

public class GlVideoView extends TextureView {

    private OnSurfaceReadyListener listener;
    private SurfaceTexture surfaceTexture;
    private FilterType filter = FilterType.NONE;

    public GlVideoView(Context context) {
        this(context, null);
    }

    public GlVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                deliver(texture);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A TextureView gets its texture only in a hardware-accelerated window; elsewhere the
        // player decodes into a detached texture so that playback still runs.
        if (!isHardwareAccelerated() && surfaceTexture == null) deliver(new SurfaceTexture(false));
    }

    public void setOnSurfaceReadyListener(OnSurfaceReadyListener listener) {
        this.listener = listener;
        if (surfaceTexture != null) listener.onSurfaceTextureReady(surfaceTexture);
    }

    public void setFilter(FilterType filter) {
        this.filter = filter;
    }

    public FilterType getFilter() {
        return filter;
    }

    private void deliver(SurfaceTexture texture) {
        surfaceTexture = texture;
        if (listener != null) listener.onSurfaceTextureReady(texture);
    }
}
