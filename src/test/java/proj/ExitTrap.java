package proj;

import java.security.Permission;

/** Lets a test watch the app end itself: the app's System.exit throws instead of ending the test JVM. */
public final class ExitTrap extends SecurityManager
{
	public static volatile int exits;

	public static void install()
	{
		exits = 0;
		if (!(System.getSecurityManager() instanceof ExitTrap))
		{
			System.setSecurityManager(new ExitTrap());
		}
	}

	@Override
	public void checkExit(int status)
	{
		if (StackWalker.getInstance().walk(frames -> frames.anyMatch(f -> f.getClassName().startsWith("proj.")
				&& !f.getClassName().equals(ExitTrap.class.getName()))))
		{
			exits++;
			throw new SecurityException("exit " + status);
		}
	}

	@Override
	public void checkPermission(Permission perm)
	{
	}
}
