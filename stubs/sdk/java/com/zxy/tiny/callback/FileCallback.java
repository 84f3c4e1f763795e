// Stand-in for the Tiny image compressor interface com.zxy.tiny.callback.FileCallback (not served by any registry).
package com.zxy.tiny.callback;

public interface FileCallback {
    /**
     * Called on the main thread with the path of the compressed file (null when it failed).
     */
    void callback(boolean isSuccess, String outfile);
}
