/*
 * Tests resource downloads driven by KK messages: one message sets a URL template, and the others
 * queue '#'-separated files to fetch into the game folder. The asserts show that a file served as
 * a same-named .zip is unpacked in its place and the zip is not kept. They also show that a file
 * already present is not fetched, and they check the queue's priority order and retry limit.
 */
package proj.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static proj.GameScreen.kk;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;
import proj.GameScreen;
import proj.core.GameApplication;
import proj.host.Host;

@RunWith(RobolectricTestRunner.class)
public class GameResDownloadTest
{
	private static void url(String url) throws Exception
	{
		kk("kakao_Set_Download_Url", "{'kakao_Param_Type':'kakao_Execute','kakao_MsgData':'" + url + "'}");
	}

	private static void queue(String event, String files) throws Exception
	{
		kk(event, "{'kakao_Param_Type':'kakao_Execute','kakao_MsgData':'" + files + "'}");
	}

	private static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void queuedFilesAreFetchedIntoTheGameFolder() throws Exception
	{
		String game = ((GameApplication) GameScreen.start().get().getApplication()).getGamePath();
		GameServer server = Host.server();
		Host.write("res/pkm/ui/p1.png", "p1".getBytes());
		Host.write("res/pkm/anim/solo.bt", "solo".getBytes());
		Host.zip("res/pkm/anim/hero.zip", "hero.pkm", "hero".getBytes());
		new File(game, "ui").mkdirs();
		Files.write(new File(game, "ui/p0.png").toPath(), "old".getBytes());
		// The request paths below, such as /res/pkm/ui/p0.png, show {0} filled with pkm and {1}
		// with the file path.
		url("http://127.0.0.1/res/{0}/{1}");
		queue("kakao_Download_Png_File", "ui/p0.png#ui/p1.png#anim/hero.pkm<->anim/solo.bt");
		assertTrue(Host.waitFor(() -> new File(game, "anim/solo.bt").isFile(), 10000));
		assertEquals("p1", read(new File(game, "ui/p1.png")));
		assertEquals("hero", read(new File(game, "anim/hero.pkm")));
		assertEquals("solo", read(new File(game, "anim/solo.bt")));
		assertFalse(new File(game, "anim/hero.zip").exists());
		// The old local p0.png stays, and the zero requests for it show it was never fetched.
		assertEquals("old", read(new File(game, "ui/p0.png")));
		assertEquals(0, server.requests("/res/pkm/ui/p0.png"));
	}

	@Test
	public void lowerVipPriorityGoesFirstAndThreeFailuresDropAnEntry() throws Exception
	{
		String game = ((GameApplication) GameScreen.start().get().getApplication()).getGamePath();
		GameServer server = Host.server();
		Host.zip("res/pkm/vip/w.zip", "v.pkm", "from w".getBytes());
		Host.zip("res/pkm/vip/v.zip", "v.pkm", "from v".getBytes());
		Host.write("res/pkm/next/after.bt", "after".getBytes());
		// This socket accepts the first request with backlog 1 and never replies, so the queue
		// stalls on miss/none.bt while the VIP entries and the real URL are added.
		ServerSocket hold = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		hold.setSoTimeout(10000);
		url("http://127.0.0.1:" + hold.getLocalPort() + "/{0}/{1}");
		queue("kakao_Download_Png_File", "miss/none.bt");
		Socket held = hold.accept();
		queue("kakao_Download_Png_File_For_VIP", "5#vip/v.pkm");
		queue("kakao_Download_Png_File_For_VIP", "1#vip/w.pkm");
		url("http://127.0.0.1/res/{0}/{1}");
		queue("kakao_Download_Png_File", "next/after.bt");
		// Closing both ends fails the held request.
		hold.close();
		held.close();
		assertTrue(Host.waitFor(() -> new File(game, "next/after.bt").isFile(), 10000));
		// w.pkm, with priority 1, ran before v.pkm, with priority 5; its zip already unpacked
		// v.pkm, so v.zip is never requested.
		assertEquals("from w", read(new File(game, "vip/v.pkm")));
		assertEquals(0, server.requests("/res/pkm/vip/v.zip"));
		// Two failed requests here plus the held one make three, after which the entry is dropped
		// and next/after.bt goes ahead.
		assertEquals(2, server.requests("/res/pkm/miss/none.bt"));
	}
}
