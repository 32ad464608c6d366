/*
 * Tests the start-up path from launch to the game screen. It covers OBB download, resuming and
 * reuse, resource and library updates, the dialogs for missing OBB data, and retry after a held
 * download or a broken zip. Each test starts with 1 GiB of storage, a published 1000-byte OBB,
 * login code 1000 and GameActivity's static instance cleared. start, dialog, retry, requests and
 * the other helpers come from UpdaterTest.
 */
package proj.entry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static proj.entry.UpdaterTest.app;
import static proj.entry.UpdaterTest.dialog;
import static proj.entry.UpdaterTest.requests;
import static proj.entry.UpdaterTest.retry;
import static proj.entry.UpdaterTest.start;
import static proj.entry.UpdaterTest.started;
import static proj.entry.UpdaterTest.waitFor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talnora.os.entrance.EfunPlatform;

import proj.host.Host;
import proj.net.NetworkMonitor;
import proj.obbmanage.OBBManage;
import proj.syjt.GameActivity;
import proj.unions.third.ThirdLoginActivity;
import proj.util.I18n;

@RunWith(RobolectricTestRunner.class)
public class ObbAndResourcesTest
{
	@Before
	public void setUp() throws Exception
	{
		Host.giveStorage(1L << 30);
		Host.publishObb("1", 1000);
		EfunPlatform.setLoginCode("1000");
		// Clearing here as well as after each test means no earlier instance is present when a
		// test begins.
		forgetGame();
	}

	@After
	public void forgetGame() throws Exception
	{
		Field game = GameActivity.class.getDeclaredField("mActivity");
		game.setAccessible(true);
		// A null target sets the static field.
		game.set(null, null);
	}

	private static Intent startToLogin()
	{
		start();
		return started(ThirdLoginActivity.class);
	}

	private static File library()
	{
		return new File(app().getDir("library", Context.MODE_PRIVATE), "libgame.so");
	}

	private static String readme() throws IOException
	{
		return new String(Files.readAllBytes(new File(app().getGamePath(), "res/readme.txt").toPath()));
	}

