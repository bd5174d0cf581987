/*
 * Stand-in for the video editor library's (EpMedia-style, not served) image overlay: an image
 * drawn at x, y scaled to width x height over the whole video; animated images (gif) loop.
 */
package editor;

public class ImageOverlay {
    final String imagePath;
    final int x;
    final int y;
    final int width;
    final int height;
    final boolean animated;

    public ImageOverlay(String imagePath, int x, int y, int width, int height, boolean animated) {
        this.imagePath = imagePath;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.animated = animated;
    }
}
