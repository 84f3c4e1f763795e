/*
 * Installs a process-wide handler for uncaught exceptions that writes the device's build fields
 * and the exception's cause chain to a timestamped log file, then ends the process. init must run
 * before any crash to choose the save directory and register the handler, and a repeat call only
 * logs a warning. The directory and the earlier default handler are kept in static fields that the
 * nested handler reads.
 */
package com.dortaro.digitaldaxing.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CrashHandler {

    private static final String TAG = "CrashHandler";
    private static String mSaveDir;

    private static Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {

    }

    /**
     * Synchronized so that two concurrent calls cannot both see a null mDefaultHandler and both
     * register, since that field also serves as the already-initialised check.
     */
    public static synchronized void init(Context context, String saveDir) {
        if (mDefaultHandler != null) {
            Log.w(TAG, "崩溃拦截处理已经被初始化，不要多次调用初始化方法");
        } else {
            // An empty or null saveDir falls back to the app's external "crash" folder. If
            // getExternalFilesDir returns null, mSaveDir stays null and later crashes are not
            // written to disk.
            if(TextUtils.isEmpty(saveDir)) {
                File logsFile = context.getExternalFilesDir("crash");
                mSaveDir = logsFile != null ? logsFile.getPath() : null;
            } else {
                mSaveDir = saveDir;
            }
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler());
            Log.d(TAG, "崩溃拦截处理初始化完成，崩溃信息保存目录：" + mSaveDir);
        }
    }

    /**
     * 收集和保存手机系统版本、硬件信息以及错误堆栈信息
     */
    private static class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            handlerException(ex);
            // Exits with status 1 once the report has been handled, so the process ends instead of
            // returning to the failed thread.
            System.exit(1);
        }

        private void handlerException(Throwable throwable) {
            if(throwable != null) {

                // 收集手机信息
                Map<String, String> info = collectDeviceInfo();

                // 保存至文件
                saveToFile(throwable, info);
            }
        }

        private Map<String, String> collectDeviceInfo() {
            Map<String, String> info = new HashMap<>();
            info.put("versionName", "1.0.0");
            info.put("versionCode", String.valueOf(1));
            // Reads every field declared on Build through reflection, keyed by field name, and
            // adds each one to the fixed version entries set above.
            Field[] fields = Build.class.getDeclaredFields();
            for(Field field : fields) {
                try {
                    field.setAccessible(true);
                    String fieldKey = field.getName();
                    // The null target works because these fields are static. A field whose value
                    // is null or cannot be read throws here, is printed and is skipped, so one bad
                    // field does not stop the rest.
                    String fieldValue = field.get(null).toString();
                    info.put(fieldKey, fieldValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return info;
        }

        private void saveToFile(Throwable throwable, Map<String,String> info) {
            StringBuilder sb = new StringBuilder();
            sb.append("--------------------Phone System Info--------------------\n");
            for(Map.Entry<String, String> entry : info.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                sb.append(key).append("=").append(value).append("\n");
            }
            sb.append("--------------------Stack Trace Info--------------------\n");
            Writer mWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(mWriter);
            throwable.printStackTrace(printWriter);
            // After the top-level trace, each cause in the chain is printed again as its own
            // trace, walking getCause until it returns null.
            Throwable cause = throwable.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            String result = mWriter.toString();
            sb.append(result);
            // The report is always built, but it is only saved when a directory was resolved in
            // init.
            if(!TextUtils.isEmpty(mSaveDir)) {
                // A 14-digit second-precision name, so two crashes within the same second write to
                // the same file name and the later one replaces the earlier.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                String time = format.format(new Date());
                String fileName = time + ".log";
                File file = new File(mSaveDir, fileName);
                FileOutputStream fos = null;
                // Creates the directory tree on first use. If the directory neither exists nor can
                // be made, the report is dropped without error.
                if(file.getParentFile().exists() || file.getParentFile().mkdirs()) {
                    try {
                        fos = new FileOutputStream(file);
                        fos.write(sb.toString().getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Closing happens in finally so the stream is released even when the write
                        // fails, and its own failure is only printed.
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }
}
