/*
 * Parses the update text by walking pull events and reading only start tags. The update tag marks
 * the root as seen, apk fills the APK version and URL, and each resource or library tag adds an
 * entity in document order. Nesting is not checked and other tags are skipped; text with no update
 * tag throws.
 */
package proj.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import proj.debug.Logger;
import proj.entry.ResouceEntity;

/**
 * 用pull解析更新描述:
 * &lt;update&gt;&lt;apk version url/&gt;&lt;resource version url/&gt;&lt;library version url/&gt;&lt;/update&gt;
 */
public class PullUpdateService
{
	private static Logger logger = null;

	public static void setLogger(Logger l)
	{
		logger = l;
	}

	public static UpdateElement parse(String xml) throws XmlPullParserException, IOException
	{
		UpdateElement update = new UpdateElement();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		boolean root = false;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
		{
			if (event != XmlPullParser.START_TAG)
			{
				continue;
			}
			String name = parser.getName();
			if ("update".equals(name))
			{
				root = true;
			}
			else if ("apk".equals(name))
			{
				update.apkVersion = version(parser);
				// A missing url attribute leaves null, and a later apk tag overwrites an earlier
				// one.
				update.apkUrl = parser.getAttributeValue(null, "url");
			}
			else if (ResouceEntity.TYPE_RESOURCE.equals(name) || ResouceEntity.TYPE_LIBRARY.equals(name))
			{
				ResouceEntity entity = new ResouceEntity();
				entity.type = name;
				entity.version = version(parser);
				entity.url = parser.getAttributeValue(null, "url");
				// Duplicates are kept; UpdateElement.getNewest chooses among them.
				update.resources.add(entity);
			}
		}
		if (!root)
		{
			throw new XmlPullParserException("no <update> element");
		}
		if (logger != null)
		{
			logger.debug("update apk:" + update.apkVersion + " packages:" + update.resources.size());
		}
		return update;
	}

	private static int version(XmlPullParser parser) throws XmlPullParserException
	{
		try
		{
			// A missing attribute reaches parseInt as null, which throws NumberFormatException
			// just as version="abc" does, and both become XmlPullParserException.
			return Integer.parseInt(parser.getAttributeValue(null, "version"));
		}
		catch (NumberFormatException e)
		{
			throw new XmlPullParserException("bad version in <" + parser.getName() + ">");
		}
	}
}
