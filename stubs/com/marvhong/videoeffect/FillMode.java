// Stand-in for com.marvhong.videoeffect's fill mode: how VideoComposer fits the picture into
// the output frame. Only the mode the callers use.
package com.marvhong.videoeffect;

public enum FillMode {
    /** The whole picture is kept at its own aspect ratio (same size in, same size out). */
    PRESERVE_ASPECT_FIT
}
