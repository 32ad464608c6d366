/*
 * Robolectric tests that drive the update screen, VerifyActivity, against the local test host from
 * Host. Each test sets up server files, free storage or network state, starts the activity, and
 * then polls for a dialog, a started intent or a server request count. The helpers wrap
 * Host.waitFor with a 20-second limit because the activity's checks and downloads finish later
 * than start() returns. dialog and started hand back the object that matched through a one-element
 * array, because a lambda can only assign into an effectively final local.
 */
package proj.entry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import proj.core.GameApplication;
import proj.host.Host;
import proj.syjt.ResUpdateView;
import proj.syjt.VerifyActivity;
import proj.util.I18n;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest
{
	@Before
	public void setUp() throws Exception
	{
		// Called before any test body runs; the tests later reach the same server again through
		// Host.server().
		Host.server();
		// 1L << 30 is 1 GiB, enough for the storage check to pass unless a test lowers it, as
		// failedChecksShowTheirDialogsAndRetryGoesOn does.
		Host.giveStorage(1L << 30);
	}

	static GameApplication app()
	{
		return (GameApplication) RuntimeEnvironment.getApplication();
	}

	static VerifyActivity start()
	{
		return Robolectric.buildActivity(VerifyActivity.class).setup().get();
	}

	static void waitFor(String what, BooleanSupplier condition)
	{
		// Fails with the given text as the message if the condition is still false after 20000 ms.
		assertTrue(what, Host.waitFor(condition, 20000));
	}

	static int requests(String path)
	{
		try
		{
			return Host.server().requests(path);
		}
		catch (IOException e)
		{
			// Turns the checked IOException into an error so this helper can be called inside
			// BooleanSupplier lambdas, which cannot throw checked exceptions.
			throw new AssertionError(e);
		}
	}

	static AlertDialog dialog(String message)
	{
		AlertDialog[] shown = new AlertDialog[1];
		// Re-reads the latest dialog on every poll. String.valueOf turns a null message into
		// "null", so the check fails instead of throwing.
		waitFor(message, () -> (shown[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && shown[0].isShowing()
				&& message.equals(String.valueOf(shadowOf(shown[0]).getMessage())));
		return shown[0];
	}

	static AlertDialog dialog(int code)
	{
		// For example, code 11 looks up the text under "confirm_dialog_content_11".
		return dialog(I18n.getText("confirm_dialog_content_" + code));
	}

	static void retry(AlertDialog dialog)
	{
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static Intent started(Class<?> activity)
	{
		Intent[] next = new Intent[1];
		// Passing null accepts any started activity. getNextStartedActivity consumes each intent
		// it returns, so intents polled here that don't match are dropped.
		waitFor("started " + activity, () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null
				&& (activity == null || next[0].getComponent() != null
						&& activity.getName().equals(next[0].getComponent().getClassName())));
		return next[0];
	}

	@Test
	public void failedChecksShowTheirDialogsAndRetryGoesOn() throws Exception
	{
		// With update.xml gone from the host, the run still stops at dialog 31 after the network
		// and storage checks have both passed.
		Host.file("update/update.xml").delete();
		ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes the first check fail with dialog 11.
		shadowOf(cm).setActiveNetworkInfo(null);
		// 1 << 20 is only 1 MiB, so the storage check that follows fails with dialog 21.
		Host.giveStorage(1 << 20);
		start();
		AlertDialog noNetwork = dialog(11);
		// The network must be restored before the retry, or the retry would show dialog 11 again.
		shadowOf(cm).setActiveNetworkInfo(network);
		retry(noNetwork);
		AlertDialog noSpace = dialog(21);
		Host.giveStorage(1L << 30);
		retry(noSpace);
		dialog(31);
	}

	@Test
	public void newerApkIsResumedIntoUpdateFolderAndInstalled() throws Exception
	{
		Host.publishUpdate(2, 40000, 0, 0);
		byte[] apk = Files.readAllBytes(Host.file("update/game_2.apk").toPath());
		File target = new File(app().getUpdatePath(), "game_2.apk");
		target.getParentFile().mkdirs();
		// Leaves the first 20000 bytes as a .tmp partial file. The updater must resume from that
		// point, which is why the host expects the range "bytes=20000-".
		Files.write(new File(target + ".tmp").toPath(), Arrays.copyOf(apk, 20000));
		// These progress fields are static, so they are reset here to make sure the asserted
		// values come from this run.
		ResUpdateView.loadBarCount = 0;
		ResUpdateView.updateBarString = "";
		start();
		Intent install = started(null);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(target), install.getData());
		assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
		assertEquals("bytes=20000-", Host.server().lastRange("/update/game_2.apk"));
		assertEquals(50, ResUpdateView.loadBarCount);
		// The 40000-byte file shows as 0.04MB for both the downloaded and the total size.
		assertTrue(ResUpdateView.updateBarString, ResUpdateView.updateBarString.startsWith("Downloading 0.04MB/0.04MB"));
	}

	@Test
	public void bundledAssetsAreCopiedOncePerApkVersionThenObbStepStarts() throws Exception
	{
		Host.publishUpdate(0, 0, 0, 0);
		// The test uses no OBB info file; the only signal it needs is the request for it, which
		// shows the OBB step was reached.
		Host.file("update/obbInfo.txt").delete();
		// This baseline is taken because earlier work may already have requested the path.
		int obbChecks = requests("/update/obbInfo.txt");
		start();
		waitFor("OBB step", () -> requests("/update/obbInfo.txt") > obbChecks);
		File version = new File(app().getGamePath(), "version.txt");
		byte[] bundled = app().getAssets().open("game/version.txt").readAllBytes();
		assertArrayEquals(bundled, Files.readAllBytes(version.toPath()));
		// Once version.txt is deleted, the second start must not write it back, which shows the
		// bundled copy is skipped after it has been done once for this APK.
		assertTrue(version.delete());
		start();
		waitFor("second OBB step", () -> requests("/update/obbInfo.txt") > obbChecks + 1);
		assertFalse(version.exists());
	}
}
