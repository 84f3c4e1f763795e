/*
 * Unpacks the bundled map.zip asset into the map directory on a background AsyncTask, and records
 * when it last succeeded in shared preferences. Later calls skip the work unless the directory is
 * missing or was changed after that time. It is a singleton, and at most one unpack task is kept
 * at a time. Listeners that arrive while a task is running are queued, then all of them are told
 * the result on the main thread and the queue is cleared.
 */
package com.dortaro.digitaldaxing.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dortaro.digitaldaxing.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TuanheMapManager {
    private static final String SP_NAME = "tuanhe_map";
    /**
     * Non-null while an unpack is in progress; reset to null once it finishes.
     */
    private ResInitTask initTask;
    private List<MapResInitListener> initListeners = new ArrayList<>();

    private TuanheMapManager() {
    }

    /**
     * The holder class creates the singleton on the first getInstance call, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final TuanheMapManager instance = new TuanheMapManager();
    }

    public static TuanheMapManager getInstance() {
        return InstanceHolder.instance;
    }

    public void initRes(Context context, MapResInitListener initListener) {
        // While a task runs, the caller's listener only joins the queue and no second task is
        // started.
        if (initTask != null) {
            if (initListener != null) {
                initListeners.add(initListener);
            }
            return;
        }
        // Resources are current, so success is reported at once with no background work.
        if (!needInitRes(context)) {
            if (initListener != null) {
                initListener.onComplete(true);
            }
            return;
        }
        File mapDir = new File(Config.TUANHE_MAP_DIR);
        if (!mapDir.exists() && !mapDir.mkdirs()) {
            if (initListener != null) {
                initListener.onComplete(false);
            }
            return;
        }
        if (initListener != null) {
            initListeners.add(initListener);
        }
        initTask = new ResInitTask(context);
        initTask.execute(mapDir);
    }

    /**
     * True when the directory is missing or its lastModified is newer than the saved time; with
     * nothing saved the stored value is -1, so an existing directory counts as stale.
     */
    public static boolean needInitRes(Context context) {
        File mapDir = new File(Config.TUANHE_MAP_DIR);
        if (mapDir.exists()) {
            long lastModify = mapDir.lastModified();
            long lastInitTime = readInitTime(context);
            return lastModify > lastInitTime;
        }
        return true;
    }

    /**
     * Stores the time of a successful unpack under "last_modify"; it is saved after the unzip has
     * changed the directory, so it normally exceeds the directory's lastModified.
     */
    private static void saveInitTime(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("last_modify", time);
        editor.apply();
    }

    private static long readInitTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getLong("last_modify", -1);
    }

    public interface MapResInitListener {
        /**
         * 初始化完成的回调
         * @param success 是否初始化成功
         */
        void onComplete(Boolean success);
    }

    private class ResInitTask extends AsyncTask<File, Integer, Boolean> {
        private Context context;

        private ResInitTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(File... params) {
            File mapDir = params[0];
            // Clearing the old contents first means files from an earlier package do not survive
            // the new unpack.
            FileUtils.deleteAllChildFiles(mapDir);
            File mapResPackage =  new File(Config.APP_FILE_DIR, "map.zip");
            boolean success = FileUtils.copyFileFromAsset(context, "map.zip", mapResPackage, true);
            // If the asset copy fails the task stops and reports failure without trying to unzip.
            if (!success) return false;
            success = FileUtils.unzip(mapResPackage);
            // The temporary zip is deleted whether or not unzipping succeeded.
            mapResPackage.delete();
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the main thread; listeners are notified before the state is reset.
            for (MapResInitListener initListener : initListeners) {
                initListener.onComplete(success);
            }
            initTask = null;
            initListeners.clear();
            // The time is saved only on success, so a failed unpack is retried on the next initRes
            // call.
            if (success) {
                saveInitTime(context, System.currentTimeMillis());
            }
        }
    }

}
