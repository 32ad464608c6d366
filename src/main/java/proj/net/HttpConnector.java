/*
 * Fetches a URL as UTF-8 text with a plain GET, using a new DefaultHttpClient on each call.
 */
package proj.net;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import proj.debug.Logger;

/**
 * 简单的HTTP文本请求
 */
public class HttpConnector
{
	private static Logger logger = null;

	public static void setLogger(Logger l)
	{
		logger = l;
	}

	/**
	 * 取得url的文本内容, 连接失败或状态码不是200时抛出IOException
	 */
	public static String getString(String url) throws IOException
	{
		if (logger != null)
		{
			logger.debug("get " + url);
		}
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
		int code = response.getStatusLine().getStatusCode();
		// The body is read before the status check, so the entity is consumed even for error
		// responses.
		String body = EntityUtils.toString(response.getEntity(), "utf-8");
		if (code != 200)
		{
			// Any code other than 200, such as 404 or 500, becomes an IOException, which
			// readUpdate maps to its network error code.
			throw new IOException("HTTP " + code + " for " + url);
		}
		return body;
	}
}
