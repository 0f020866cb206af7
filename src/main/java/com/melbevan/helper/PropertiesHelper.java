/*
 * Loads properties files from the app's assets on first request and caches each parsed file by
 * asset name in a static map, so later lookups skip the asset read. getInstance must be called
 * before getProperty, since it stores the Context used to open assets.
 */
package com.melbevan.helper;

import android.content.Context;

import com.melbevan.utilities.LogTool;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class PropertiesHelper
{
	private static PropertiesHelper sInstance;
	private static Map<String, Properties> sdata = new LinkedHashMap<String, Properties>();
	private static Context sContext;

	private PropertiesHelper()
	{

	}

	public static PropertiesHelper getInstance(Context context)
	{
		// The context is stored only on the first call; later calls return the same instance and
		// keep the original context.
		if (sInstance == null)
		{
			sInstance = new PropertiesHelper();
			sContext = context;
		}
		return sInstance;
	}

	public String getProperty(String name, String property, String defaultValue)
	{
		if (sdata.containsKey(name))
		{
			return sdata.get(name).getProperty(property, defaultValue);
		}

		Properties prop = new Properties();
		try (InputStream in = sContext.getAssets().open(name))
		{
			prop.load(in);
		}
		catch (IOException e)
		{
			LogTool.e("load property error", name, e);
			// A failed load returns the default without caching, so the next call for that name
			// retries the asset read.
			return defaultValue;
		}
		sdata.put(name, prop);
		return prop.getProperty(property, defaultValue);
	}
}
