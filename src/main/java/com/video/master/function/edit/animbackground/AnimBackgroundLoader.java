/*
 * Loads an animated background from a folder: it finds the first entry whose name contains "json",
 * parses it into an AnimBackgroundConfig, then decodes each listed PNG frame into a BitmapDrawable
 * wrapped in an AnimBackgroundItem, with an optional background bitmap. loadConfig runs first and
 * gives the frame names, durations and layout that loadAnimation turns into an AnimBackground. The
 * last successful result is held in two static fields keyed by folder path. clearCache recycles
 * the cached frame bitmaps and empties that slot, and reloadBitmaps decodes the cached frames
 * again from their stored paths. Many failures post a ThemeItemHolder or TimestampEvent for the
 * current theme through EventBusHelper and return null.
 */
package com.video.master.function.edit.animbackground;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.cs.bd.utils.StringUtils;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.function.edit.event.ThemeItemHolder;
import com.video.master.function.edit.event.TimestampEvent;
import com.video.master.function.edit.theme.ThemeManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动画背景解析工具
 */
public class AnimBackgroundLoader {
    
    /**
     * Receives one call per frame with the share that frame adds, not a running total; with 4
     * frames each call gets 0.25.
     */
    public interface ProgressListener {
        void onProgress(float progress);
    }
    
