/*
 * Named colour values in 0xRRGGBB form, here only black.
 */
package proj.util;

/**
 * 颜色常量 (0xRRGGBB).
 */
public class XColor {

	public static final int black = 0x000000;
}
