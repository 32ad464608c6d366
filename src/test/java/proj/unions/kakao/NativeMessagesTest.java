/*
 * Robolectric tests of the kakao message bridge between the engine and Java. kk sends a named
 * message with a JSON-like body, written here with single quotes, and answers come back as
 * nativeOnUI(10010, ...) lines that mark/since collect. Further tests cover KakaoDataCenter's
 * record of game-process nodes, KK's download and check of net pictures, which report through
 * handler messages, and KK.copyFile.
 */
package proj.unions.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static proj.GameScreen.callback;
import static proj.GameScreen.kk;
import static proj.GameScreen.mark;
import static proj.GameScreen.since;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talnora.os.entrance.EfunPlatform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import proj.GameScreen;
import proj.host.Host;
import proj.syjt.GameActivity;
import proj.unions.Updater;
import proj.unions.third.ThirdConstDefine;
import proj.unions.third.ThirdLoginActivity;

@RunWith(RobolectricTestRunner.class)
public class NativeMessagesTest
{
	private static final String REQUEST = "{'kakao_Param_Type':'kakao_RequestData'}";

	@Test
	public void requestsAreAnsweredToTheEngineAndMalformedOnesSwallowed() throws Exception
	{
		// Login code "1000" lets the third-party login succeed, which the updater double sees as
		// code 103.
		EfunPlatform.setLoginCode("1000");
		Updater updater = Updater.start();
		Robolectric.buildActivity(ThirdLoginActivity.class).setup();
		assertTrue(updater.got(103));
		// The user id is the part of nameP before the first '#'.
		String userId = GameActivity.nameP.split("#")[0];
		GameScreen.start();
		int mark = mark();
		kk("kakao_MyAccountInfo", REQUEST);
		kk("kakao_Request_IP_Port", REQUEST);
		// Each answer is one string of the form name##json##temp. The account answer carries the
		// user id as kakao_Data_kkId, and the IP request is answered under the name
		// kakao_Set_IP_Port.
		assertEquals("engine: nativeOnUI(10010, [\"kakao_MyAccountInfo##{\"kakao_Param_Type\":\"kakao_MsgData\","
				+ "\"kakao_Data_kkId\":\"" + userId + "\",\"kakao_Data_GameVersion\":\"1.0\",\"kakao_Data_GameUnionName\":\"\"}##temp\"])\n"
				+ "engine: nativeOnUI(10010, [\"kakao_Set_IP_Port##{\"kakao_Param_Type\":\"kakao_MsgData\","
				+ "\"kakao_Data_IP\":\"127.0.0.1\",\"kakao_Data_Port\":30005}##temp\"])", since(mark));
		mark = mark();
		// None of these three calls is answered: a three-argument callback, a callback with only a
		// name, and a body that is not valid JSON. Nothing reaches the engine for any of them.
		callback(10010, "kakao_MyAccountInfo", REQUEST.replace('\'', '"'), "");
		callback(10010, "kakao_MyAccountInfo");
		kk("kakao_MyAccountInfo", "{bad");
		assertEquals("", since(mark));
	}

	private static void node(int node) throws Exception
	{
		kk("kakao_RecordGameProcess", "{'kakao_Param_Type':'kakao_Execute','kakao_MsgData':'" + node + "'}");
	}

	@Test
	public void firstPlayGameNodeCreatesTheFloatViewWithTheRole() throws Exception
	{
		GameScreen.start();
		KakaoDataCenter.clearGameProcessNodes();
		// The role data has to be sent before node 4, because the float view is created with this
		// role name.
		kk("kakao_Third_Need_Info", "{'kakao_Param_Type':'kakao_Execute','kakao_Third_Data_Server_ID':'s1',"
				+ "'kakao_Third_Data_Server_Name':'S','kakao_Third_Data_Role_ID':'r1','kakao_Third_Data_Role_Name':'Hero',"
				+ "'kakao_Third_Data_Role_LV':'9','kakao_Third_Data_Role_VIP_LV':'1','kakao_Third_Data_Role_Guilds':'g',"
				+ "'kakao_Third_Data_Role_GameMoney':'5','kakao_Third_Data_Role_GeneralMoney':'6','kakao_Third_Data_Extra_Info':'x'}");
		// The first node 4 creates the float view as "Hero". A second node 4 creates nothing, so
		// the cleared role stays null. Node 1 removes the view, and node 4 after that creates it
		// again.
		node(4);
		assertEquals("created", EfunPlatform.floatViewState);
		assertEquals("Hero", EfunPlatform.floatViewRole);
		EfunPlatform.floatViewRole = null;
		node(4);
		assertNull(EfunPlatform.floatViewRole);
		node(1);
		assertEquals("removed", EfunPlatform.floatViewState);
		node(4);
		assertEquals("Hero", EfunPlatform.floatViewRole);
	}

