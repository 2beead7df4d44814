package fenrelia.sltheme.ubuntu2013;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device and the launcher's host under Robolectric: the device's wallpaper (a
 * shadow of WallpaperManager, since Robolectric's own can't load at SDK 35) and other installed
 * apps. Register it with {@code @Config(shadows = Device.class)}.
 */
@Implements(WallpaperManager.class)
public class Device {
    /** The wallpaper's two halves: a teal one and a purple one. */
    static final int WALLPAPER_TOP = 0xFF00897B;
    static final int WALLPAPER_BOTTOM = 0xFF8E24AA;

    @Implementation
    protected Drawable getDrawable() {
        Bitmap wallpaper = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(wallpaper);
        c.drawColor(WALLPAPER_TOP);
        c.clipRect(0, 48, 96, 96);
        c.drawColor(WALLPAPER_BOTTOM);
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), wallpaper);
    }

    /**
     * Four apps: one whose component res/xml/namefilter maps, and three that it doesn't, the last
     * with an adaptive icon.
     */
    static final String[][] APPS = {
            {"com.android.settings", "com.android.settings.Settings"},
            {"com.example.mail", "com.example.mail.Inbox"},
            {"com.example.favorites", "com.example.favorites.Starred"},
            {"com.example.notes", "com.example.notes.Main"}};
    static final int[] APP_ICONS = {android.R.drawable.presence_online, android.R.drawable.ic_dialog_email, android.R.drawable.star_big_on,
            android.R.drawable.sym_def_app_icon};

    /** Installs the APPS, each with its framework icon from APP_ICONS. */
    static void installApps() {
        for (int i = 0; i < APPS.length; i++)
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addActivityIfNotPresent(new ComponentName(APPS[i][0], APPS[i][1])).icon = APP_ICONS[i];
    }
}
