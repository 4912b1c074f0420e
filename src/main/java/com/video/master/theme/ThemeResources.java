/*
 * Picks, once and lazily on the first getInstance call, the Resources used for drawables: the
 * app's own resources for the default theme, or those of the theme package named in the default
 * shared preferences. getThemeDrawable turns an app drawable id into its entry name and looks that
 * name up in the theme package. It falls back to the app drawable when the lookup fails or throws.
 * The resources field is fixed at construction, while isDefaultTheme reads the preference again on
 * every call.
 */
package com.video.master.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.video.master.application.WowApplication;
import com.video.master.utils.log.DebugLog;

/**
 * 
 * 资源替换管理类
 * 
 */
public class ThemeResources {
	private static ThemeResources instance;
	
	private Resources resources;
	
	private Context appContext;
	
	private ThemeResources()
	{
		appContext = WowApplication.getApplication();
		
		initResources();
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ThemeResources getInstance()
	{
		if (instance == null)
		{
			instance = new ThemeResources();
		}
		
		return instance;
	}
	
	private void initResources()
	{
		if (isDefaultTheme())
		{
			resources = appContext.getResources();
		}
		else
		{
			Context themeContext = null;
			
			try 
			{
				// If the theme package cannot be loaded, for example because it is not installed,
				// the exception is caught and the app's own resources are used instead.
				themeContext = appContext.createPackageContext(getThemePackageName(), 
						Context.CONTEXT_IGNORE_SECURITY);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			
			if (themeContext != null)
			{
				resources = themeContext.getResources();
			}
			else
			{
				resources = appContext.getResources();
			}
		}
	}
	
	public String getThemePackageName()
	{
		return PreferenceManager.getDefaultSharedPreferences(WowApplication.getApplication())
				.getString("pref_cur_pkgname", "com.pteam.camera.default_theme");
	}
	
	@SuppressWarnings("deprecation")
	public Drawable getThemeDrawable(int id)
	{
		try
		{
			// 默认主题直接返回
			if (isDefaultTheme())
			{
				return resources.getDrawable(id);
			}
			
			// 其他主题在主题包查找相关资源
			String name = appContext.getResources().getResourceEntryName(id);
			int findid = resources.getIdentifier(name , "drawable", getThemePackageName());
			// getIdentifier returns 0 when no match is found, and the code then falls through to
			// the app drawable.
			if (findid > 0)
			{
				return resources.getDrawable(findid);
			}
		}
		catch (Throwable e)
		{
			DebugLog.info(ThemeResources.class.getSimpleName(), " getDrawable " + e.getMessage());
		}
		
		return appContext.getResources().getDrawable(id);
	}
	
	public boolean isDefaultTheme()
	{
		return getThemePackageName().equals("com.pteam.camera.default_theme") ? true : false;
	}
}
