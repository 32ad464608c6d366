/*
 * A test double that takes the place of the VerifyActivity handler. start clears GameActivity's
 * static mActivity through reflection and creates a VerifyActivity without starting it. It then
 * removes all pending work from that activity's handler and installs this one, which only records
 * the what code of each message it receives instead of acting on it. got polls those recorded
 * codes.
 */
package proj.unions;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;

import proj.host.Host;
import proj.syjt.GameActivity;
import proj.syjt.VerifyActivity;

/** The updater as the login screens find it, its handler recording the codes it gets; no game screen yet. */
public final class Updater extends Handler
{
	/**
	 * A copy-on-write list, so that got can iterate over it while handleMessage is adding codes.
	 */
	public final List<Integer> codes = new CopyOnWriteArrayList<>();
	public final VerifyActivity activity;

	private Updater(VerifyActivity activity)
	{
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	public static Updater start() throws ReflectiveOperationException
	{
		Field game = GameActivity.class.getDeclaredField("mActivity");
		game.setAccessible(true);
		// A static field, so set(null, null) clears it and no game screen is left from an earlier
		// test.
		game.set(null, null);
		VerifyActivity activity = Robolectric.buildActivity(VerifyActivity.class).create().get();
		// A null token matches everything, so every pending callback and message is removed before
		// the handler is swapped.
		activity.handler.removeCallbacksAndMessages(null);
		Updater updater = new Updater(activity);
		activity.handler = updater;
		return updater;
	}

	@Override
	public void handleMessage(Message msg)
	{
		codes.add(msg.what);
	}

	public boolean got(int code)
	{
		// Returns true if the code arrives within 10 seconds and false otherwise.
		return Host.waitFor(() -> codes.contains(code), 10000);
	}
}
