// The Android host's part that Robolectric leaves to its caller, for the launcher and the tests: the game-server
// stand-in with its data folder, the device's storage space, surface callbacks, waiting for the app's work, and
// pictures of the screen. Not part of the app.
package proj.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.shadows.ShadowStatFs;

import gameserver.GameServer;
import proj.syjt.ResUpdateView;

public final class Host
{
	/** The addresses in config.properties and the hosts file name port 80. */
	public static final int PORT = 80;
	public static final String URL = "http://127.0.0.1/";

	private static GameServer server;
	private static File root;
	/** What the update screen's surface shows. */
	public static Bitmap screen;

	private Host()
	{
	}

	/** The game-server stand-in, started once, serving a fresh folder. */
	public static synchronized GameServer server() throws IOException
	{
		if (server == null)
		{
			root = Files.createTempDirectory("gameserver").toFile();
			server = new GameServer(root, PORT).start();
		}
		return server;
	}

	public static File file(String path) throws IOException
	{
		server();
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		return file;
	}

	public static void write(String path, byte[] data) throws IOException
	{
		Files.write(file(path).toPath(), data);
	}

	public static byte[] randomBytes(int size)
	{
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		return data;
	}

	/**
	 * The update description (README) with the files it names: an APK of apkSize bytes, a resource zip holding
	 * res/readme.txt and a library zip holding the engine stand-in; a version of 0 leaves its entry out.
	 */
	public static void publishUpdate(int apkVersion, int apkSize, int resourceVersion, int libraryVersion)
			throws IOException
	{
		StringBuilder xml = new StringBuilder("<update>\n");
		if (apkVersion > 0)
		{
			write("update/game_" + apkVersion + ".apk", randomBytes(apkSize));
			xml.append(entry("apk", apkVersion, "update/game_" + apkVersion + ".apk"));
		}
		if (resourceVersion > 0)
		{
			zip("update/resource_" + resourceVersion + ".zip", "res/readme.txt",
					("resources " + resourceVersion).getBytes(StandardCharsets.UTF_8));
			xml.append(entry("resource", resourceVersion, "update/resource_" + resourceVersion + ".zip"));
		}
		if (libraryVersion > 0)
		{
			zip("update/library_" + libraryVersion + ".zip", "libraries.txt", "libgame.so\n".getBytes(),
					"libgame.so", Files.readAllBytes(new File(System.getProperty("native.dir"), "libgame.so").toPath()));
			xml.append(entry("library", libraryVersion, "update/library_" + libraryVersion + ".zip"));
		}
		write("update/update.xml", xml.append("</update>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String entry(String tag, int version, String path)
	{
		return "  <" + tag + " version=\"" + version + "\" url=\"" + URL + path + "\"/>\n";
	}

	/** A zip of name/content pairs. */
	public static void zip(String path, Object... entries) throws IOException
	{
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file(path))))
		{
			for (int i = 0; i < entries.length; i += 2)
			{
				out.putNextEntry(new ZipEntry((String) entries[i]));
				out.write((byte[]) entries[i + 1]);
			}
		}
	}

	/** The OBB info (with a UTF-8 BOM, as the servers send it) and the OBB file it names. */
	public static byte[] publishObb(String version, int size) throws IOException
	{
		byte[] obb = randomBytes(size);
		write("update/main.obb", obb);
		write("update/obbInfo.txt", ("\ufeff{\"obbResPath\":\"" + URL + "update/main.obb\",\"obbResSize\":" + size
				+ ",\"obbVersion\":\"" + version + "\"}").getBytes(StandardCharsets.UTF_8));
		return obb;
	}

	/** The engine stand-in installed as the updater leaves it: libgame.so listed in the app's library folder. */
	public static void installEngine(Context context) throws IOException
	{
		File dir = context.getDir("library", Context.MODE_PRIVATE);
		Files.copy(new File(System.getProperty("native.dir"), "libgame.so").toPath(), new File(dir, "libgame.so").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		Files.write(new File(dir, "libraries.txt").toPath(), "libgame.so\n".getBytes());
	}

	/** The lines the engine stand-in has printed (ENGINE_LOG). */
	public static List<String> engineLines() throws IOException
	{
		File log = new File(System.getenv().getOrDefault("ENGINE_LOG", "target/engine.log"));
		return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<String>();
	}

	/** The device's part: free space on the external storage. */
	public static void giveStorage(long bytes)
	{
		File storage = Environment.getExternalStorageDirectory();
		storage.mkdirs();
		ShadowStatFs.registerStats(storage, (int) (bytes / 4096), (int) (bytes / 4096), (int) (bytes / 4096));
	}

	/** Runs the main looper until the condition holds; false after timeoutMs. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
			{
				return true;
			}
			if (System.currentTimeMillis() > end)
			{
				return false;
			}
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				return false;
			}
		}
	}

	/** The display's part: surface callbacks for each SurfaceView and the GL renderer's calls. */
	public static void surfaces(View view) throws ReflectiveOperationException
	{
		if (view instanceof GLSurfaceView)
		{
			Field field = view.getClass().getDeclaredField("renderer");
			field.setAccessible(true);
			GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(view);
			renderer.onSurfaceCreated(null, null);
			renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
			renderer.onDrawFrame(null);
		}
		else if (view instanceof SurfaceView)
		{
			SurfaceHolder holder = ((SurfaceView) view).getHolder();
			if (view instanceof ResUpdateView)
			{
				// The display: frames drawn on the update screen's holder land in a bitmap.
				screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				ResUpdateView.holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
						new Class<?>[] { SurfaceHolder.class },
						(proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(screen) : null);
			}
			for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())
			{
				callback.surfaceCreated(holder);
			}
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				surfaces(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** A PNG of what the activity shows, with the update screen's surface. */
	public static File screenshot(Activity activity, File file) throws IOException
	{
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (activity instanceof proj.syjt.VerifyActivity && screen != null)
		{
			canvas.drawBitmap(screen, 0, 0, null);
		}
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
