package proj.util;

import android.graphics.Canvas;

/**
 * J2ME-like drawing API. Colours are 0xRRGGBB; an anchor of 1 centres horizontally (anything
 * else is left/top); transform 2 mirrors horizontally, 0 leaves the region as it is.
 */
public abstract class Graphics {

	public static final int HCENTER = 1;
	public static final int TRANS_MIRROR = 2;

	public abstract void setClip(int x, int y, int width, int height);

	/**
	 * Fills the rectangle with black; the current colour is kept.
	 */
	public abstract void clearScreen(int x, int y, int width, int height);

	public abstract void setColor(int rgb);

	public abstract void setFont(Font font);

	public abstract void setFont(int size);

	/**
	 * y is the baseline of the text.
	 */
	public abstract void drawString(String str, int x, int y, int anchor);

	public abstract void fillRect(int x, int y, int width, int height);

	/**
	 * Draws with its top-left corner at x, y. A null image draws nothing.
	 */
	public abstract void drawImage(Image img, int x, int y);

	/**
	 * Draws the width x height region at srcX, srcY of img at x, y.
	 */
	public abstract void drawRegion(Image img, int srcX, int srcY, int width, int height,
			int transform, int x, int y, int anchor);

	/**
	 * Puts the drawn frame on the surface's canvas at 0, 0.
	 */
	public abstract void update(Canvas canvas);
}
