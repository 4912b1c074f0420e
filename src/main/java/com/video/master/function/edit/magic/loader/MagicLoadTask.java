/*
 * Loads a magic-pen effect in the background from the folder path passed as the first argument. It
 * takes the first file whose name contains "json", reads and parses it into a MagicPenConfig, then
 * decodes each PNG named in itemList, plus the status PNG, into MagicEffectManager's bitmap cache
 * under the key paintKey + name. Any failure in reading, parsing or decoding a frame makes the
 * task return null. On the main thread, a loading view is shown over the container if one was
 * given and reset when the task ends. The result is then either a "load fail" toast or a call that
 * posts the config to MagicEffectManager.
 */
package com.video.master.function.edit.magic.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.video.master.application.WowApplication;
import com.video.master.function.edit.magic.MagicEffectManager;
import com.video.master.function.edit.magic.MagicGifBean;
import com.video.master.function.edit.magic.MagicPenConfig;
import com.video.master.function.edit.magic.MagicPenTouchLoc;
import com.video.master.function.edit.text.view.LoadingView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagicLoadTask extends AsyncTask<String, Void, MagicPenConfig> {
    private ViewGroup container;
    private Context context;
    private LoadingView.RetryListener loadingListener;
    private MagicGifBean magicBean;

    public MagicLoadTask(@Nullable ViewGroup container,  MagicGifBean magicBean, @Nullable LoadingView.RetryListener loadingRetryListener) {
        this.container = container;
        this.context = WowApplication.getApplication();
        this.loadingListener = loadingRetryListener;
        this.magicBean = magicBean;
    }

    @Override
    protected MagicPenConfig doInBackground(String... strings) {
        File file = new File(strings[0]);
        File[] files = file.listFiles();
        File jsonFile = null;
        // A path that is not a folder, or cannot be listed, ends the task with a null result.
        if(files == null) return null;
        for (File f : files) {
            // The first match wins, and the test is a substring test, so any name that contains
            // "json" counts.
            if (f.getName().contains("json")) {
                jsonFile = f;
                break;
            }
        }

        StringBuffer jsonStrB = new StringBuffer();
        //读取json
        try {
            // If no JSON file was found, jsonFile is null, the reader cannot be opened, and the
            // general Exception catch returns null.
            BufferedReader bufferedReader = new BufferedReader(new FileReader(jsonFile));
            String nextLine;
            while ((nextLine = bufferedReader.readLine()) != null) {
                // Lines are joined without separators, which is enough for JSON because line
                // breaks are only whitespace there.
                jsonStrB.append(nextLine);
            }
            bufferedReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        String status;
        String touchLoc;

        ArrayList<String> itemList = new ArrayList<>();
        ArrayList<Integer> durations = new ArrayList<>();
        float scale;
        int cirStart, cirEnd;
        int mode;
        JSONObject jsonObject;
        try {
            // All the keys are required. A missing key or a wrong type throws JSONException, and
            // the task returns null.
            jsonObject = new JSONObject(jsonStrB.toString());
            JSONArray itemListE = jsonObject.getJSONArray("itemList");
            for (int i = 0; i < itemListE.length(); i++) {
                itemList.add(itemListE.getString(i));
            }
            JSONArray durationsE = jsonObject.getJSONArray("durations");
            for (int i = 0; i < durationsE.length(); i++) {
                durations.add(durationsE.getInt(i));
            }

            scale = (float) jsonObject.getDouble("scale");
            status = jsonObject.getString("status");

            touchLoc = jsonObject.getString("penTouchLoc");
            cirStart = jsonObject.getInt("cirStart");
            cirEnd = jsonObject.getInt("cirEnd");
            mode=jsonObject.getInt("mode");

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        MagicPenConfig config = new MagicPenConfig();

        config.setDurations(durations);
        config.setItemList(itemList);
        config.setScale(scale);
        config.setStatus(status);
        // Circle bounds are kept only in mode 3; every other mode stores 0 for both.
        if(mode==3){
            config.setCirStart(cirStart);
            config.setCirEnd(cirEnd);
        }else {
            config.setCirStart(0);
            config.setCirEnd(0);
        }
        config.setMode(mode);
        // A touch location string not listed below leaves penTouchLoc null in the config.
        switch (touchLoc) {
            case "NONE":
                config.setPenTouchLoc(MagicPenTouchLoc.NONE);
                break;
            case "RIGHT":
                config.setPenTouchLoc(MagicPenTouchLoc.RIGHT);
                break;
            case "BOTTOM":
                config.setPenTouchLoc(MagicPenTouchLoc.BOTTOM);
                break;
            case "BOTTOM_CENTER_HORIZONTAL":
                config.setPenTouchLoc(MagicPenTouchLoc.BOTTOM_CENTER_HORIZONTAL);
                break;
            case "CENTER":
                config.setPenTouchLoc(MagicPenTouchLoc.CENTER);
                break;
            case "CENTER_HORIZONTAL":
                config.setPenTouchLoc(MagicPenTouchLoc.CENTER_HORIZONTAL);
                break;
            case "CENTER_VERTICAL":
                config.setPenTouchLoc(MagicPenTouchLoc.CENTER_VERTICAL);
                break;
            case "BOTTOM_RIGHT":
                config.setPenTouchLoc(MagicPenTouchLoc.BOTTOM_RIGHT);
                break;
            default:
                break;
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        // The assets are treated as 720 dpi and scaled to the screen density, so a 720 px wide
        // frame decodes to 480 px on a 480 dpi screen (480/720 = 2/3). inMutable makes the decoded
        // bitmaps mutable.
        options.inDensity = 720;
        options.inTargetDensity = metrics.densityDpi;
        options.inScreenDensity = metrics.densityDpi;
        options.inScaled = true;
        if(config.getItemList()==null)return null;
        for (int i = 0; i < config.getItemList().size(); i++) {

            // Frames that are already cached under the same key are skipped. For paint key "12"
            // and item "a", the key is "12a".
            if (MagicEffectManager.getInstance().getCachedBitmap(magicBean.getPaintKey() + config.getItemList().get(i)) == null) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath() + File.separator + config.getItemList().get(i) + ".png", options);
                    // A single frame that cannot be decoded fails the whole load, although frames
                    // cached before it stay in the cache.
                    if (bitmap == null) return null;
                    MagicEffectManager.getInstance().cacheBitmap(magicBean.getPaintKey() + config.getItemList().get(i), bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        // The status image is decoded without a cache check and is optional: if it fails to
        // decode, nothing is cached and the config is still returned.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath() + File.separator + config.getStatus() + ".png", options);
        if (bitmap != null) {
            MagicEffectManager.getInstance().cacheBitmap(magicBean.getPaintKey() + config.getStatus(), bitmap);
        }
        return config;
    }

    @Override
    protected void onPostExecute(MagicPenConfig config) {
        super.onPostExecute(config);
        if (container != null) {
            LoadingView.getInstance(WowApplication.getApplication()).reset();
            // Clearing container lets the task drop its reference to the view once the loading
            // view is reset.
            container = null;
        }
        if (config == null) {
            Toast.makeText(context, "MagicPen load fail", Toast.LENGTH_SHORT).show();
            return;
        }
        MagicEffectManager.getInstance().postEffectChanged(config, true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (container != null) {
            LoadingView.getInstance(context).show(container, loadingListener);
        }
    }
}
