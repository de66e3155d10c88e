/*
 * Wraps one ShareHelper.saveImage call as a Runnable so the PNG write can run off the UI thread.
 * saveImage itself posts its result back to the activity's UI thread.
 */
package lib.doc.core.common;

import android.graphics.Bitmap;

/**
 * 图片保存任务, for a worker thread.
 */
public class ImageSaveTask implements Runnable {
    public ShareHelper shareHelper;
    public Bitmap bitmap;
    public String fileName;
    public ShareHelper.Callback callback;

    public ImageSaveTask(ShareHelper shareHelper, Bitmap bitmap, String fileName, ShareHelper.Callback callback) {
        this.shareHelper = shareHelper;
        this.bitmap = bitmap;
        this.fileName = fileName;
        this.callback = callback;
    }

    @Override
    public void run() {
        shareHelper.saveImage(bitmap, fileName, callback);
    }
}
