package proj.util;

import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片: a bitmap drawn through Graphics.
 */
public class Image {

	private Bitmap bitmap;

	public Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Loads an asset; a leading '/' is dropped, so "/bg.png" opens "bg.png". A missing or
	 * undecodable asset returns null.
	 */
	public static Image createImage(String path) {
		String name = path.startsWith("/") ? path.substring(1) : path;
		Bitmap bmp = null;
		try {
			InputStream is = Resources.getAssetManager().open(name);
			try {
				bmp = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmp == null ? null : new Image(bmp);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
