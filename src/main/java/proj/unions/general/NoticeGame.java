package proj.unions.general;

import proj.syjt.GameActivity;

public class NoticeGame
{
	/**
	 * Builds "messageName##data2##temp" and passes it with code 10010. Nothing is sent while no
	 * GameActivity instance exists.
	 */
	public static void sendMsgToGame(String messageName, String data2)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(messageName).append("##").append(data2)
				.append("##").append("temp");
		if (GameActivity.getInstance() != null)
			GameActivity.getInstance().view.nativeOnUI(10010,
					new String[] { sb.toString() });

	}
}
