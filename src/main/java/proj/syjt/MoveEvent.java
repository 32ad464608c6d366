/*
 * Holds one multi-touch move as parallel arrays of pointer ids and x, y positions, with slots 0 to
 * count-1 in use; set copies another event into this object's own arrays.
 */
package proj.syjt;

/**
 * 多点触摸的一次移动: 各触点的id和坐标
 */
public class MoveEvent {
	public static final int MAX_TOUCHPOINTS = 10;

	public int count;
	public int[] ids = new int[MAX_TOUCHPOINTS];
	public float[] xs = new float[MAX_TOUCHPOINTS];
	public float[] ys = new float[MAX_TOUCHPOINTS];

	public void set(MoveEvent other) {
		count = other.count;
		// All ten slots are copied whatever count is, so values past count come along too.
		System.arraycopy(other.ids, 0, ids, 0, MAX_TOUCHPOINTS);
		System.arraycopy(other.xs, 0, xs, 0, MAX_TOUCHPOINTS);
		System.arraycopy(other.ys, 0, ys, 0, MAX_TOUCHPOINTS);
	}
}
