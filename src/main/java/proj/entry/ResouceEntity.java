/*
 * A package entry with its type, version, download url and local path. It is Serializable so that
 * lists of entries can travel in a Bundle.
 */
package proj.entry;

import java.io.Serializable;

/**
 * 更新描述中的一个资源包或库包, path 为下载后的本地文件
 */
public class ResouceEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final String TYPE_RESOURCE = "resource";
	public static final String TYPE_LIBRARY = "library";

	public String type;
	public int version;
	public String url;
	public String path;

	public boolean isLibrary()
	{
		// Any type other than library, including null, counts as a resource.
		return TYPE_LIBRARY.equals(type);
	}
}
