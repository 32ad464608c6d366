package proj.unions.general;

import android.content.Context;
import android.graphics.Bitmap;

public class GameView {

	/**
	 * Scaled copy of bitmap at width x height (at least 1 px each).
	 */
	public static Bitmap getNewBitmap(Context context, Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
	}
}
