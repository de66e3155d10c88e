package lib.tools.android.util;

import android.content.res.Resources;

public class DensityUtil {

    /**
     * dp to pixels at the device's density.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
