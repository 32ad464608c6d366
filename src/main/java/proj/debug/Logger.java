/*
 * Logging sink with three levels plus close(), implemented by ConsoleLogger and NullLogger.
 */
package proj.debug;

/**
 * 日志输出接口
 */
public interface Logger
{
	void debug(String msg);

	void warn(String msg);

	void error(String msg);

	void close();
}
