// The start: hosts the app in Robolectric as Android would run it on a device (README, "Start"). It starts the
// game-server stand-in with an update, gives the device storage, launches the manifest's launcher activity and
// then each activity the app starts, gives surfaces their callbacks, prints which screen shows and saves a PNG of
// each under target/screens/. Not a test: only the `start` profile runs it.
package proj.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import proj.syjt.GameActivity;
import proj.unions.third.ShowPicture;

@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		int engineLines = Host.engineLines().size();
		Host.server();
		Host.publishUpdate(1, 0, 1, 1);
		Host.publishObb("1", 256 * 1024);
		Host.giveStorage(1L << 30);

		Activity activity = show(Robolectric.buildActivity(ShowPicture.class).setup().get());
		while (!(activity instanceof GameActivity))
		{
			Intent next = nextStarted(60000);
			if (next == null)
			{
				System.out.println("start: no further screen");
				break;
			}
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = show(Robolectric.buildActivity(screen, next).setup().get());
		}
		System.out.println("start: the engine stand-in printed:");
		Host.engineLines().stream().skip(engineLines).forEach(System.out::println);
	}

	private static Activity show(Activity activity) throws Exception
	{
		System.out.println("start: screen " + activity.getClass().getName());
		Host.waitFor(() -> false, 300);
		Host.surfaces(activity.getWindow().getDecorView());
		Host.waitFor(() -> false, 200);
		File png = Host.screenshot(activity, Paths.get("target", "screens", activity.getClass().getSimpleName() + ".png").toFile());
		System.out.println("start: saved " + png);
		return activity;
	}

	private static Intent nextStarted(long timeoutMs)
	{
		Intent[] next = new Intent[1];
		Host.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
				timeoutMs);
		return next[0];
	}
}
