package proj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import proj.host.Host;
import proj.syjt.AndroidGLView;
import proj.syjt.GameActivity;

/** The game screen with the engine stand-in, and the engine's side of the calls. */
public final class GameScreen
{
	private GameScreen()
	{
	}

	public static ActivityController<GameActivity> start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		proj.util.Resources.setAssetManager(app.getAssets());
		Host.installEngine(app);
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		Host.surfaces(game.get().getWindow().getDecorView());
		return game;
	}

	/** AndroidGLView.nativeCallback as the engine calls it, then the main looper's work. */
	public static void callback(int type, String... info) throws Exception
	{
		Method method = AndroidGLView.class.getDeclaredMethod("nativeCallback", int.class, String[].class);
		method.setAccessible(true);
		method.invoke(GameActivity.getInstance().view, type, info);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A KK message (callback 10010) with its JSON written with ' for ". */
	public static void kk(String event, String json) throws Exception
	{
		callback(10010, event, json.replace('\'', '"'));
	}

	public interface Action
	{
		void run() throws Exception;
	}

	/** How many times the app ends itself (System.exit) during action. */
	public static int exits(Action action) throws Exception
	{
		ExitTrap.install();
		try
		{
			action.run();
		}
		catch (SecurityException e)
		{
		}
		finally
		{
			System.setSecurityManager(null);
		}
		return ExitTrap.exits;
	}

	/** The engine's lines since mark once they hold text, or after 10 s. */
	public static String waitEngine(int mark, String text) throws Exception
	{
		Host.waitFor(() -> {
			try
			{
				return since(mark).contains(text);
			}
			catch (Exception e)
			{
				return false;
			}
		}, 10000);
		return since(mark);
	}

	public static int mark() throws Exception
	{
		return Host.engineLines().size();
	}

	/** The engine's lines since mark, with \" read back as ". */
	public static String since(int mark) throws Exception
	{
		List<String> lines = Host.engineLines();
		return String.join("\n", lines.subList(mark, lines.size())).replace("\\\"", "\"");
	}
}
