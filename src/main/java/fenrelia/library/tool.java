package fenrelia.library;

import android.os.Build;

public class tool {
    /** True when the device runs the given API level or a later one. */
    public static boolean atLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }
}
