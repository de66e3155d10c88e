/*
 * saveImage encodes a bitmap as PNG into dirPath/fileName on the calling thread. It then posts
 * exactly one of saveSuccess or saveError to the activity's UI thread. Those are the only two
 * Callback methods this class calls.
 */
package lib.doc.core.common;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享图片保存: writes a drawn card into dirPath and reports back on the activity's UI thread.
 */
public class ShareHelper {
    public Activity activity;
    public String dirPath;

    public ShareHelper(Activity activity, String dirPath) {
        this.activity = activity;
        this.dirPath = dirPath;
    }

    /**
     * Blocking file I/O, which ImageSaveTask runs as a Runnable. An existing file of the same name
     * is overwritten.
     */
    public void saveImage(Bitmap bitmap, String fileName, Callback callback) {
        File file = new File(dirPath, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                // A false return from compress becomes an exception, so it takes the same cleanup
                // path as a failed write.
                throw new IOException("PNG compress failed");
            }
            activity.runOnUiThread(() -> callback.saveSuccess(file.getPath()));
        } catch (Exception e) {
            // Removes any partial file, so a failed save leaves nothing under that name.
            file.delete();
            // String.valueOf turns a null message into the text "null" instead of passing null.
            activity.runOnUiThread(() -> callback.saveError(String.valueOf(e.getMessage())));
        }
    }

    public interface Callback {
        void copySuccess();

        void saveSuccess(String path);

        void copyError(String error);

        void saveError(String error);

        void loadingDismiss(String error);
    }
}
