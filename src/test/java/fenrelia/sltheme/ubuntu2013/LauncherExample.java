/*
 * Renders every kind of icon the theme offers for the Device setup and saves each one, so the
 * output can be looked at instead of asserted. It draws a drawer icon and a home icon for each
 * app, then both shortcut icons built from the mail app's own icon and an intent naming that
 * activity, and finally the category icon. Nothing is checked.
 */
package fenrelia.sltheme.ubuntu2013;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import fenrelia.icongenerator.IconMakerInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stands in for the launcher that loads this theme: on a device with a wallpaper and four apps
 * (Device), it asks the theme for each kind of icon and writes them as PNGs under target/icons.
 * The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.class)
public class LauncherExample {
    @Test
    public void drawIcons() throws Exception {
        Device.installApps();
        // Typed as the interface, so only the calls a launcher makes are used.
        IconMakerInterface theme = new IconMaker();
        int userId = IconMaker.getUserHandleId();
        for (String[] app : Device.APPS) {
            save("drawer-" + app[0], theme.getDrawerAppIcon(app[0], app[1], userId, 192));
            save("home-" + app[0], theme.getHomeScreenAppIcon(0, app[0], app[1], userId, 192));
        }
        ComponentName mail = new ComponentName(Device.APPS[1][0], Device.APPS[1][1]);
        // The cast relies on the mail app's installed framework icon loading as a bitmap.
        Bitmap shortcutIcon = ((BitmapDrawable) RuntimeEnvironment.getApplication().getPackageManager().getActivityIcon(mail)).getBitmap();
        // toUri(0) gives the "#Intent;...;end" form that the shortcut methods take.
        String intent = new Intent(Intent.ACTION_MAIN).setComponent(mail).toUri(0);
        save("drawer-shortcut", theme.getDrawerShortcutIcon(intent, shortcutIcon, userId, 192));
        save("home-shortcut", theme.getHomeScreenShortcutIcon(0, intent, shortcutIcon, userId, 192));
        save("category", theme.getCategoryIcon("games"));
    }

    static void save(String name, Bitmap icon) throws IOException {
        // The theme gives no category icon here, so a null prints a line instead of writing a
        // file.
        if (icon == null) {
            System.out.println(name + ": null (no icon)");
            return;
        }
        // The path is relative to the working directory, and mkdirs creates target/icons on the
        // first save.
        File file = new File("target/icons", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file.getAbsolutePath() + " " + icon.getWidth() + "x" + icon.getHeight());
    }
}
