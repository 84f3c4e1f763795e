// Stand-in for the Tiny image compressor class com.zxy.tiny.Tiny (not served by any registry).
package com.zxy.tiny;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Image compressor: shrinks a picture to at most MAX_SIDE pixels a side and writes it as a JPEG
 * into the app's cache dir, off the main thread.
 */
public class Tiny {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 75;

    private static final Tiny instance = new Tiny();

    private Application application;

    public static Tiny getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public FileCompressor source(String path) {
        return new FileCompressor(path);
    }

    public class FileCompressor {
        private final String path;

        private FileCompressor(String path) {
            this.path = path;
        }

        public FileCompressor asFile() {
            return this;
        }

        public void compress(final FileCallback callback) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String outfile = compressToFile(path);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(outfile != null, outfile);
                        }
                    });
                }
            }).start();
        }
    }

    private String compressToFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        File dir = new File(application.getCacheDir(), "tiny");
        OutputStream out = null;
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            File outFile = File.createTempFile("tiny_", ".jpg", dir);
            out = new FileOutputStream(outFile);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out) ? outFile.getAbsolutePath() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
