package proj.unions.general;

import proj.syjt.GameActivity;
import proj.unions.kakao.KK;

public class NoticeGame
{
	/**
	 * Builds "messageName##data##temp" and passes it with code KK.MSG_NOTICE_USER_DEFINED. Nothing
	 * is sent while no GameActivity instance exists.
	 */
	public static void sendMsgToGame(String messageName, String data)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(messageName).append("##").append(data)
				.append("##").append("temp");
		if (GameActivity.getInstance() != null)
			GameActivity.getInstance().view.nativeOnUI(KK.MSG_NOTICE_USER_DEFINED,
					new String[] { sb.toString() });

	}
}
