/*
 * Creates one OfficialThird on the first getInstance call and returns that same object on every
 * later call.
 */
package proj.unions;

import proj.unions.third.OfficialThird;

/**
 * 渠道管理: 返回当前渠道的实现
 */
public class ThirdMrg
{
	private static AbsThird mThird = null;

	public static AbsThird getInstance()
	{
		if (mThird == null)
		{
			mThird = new OfficialThird();
		}
		return mThird;
	}
}
