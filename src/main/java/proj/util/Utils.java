package proj.util;

import android.graphics.Bitmap;

public class Utils {

	public static Bitmap resizeImage(Bitmap bitmap, float scale) {
		return resizeImage(bitmap, scale, scale);
	}

	/**
	 * Scaled copy; each side keeps at least 1 px. A null bitmap gives null.
	 */
	public static Bitmap resizeImage(Bitmap bitmap, float sx, float sy) {
		if (bitmap == null) return null;
		int w = Math.max(1, Math.round(bitmap.getWidth() * sx));
		int h = Math.max(1, Math.round(bitmap.getHeight() * sy));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
