/*
 * Logger whose four methods all do nothing, so anything passed to it is discarded.
 */
package proj.debug;

/**
 * 丢弃所有输出的logger
 */
public class NullLogger implements Logger
{
	@Override
	public void debug(String msg)
	{
	}

	@Override
	public void warn(String msg)
	{
	}

	@Override
	public void error(String msg)
	{
	}

	@Override
	public void close()
	{
	}
}
