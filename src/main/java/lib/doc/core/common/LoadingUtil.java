/*
 * Holds two pieces of static state: a list of cards that grows with each addStyle call, and at
 * most one modal message dialog at a time.
 */
package lib.doc.core.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载框, and the card list that addStyle fills.
 */
public class LoadingUtil {
    public static List<StyleItem> styleList = new ArrayList<>();
    public static Dialog dialog;

    public static void addStyle(String content, String key, int imageRes, int width, int height) {
        // Appends on every call, duplicates included. No method here clears the list.
        styleList.add(new StyleItem(content, key, imageRes, width, height));
    }

    public static void show(Context context, String message) {
        // Closing the earlier dialog first keeps show from leaving two loading boxes open.
        dismiss();
        dialog = new AlertDialog.Builder(context).setMessage(message).setCancelable(false).show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so a second dismiss does nothing.
        dialog = null;
    }
}
