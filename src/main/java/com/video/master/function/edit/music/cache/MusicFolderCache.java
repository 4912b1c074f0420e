/*
 * Lazily created singleton that holds the list of folders containing music. The constructor runs
 * loadFolders, which reads a JSON set of folder paths from the "musicFolder" shared preferences.
 * If nothing is stored, or the stored set is empty, it scans external storage through
 * FileUtils2.findMusicFolders instead. It then takes an executor from MusicScanManager. cancelScan
 * stops the held scan task, if there is one, and drops work still waiting on that executor.
 */
package com.video.master.function.edit.music.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.music.cache.scan.MusicScanManager;
import com.video.master.function.edit.music.task.MusicTask;
import com.video.master.utils.file.FileUtils2;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Description: 音乐文件夹缓存
 */
public class MusicFolderCache {

	/**
	 * volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
	 * constructed instance.
	 */
	private static volatile MusicFolderCache instance;
	private SharedPreferences prefs;

	private Gson gson;
	private String folderJsonKey = "musicFolderJson";
	private Set<String> folderSet;
	private List<String> folders = Collections.EMPTY_LIST;
	private MusicTask scanTask;
	private ThreadPoolExecutor executor;

	/**
	 * Double-checked locking: the lock is only taken while no instance exists, and the second
	 * check stops two racing threads from each building one.
	 */
	public static MusicFolderCache getInstance() {
		if (instance == null) {
			synchronized (MusicFolderCache.class) {
				if (instance == null) {
					instance = new MusicFolderCache();
				}
			}
		}
		return instance;
	}

	/**
	 * folderSet starts as a synchronized set, but loadFolders replaces it with the Gson-parsed set
	 * whenever stored JSON is present; the executor is only created after loading has finished.
	 */
	private MusicFolderCache() {
		folderSet = Collections
				.synchronizedSet(new HashSet<String>());
		loadFolders();
		executor = MusicScanManager.INSTANCE.createExecutor();
	}

	private void loadFolders() {
		String filterPath = Environment.getExternalStorageDirectory() +
				File.separator + "WonderVideo%";
		prefs = WowApplication.getApplication().getSharedPreferences("musicFolder", Context.MODE_PRIVATE);
		String musicFoldersJson = prefs.getString(folderJsonKey, null);
		if (TextUtils.isEmpty(musicFoldersJson)) {
			folders = scanMusicFolders();
			return;
		}
		if (gson == null) {
			gson = new Gson();
		}
		Type type = new TypeToken<HashSet<String>>() {}.getType();
		// A stored value of ["/a","/b"] gives a two-entry folders list, in HashSet iteration
		// order; a null or empty result falls back to a fresh scan.
		folderSet = gson.fromJson(musicFoldersJson, type);
		if (folderSet == null || folderSet.isEmpty()) {
			folders = scanMusicFolders();
			return;
		}
		folders = new ArrayList<String>();
		for (String folder : folderSet) {
			folders.add(folder);
		}
	}

	/**
	 * The filter rejects hidden files and any path that begins with external storage plus
	 * "WonderVideo". This is a plain prefix match, so a sibling such as "WonderVideoX" is excluded
	 * as well.
	 */
	public List<String> scanMusicFolders() {
		String filterPath = Environment.getExternalStorageDirectory() +
				File.separator + "WonderVideo";
		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File file) {
				boolean filter = file.isHidden();
				String[] paths = {
						filterPath
				};
				for (String path: paths) {
					if (file.getAbsolutePath().startsWith(path))
						filter = true;
				}
				return !filter ;
			}
		};
		return FileUtils2.findMusicFolders(
				Environment.getExternalStorageDirectory().getAbsolutePath(), filter);
	}

	/**
	 * Clearing the queue removes only tasks that have not started; a task already running stops
	 * only through scanTask.cancel().
	 */
	public void cancelScan() {
		if (scanTask != null)
			scanTask.cancel();
		executor.getQueue().clear();
	}
}
