package proj.util;

/**
 * 字体: only a text size in pixels.
 */
public class Font {

	private static final Font defaultFont = new Font(18);

	private final int size;

	private Font(int size) {
		this.size = size;
	}

	public static Font getDefaultFont() {
		return defaultFont;
	}

	public int getSize() {
		return size;
	}
}
