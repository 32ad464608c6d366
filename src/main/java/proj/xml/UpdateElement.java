/*
 * Carries the parsed update: the APK version and URL, plus every resource and library package,
 * which getNewest searches by type.
 */
package proj.xml;

import java.io.Serializable;
import java.util.ArrayList;

import proj.entry.ResouceEntity;

/**
 * 更新描述: APK版本和地址, 资源包和库包
 */
public class UpdateElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int apkVersion;
	public String apkUrl;
	public ArrayList<ResouceEntity> resources = new ArrayList<ResouceEntity>();

	/**
	 * 该类型中最新的包, 没有时为null
	 */
	public ResouceEntity getNewest(String type)
	{
		ResouceEntity newest = null;
		for (ResouceEntity entity : resources)
		{
			// Only a strictly higher version replaces the pick, so among versions 2, 5 and 5 the
			// first 5 wins.
			if (entity.type.equals(type) && (newest == null || entity.version > newest.version))
			{
				newest = entity;
			}
		}
		return newest;
	}
}
