/*
 * Wraps one SharedPreferences file with a single long-lived Editor built when the store is opened.
 * Put methods stage changes on that editor, and apply, commitAsync or commit write them, with
 * commit blocking. Getters read the file itself, so staged values stay invisible until they are
 * written. Getters and put methods return the default or do nothing when the backing object is
 * missing.
 */
package com.video.master.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.video.master.application.ThreadUtils;
import com.video.master.application.WowApplication;

import java.util.Map;

/**
 * 提供一种轻量的存储机制, 基于{@link SharedPreferences}
 */
public final class PreferenceStore
{
	private static void commitInBackground(final SharedPreferences.Editor editor)
	{
		// commit blocks, so it runs on a worker thread; because the editor is shared, the commit
		// writes whatever has been staged by the time it runs.
		ThreadUtils.runOnWorker(new Runnable()
		{
			@Override
			public void run()
			{
				editor.commit();
			}
		});
	}
	
	/**
	 * 默认的Prefrences存储
	 */
	public static PreferenceStore getDefault(Context context)
	{
		return open(context, "default_cfg", Context.MODE_PRIVATE);
	}
	
	/**
	 * 获取Prefrences存储
	 */
	public static PreferenceStore open(Context context, String prefName, int mode)
	{
		// A null context or any failure returns null, so callers must check the result.
		if (context != null)
			try
			{
				PreferenceStore prefs = new PreferenceStore();
				prefs.preferences = context.getSharedPreferences(prefName, mode);
				prefs.editor = prefs.preferences.edit();
				return prefs;
			}
			catch (Exception e)
			{
			}
		
		return null;
	}
	
	/**
	 * 获取Prefrences存储
	 */
	public static PreferenceStore openNamed(final String name)
	{
		// Uses MODE_MULTI_PROCESS with the application context, unlike the private mode of
		// getDefault.
		return open(WowApplication.getApplication(), name, Context.MODE_MULTI_PROCESS);
	}
	
	private SharedPreferences preferences;
	
	private SharedPreferences.Editor editor;
	
	private PreferenceStore()
	{
		super();
	}
	
	public void apply()
	{
		if (editor != null)
		{
			editor.apply();
		}
	}
	
	public void commitAsync()
	{
		if (editor != null)
		{
			commitInBackground(editor);
		}
	}
	
	/**
	 * 和{@link #commitAsync()}方法的区别是, 这里阻塞地提交并返回结果
	 */
	public boolean commit()
	{
		if (editor != null)
		{
			return editor.commit();
		}
		
		return false;
	}
	
	public boolean contains(final String key)
	{
		if (preferences != null && key != null)
		{
			return preferences.contains(key);
		}
		
		return false;
	}
	
	@SuppressLint("CommitPrefEdits")
	public void beginEdit()
	{
		// open already creates the editor, so this only acts if that never happened.
		if (editor == null && preferences != null)
		{
			editor = preferences.edit();
		}
	}
	
	public Map<String, ?> getAll()
	{
		return preferences.getAll();
	}
	
	public boolean getBoolean(final String key, final boolean defaultVal)
	{
		if (preferences != null)
		{
			return preferences.getBoolean(key, defaultVal);
		}
		
		return defaultVal;
	}
	
	public int getInt(final String key, final int defaultVal)
	{
		if (preferences != null)
		{
			return preferences.getInt(key, defaultVal);
		}
		
		return defaultVal;
	}
	
	public long getLong(final String key, final long defaultVal)
	{
		if (preferences != null)
		{
			return preferences.getLong(key, defaultVal);
		}
		
		return defaultVal;
	}
	
	public String getString(final String key, final String defaultVal)
	{
		if (preferences != null)
		{
			return preferences.getString(key, defaultVal);
		}
		
		return defaultVal;
	}
	
	public void putBoolean(final String key, final boolean val)
	{
		if (editor != null)
		{
			editor.putBoolean(key, val);
		}
	}
	
	public void putInt(final String key, final int val)
	{
		if (editor != null)
		{
			editor.putInt(key, val);
		}
	}
	
	public void putLong(final String key, final long val)
	{
		if (editor != null)
		{
			editor.putLong(key, val);
		}
	}
	
	public void putString(final String key, final String val)
	{
		if (editor != null)
		{
			editor.putString(key, val);
		}
	}
	
	public void remove(String key)
	{
		// Uses a fresh editor and commits synchronously, separately from any changes staged on the
		// shared editor.
		preferences.edit().remove(key).commit();
	}
}
