/*
 * Draws every Graphics call into one Bitmap through a Canvas made over it, and update copies that
 * finished bitmap onto the canvas it is given. The paint keeps the colour and text size between
 * calls, while clearPaint stays black so that clearing never changes the current colour.
 */
package proj.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Graphics drawing into the bitmap it is given, through a Canvas over it.
 */
public class GraphicsAndroid2D extends Graphics {

	private final Bitmap bitmap;
	private final Canvas canvas;
	private final Paint paint = new Paint();
	private final Paint clearPaint = new Paint();
	private final int baseSave;

	public GraphicsAndroid2D(Bitmap bitmap) {
		this.bitmap = bitmap;
		canvas = new Canvas(bitmap);
		// The save count at creation, which setClip returns to before each new clip.
		baseSave = canvas.getSaveCount();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		clearPaint.setColor(Color.BLACK);
	}

	@Override
	public void setClip(int x, int y, int width, int height) {
		// The new clip replaces the old one rather than narrowing it.
		canvas.restoreToCount(baseSave);
		// Saving before clipRect lets the next setClip undo this clip with restoreToCount.
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
	}

	@Override
	public void clearScreen(int x, int y, int width, int height) {
		canvas.drawRect(x, y, x + width, y + height, clearPaint);
	}

	@Override
	public void setColor(int rgb) {
		// Alpha is forced to opaque, so 0x00FF00 becomes 0xFF00FF00.
		paint.setColor(0xFF000000 | rgb);
	}

	@Override
	public void setFont(Font font) {
		paint.setTextSize(font.getSize());
	}

	@Override
	public void setFont(int size) {
		paint.setTextSize(size);
	}

	@Override
	public void drawString(String str, int x, int y, int anchor) {
		paint.setTextAlign(anchor == HCENTER ? Paint.Align.CENTER : Paint.Align.LEFT);
		canvas.drawText(str, x, y, paint);
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	@Override
	public void drawImage(Image img, int x, int y) {
		if (img == null) return;
		canvas.drawBitmap(img.getBitmap(), x, y, null);
	}

	@Override
	public void drawRegion(Image img, int srcX, int srcY, int width, int height,
			int transform, int x, int y, int anchor) {
		if (img == null) return;
		// Centring moves the left edge by half the width: width 40 at x 100 draws from 80 to 120.
		if (anchor == HCENTER) x -= width / 2;
		Rect src = new Rect(srcX, srcY, srcX + width, srcY + height);
		Rect dst = new Rect(x, y, x + width, y + height);
		canvas.save();
		// A -1 x scale around the destination centre mirrors the region in place; the save and
		// restore around it keep the flip off later draws.
		if (transform == TRANS_MIRROR) canvas.scale(-1, 1, x + width / 2f, y + height / 2f);
		canvas.drawBitmap(img.getBitmap(), src, dst, null);
		canvas.restore();
	}

	@Override
	public void update(Canvas c) {
		c.drawBitmap(bitmap, 0, 0, null);
	}
}