    /**
     * Returns null when the path is not a listable directory. The JSON file is the first entry, in
     * listFiles order, whose name contains "json" anywhere. If none matches, jsonFile stays null,
     * building the reader throws, and the generic Exception branch handles it.
     */
    public static AnimBackgroundConfig loadConfig(String path, boolean showIntroduce, boolean ignoreBroken) {
        File file = new File(path);
        File[] songMetas = file.listFiles();
        if (songMetas == null) {
            return null;
        }
        File jsonFile = null;
        for (File f : songMetas) {
            if (f.getName().contains("json")) {
                jsonFile = f;
                break;
            }
        }
        
        // Lines are joined without separators, which JSON parsing tolerates because line breaks
        // are only whitespace between tokens.
        StringBuffer configJson = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(jsonFile));
            String line;
            while ((line = reader.readLine()) != null) {
                configJson.append(line);
            }
            reader.close();
        } catch (FileNotFoundException e) {
            // A missing file and generic failures post a ThemeItemHolder unless ignoreBroken is
            // set, while a plain IOException returns null without posting.
            if (!ignoreBroken) {
                EventBusHelper.postEvent(new ThemeItemHolder(ThemeManager.getInstance().getCurrentTheme()));
            }
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            if (!ignoreBroken) {
                EventBusHelper.postEvent(new ThemeItemHolder(ThemeManager.getInstance().getCurrentTheme()));
            }
            e.printStackTrace();
            return null;
        }
        
        ArrayList<String> itemList = new ArrayList<>();
        ArrayList<String> introduceList = new ArrayList<>();
        ArrayList<Integer> durationList = new ArrayList<>();
        int x, y, width, height;
        boolean isOneTime;
        String bgImg;
        String scaleType;
        // Every key read with a get method is required, and any missing or mistyped one ends in
        // the JSONException branch. "introduce" is optional and read only when showIntroduce is
        // true, so otherwise introduceList stays empty.
        try {
            JSONObject jsonObject = new JSONObject(configJson.toString());
            JSONArray jsonArray = jsonObject.getJSONArray("itemList");
            for (int i = 0; i < jsonArray.length(); i++) {
                itemList.add(jsonArray.getString(i));
            }
            if (showIntroduce) {
                jsonArray = jsonObject.optJSONArray("introduce");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        introduceList.add(jsonArray.getString(i));
                    }
                }
            }
            // Durations are matched to frames by index in loadAnimation, so this array needs at
            // least as many entries as itemList.
            jsonArray = jsonObject.getJSONArray("durations");
            for (int i = 0; i < jsonArray.length(); i++) {
                durationList.add(jsonArray.getInt(i));
            }
            x = jsonObject.getInt("x");
            y = jsonObject.getInt("y");
            width = jsonObject.getInt("width");
            height = jsonObject.getInt("height");
            isOneTime = jsonObject.getBoolean("isOneTime");
            bgImg = jsonObject.getString("background");
            scaleType = jsonObject.getString("scaleType");
        } catch (JSONException e) {
            e.printStackTrace();
            if (!ignoreBroken) {
                // Unlike the read failures, a parse failure posts a TimestampEvent carrying the
                // current theme's id.
                EventBusHelper.postEvent(new TimestampEvent(ThemeManager.getInstance().getCurrentTheme().getId()));
            }
            return null;
        }
        AnimBackgroundConfig config = new AnimBackgroundConfig();
        config.setItemList(itemList);
        config.setDurations(durationList);
        config.setX(x);
        config.setY(y);
        config.setWidth(width);
        config.setHeight(height);
        config.setOneTime(isOneTime);
        config.setBackground(bgImg);
        config.setScaleType(scaleType);
        config.setIntroduceList(introduceList);
        return config;
    }
    
    /**
     * Single-slot cache: the last AnimBackground that loaded fully, together with the folder path
     * it came from.
     */
    private static AnimBackground cache;
    private static String cachePath;
    
    
    static AnimBackground getCache() {
        if (cache != null) {
            return cache;
        }
        return null;
    }
    
    /**
     * 载入动画
     * 
     * @param path 动画路径
     * @param showIntroduce 是否展示片头
     * @param ignoreBroken 是否忽略损坏
     * @return 主题动画
     */
    public static AnimBackground loadAnimation(String path, boolean showIntroduce, boolean ignoreBroken,
                                               ProgressListener progressListener) {
        // A cache hit is decided by path alone, so a second call with different showIntroduce or
        // ignoreBroken values gets the earlier object back. A null path throws here.
        if (path.equals(cachePath)) {
            return cache;
        }
        // 创建BitmapFactory的option设置，设为可变bitmap
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Frames are decoded at full resolution as mutable bitmaps. reloadBitmaps decodes with
        // default options instead.
        opt.inSampleSize = 1;
        opt.inMutable = true;
        ArrayList<AnimBackgroundItem> itemList = new ArrayList<>();
        AnimBackgroundConfig config = loadConfig(path, showIntroduce, ignoreBroken);
        if (config == null) {
            return null;
        }
        
        ArrayList<String> items = (ArrayList<String>) config.getItemList();
        ArrayList<Integer> duration = (ArrayList<Integer>) config.getDurations();
        ArrayList<String> introduceItems = (ArrayList<String>) config.getIntroduceList();
        int introduceSize = introduceItems.size();
        Bitmap item;
        int size = items.size();
        AnimBackgroundItem animItem;
        BitmapDrawable itemDrawable;
        // The frame count comes from itemList, and the first introduceSize frames take their file
        // names from the introduce list instead. With 5 items and 2 introduce names, frames 0–1
        // use introduce[0..1], frames 2–4 use itemList[2..4], and durations are still indexed 0–4.
        for (int i = 0; i < items.size(); i++) {
            if (i < introduceSize) {
                item = BitmapFactory.decodeFile(path + File.separator + introduceItems.get(i) + ".png", opt);
            } else {
                item = BitmapFactory.decodeFile(path + File.separator + items.get(i) + ".png", opt);
            }
            // A frame that fails to decode posts a ThemeItemHolder whatever ignoreBroken says and
            // returns null. The frames decoded so far are dropped and the cache is left unchanged.
            if (item == null) {
                EventBusHelper.postEvent(new ThemeItemHolder(ThemeManager.getInstance().getCurrentTheme()));
                return null;
            }
            SoftReference<Bitmap> itemSoftReference = new SoftReference<>(item);
            if ((item = itemSoftReference.get()) != null) {
                itemDrawable = new BitmapDrawable(WowApplication.getApplication().getResources(), item);
                animItem = new AnimBackgroundItem();
                animItem.setDrawable(itemDrawable);
                animItem.setDuration(duration.get(i));
                // The stored path uses the name the frame was decoded from, and reloadBitmaps
                // decodes from this path.
                animItem.setPath(path + File.separator + (i < introduceSize ? introduceItems.get(i) : items.get(i)) + ".png");
                itemList.add(animItem);
            }
            
            if (progressListener != null) {
                progressListener.onProgress(1f / size);
            }
        }
        
        AnimBackground result = new AnimBackground(itemList);
        // The background is optional: an empty or null name skips it, but a named background that
        // fails to decode aborts the whole load.
        if (!StringUtils.isEmpty(config.getBackground())) {
            item = BitmapFactory.decodeFile(path + File.separator + config.getBackground() + ".png", opt);
            if (item == null) {
                EventBusHelper.postEvent(new ThemeItemHolder(ThemeManager.getInstance().getCurrentTheme()));
                return null;
            }
            result.setBackground(item);
        }
        result.setOneTime(config.isOneTime());
        // Records how many leading frames came from the introduce list.
        result.setIntroduceCount(introduceSize);
        
        // The cache is replaced only after every frame and the background decoded, so a failed
        // load never overwrites it.
        cache = result;
        cachePath = path;
        
        return result;
    }
    
    /**
     * Recycles each frame bitmap that is not already recycled and drops its drawable. The
     * background bitmap is left alone. Resetting cachePath makes the next loadAnimation decode
     * from disk again.
     */
    static void clearCache() {
        if (cache != null) {
            ArrayList<AnimBackgroundItem> animItem = cache.getItems();
            for (AnimBackgroundItem item : animItem) {
                BitmapDrawable itemDrawable = (BitmapDrawable) item.getDrawable();
                if (!itemDrawable.getBitmap().isRecycled()) {
                    itemDrawable.getBitmap().recycle();
                    item.setDrawable(null);
                }
            }
            cache = null;
            cachePath = null;
        }
    }
    
    /**
     * Synchronized on the class. Each cached frame is decoded again from the path saved at load
     * time, and the old bitmap is recycled before the new drawable is set. A decode failure posts
     * a ThemeItemHolder and returns null, and frames already replaced in this pass keep their new
     * bitmaps.
     */
    static synchronized AnimBackground reloadBitmaps() {
        if (cache != null) {
            Bitmap item;
            BitmapDrawable itemDrawable;
            AnimBackgroundItem animItem;
            ArrayList<AnimBackgroundItem> items = cache.getItems();
            for (int i = 0; i < cache.getItemCount(); i++) {
                animItem = items.get(i);
                item = BitmapFactory.decodeFile(animItem.getPath());
                if (item == null) {
                    EventBusHelper.postEvent(new ThemeItemHolder(ThemeManager.getInstance().getCurrentTheme()));
                    return null;
                }
                SoftReference<Bitmap> itemSoftReference = new SoftReference<>(item);
                if ((item = itemSoftReference.get()) != null) {
                    if (!animItem.getBitmap().isRecycled()) {
                        animItem.getBitmap().recycle();
                    }
                    animItem.setDrawable(null);
                    itemDrawable = new BitmapDrawable(WowApplication.getApplication().getResources(), item);
                    animItem.setDrawable(itemDrawable);
                    items.set(i, animItem);
                }
            }
            cache.setItems(items);
            return cache;
        }
        return null;
    }
}