	@Test
	public void processNodesCountAndRank() throws Exception
	{
		// Trace: after recording 1, 3, 3, node 3 has a count of 2 and the current node is 3.
		// Recording 2 and then 4 makes each of them current. Recording 1 again leaves a record of
		// size 1, with a count of 0 for node 4 and 1 as the current node.
		KakaoDataCenter.clearGameProcessNodes();
		KakaoDataCenter.recordGameProcessNodes(1);
		KakaoDataCenter.recordGameProcessNodes(3);
		KakaoDataCenter.recordGameProcessNodes(3);
		assertEquals(2, KakaoDataCenter.getNumOnGameProcessNodes(3));
		assertEquals(3, KakaoDataCenter.getCurGameProcessNode());
		KakaoDataCenter.recordGameProcessNodes(2);
		assertEquals(2, KakaoDataCenter.getCurGameProcessNode());
		KakaoDataCenter.recordGameProcessNodes(4);
		assertEquals(4, KakaoDataCenter.getCurGameProcessNode());
		KakaoDataCenter.recordGameProcessNodes(1);
		assertEquals(1, KakaoDataCenter.getGameProcessNodesSize());
		assertEquals(0, KakaoDataCenter.getNumOnGameProcessNodes(4));
		assertEquals(1, KakaoDataCenter.getCurGameProcessNode());
	}

	@Test
	public void netPictureIsStoredSmallAndAnnounced() throws Exception
	{
		// A 100x80 PNG is published on the host for the download.
		Bitmap picture = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		Host.write("pic/face.png", png.toByteArray());
		// The parent directory of the album path is created before KK writes into it.
		new File(ThirdConstDefine.albumPath).getParentFile().mkdirs();
		List<String> got = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				got.add(msg.what + " " + msg.arg1 + " " + msg.obj);
			}
		};
		// Each message has what 1001, arg1 set to the passed number and obj set to "id##path". The
		// check for none.png sends nothing, so only two messages arrive.
		KK.getInstance().writeNetPictureToSDCard(handler, "7", Host.URL + "pic/face.png", "2", "face.png");
		KK.getInstance().checkNetPictureAtSDCard(handler, "8", "3", "face.png");
		KK.getInstance().checkNetPictureAtSDCard(handler, "9", "3", "none.png");
		shadowOf(Looper.getMainLooper()).idle();
		String path = ThirdConstDefine.albumPath + "face.png";
		assertEquals(List.of("1001 2 7##" + path, "1001 3 8##" + path), got);
		byte[] stored = Files.readAllBytes(new File(path).toPath());
		picture = BitmapFactory.decodeByteArray(stored, 0, stored.length);
		// The 100x80 source is stored as 64x64.
		assertEquals(64, picture.getWidth());
		assertEquals(64, picture.getHeight());
	}

	@Test
	public void fileCopyTellsWhetherItCopied() throws Exception
	{
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File source = new File(dir, "source.txt");
		Files.writeString(source.toPath(), "data");
		File copy = new File(dir, "copy.txt");
		assertTrue(KK.copyFile(source, copy));
		assertEquals("data", Files.readString(copy.toPath()));
		// Copying into a directory that does not exist returns false; no exception escapes.
		assertFalse(KK.copyFile(source, new File(dir, "missing/copy.txt")));
	}
}
