package lib.doc.core.storage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 图片存储: the channel's folder in the public Pictures folder, and sharing its images.
 */
public class DocFileStore {
    public String channelName;

    public DocFileStore(Context context, String channelName) {
        this.channelName = channelName;
    }

    public String getDirPath() {
        // External storage's Pictures folder, named from the same root as the FileProvider's
        // external-path, so that every saved file has a content Uri.
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/" + channelName);
        dir.mkdirs();
        return dir.getPath();
    }

    public void shareImage(Context context, String path) {
        shareImageWithText(context, path, null);
    }

    public void shareImageWithText(Context context, String path, String text) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (text != null && !text.isEmpty()) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