	/** A second server on a free port of this machine, answering every path with the handler. */
	private static HttpServer serve(HttpHandler handler) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A thread per request keeps a handler that blocks, as the slow server below does, from
		// stalling other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", handler);
		server.start();
		return server;
	}

	private static String url(HttpServer server, String path)
	{
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/" + path;
	}

	/** The sign-in screen opens the game screen, whose engine starts. */
	private static void enterGame(Intent login) throws Exception
	{
		Robolectric.buildActivity(ThirdLoginActivity.class, login).setup();
		Intent game = started(GameActivity.class);
		int lines = Host.engineLines().size();
		GameActivity activity = Robolectric.buildActivity(GameActivity.class, game).setup().get();
		Host.surfaces(activity.getWindow().getDecorView());
		// More engine lines than before show that the engine started.
		assertTrue(Host.engineLines().size() > lines);
	}

	@Test
	public void obbIsDownloadedThenCompletedWithRangeThenKept() throws Exception
	{
		// A 30000-byte OBB replaces the 1000-byte one from setUp.
		byte[] obb = Host.publishObb("1", 30000);
		Host.publishUpdate(0, 0, 0, 0);
		startToLogin();
		File file = new File(OBBManage.getInstance().getOBBFileAbsolutePath());
		assertArrayEquals(obb, Files.readAllBytes(file.toPath()));
		try (RandomAccessFile half = new RandomAccessFile(file, "rw"))
		{
			// Cutting the file to 10000 bytes leaves a partial OBB that the next start must
			// complete.
			half.setLength(10000);
		}
		startToLogin();
		// The completion asks only for the bytes from 10000 onward.
		assertEquals("bytes=10000-30000", Host.server().lastRange("/update/main.obb"));
		assertArrayEquals(obb, Files.readAllBytes(file.toPath()));
		int downloads = requests("/update/main.obb");
		startToLogin();
		// A complete file is kept, so the third start makes no request.
		assertEquals(downloads, requests("/update/main.obb"));
		// A server that ignores the range answers with the whole file.
		try (RandomAccessFile half = new RandomAccessFile(file, "rw"))
		{
			half.setLength(10000);
		}
		HttpServer whole = serve(exchange -> {
			exchange.sendResponseHeaders(200, obb.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(obb);
			}
		});
		File info = Host.file("update/obbInfo.txt");
		// obbInfo.txt is pointed at the server that ignores the range; the file must still end up
		// equal to the OBB, not longer.
		Files.writeString(info.toPath(), Files.readString(info.toPath()).replace(Host.URL + "update/main.obb", url(whole, "main.obb")));
		startToLogin();
		whole.stop(0);
		assertArrayEquals(obb, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void newerResourcesAreInstalledThenLoginEntersGameWithEngine() throws Exception
	{
		// The asserts and the requested resource_2.zip and library_3.zip show these as resource
		// version 2 and library version 3.
		Host.publishUpdate(0, 0, 2, 3);
		Intent login = startToLogin();
		assertEquals("resources 2", readme());
		assertTrue(library().isFile());
		assertEquals(2, ResourceVersionHelper.getInstance().getResourceVersion());
		enterGame(login);
	}

	@Test
	public void laterStartsFetchOnlyWhatIsNewerOrMissing() throws Exception
	{
		Host.publishUpdate(0, 0, 2, 3);
		startToLogin();
		int resources = requests("/update/resource_2.zip");
		int libraries = requests("/update/library_3.zip");
		startToLogin();
		assertEquals(resources, requests("/update/resource_2.zip"));
		assertEquals(libraries, requests("/update/library_3.zip"));
		// A deleted library counts as missing, and the next start fetches it again even though its
		// version is current.
		assertTrue(library().delete());
		startToLogin();
		assertTrue(library().isFile());
	}

	@Test
	public void missingObbInfoOrFileShowsItsDialog() throws Exception
	{
		Host.file("update/main.obb").delete();
		start();
		// No OBB on the server gives the network failure dialog, while no OBB info text gives a
		// message of its own.
		dialog(I18n.c("confirm_dialog_content_failed_network"));
		Host.file("update/obbInfo.txt").delete();
		start();
		dialog("An error occurred oob information!");
	}

	@Test
	public void retryDuringADownloadLetsTheRunningOneFinish() throws Exception
	{
		Host.publishUpdate(0, 0, 2, 3);
		byte[] zip = Files.readAllBytes(Host.file("update/resource_2.zip").toPath());
		CountDownLatch release = new CountDownLatch(1);
		AtomicInteger requests = new AtomicInteger();
		HttpServer slow = serve(exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders(200, zip.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				// Sends 10 bytes and flushes so that the download has started, then blocks until
				// the latch is released.
				out.write(zip, 0, 10);
				out.flush();
				release.await();
				out.write(zip, 10, zip.length - 10);
			}
			catch (InterruptedException e)
			{
				throw new IOException(e);
			}
		});
		File xml = Host.file("update/update.xml");
		Files.writeString(xml.toPath(), Files.readString(xml.toPath()).replace(Host.URL + "update/resource_2.zip",
				url(slow, "resource_2.zip")));
		start();
		waitFor("download", () -> requests.get() == 1);
		// Delivers a no-connectivity broadcast straight to NetworkMonitor while the download is
		// held.
		NetworkMonitor.getInstance().onReceive(app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		// Retrying from the dialog must not start a second download, since only one request is
		// asserted below.
		retry(dialog(-2));
		release.countDown();
		enterGame(started(ThirdLoginActivity.class));
		slow.stop(0);
		assertEquals(1, requests.get());
		assertEquals("resources 2", readme());
	}

	@Test
	public void retryAfterABrokenZipFetchesItAgain() throws Exception
	{
		Host.publishUpdate(0, 0, 0, 4);
		// Random bytes are not a zip, so unpacking fails and the dialog matched by dialog(92)
		// appears; publishing again restores a valid zip before the retry.
		Host.write("update/library_4.zip", Host.randomBytes(1000));
		start();
		AlertDialog broken = dialog(92);
		Host.publishUpdate(0, 0, 0, 4);
		retry(broken);
		enterGame(started(ThirdLoginActivity.class));
		assertTrue(library().isFile());
	}
}
