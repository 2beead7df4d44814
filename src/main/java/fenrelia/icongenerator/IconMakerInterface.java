package fenrelia.icongenerator;

import android.graphics.Bitmap;

/**
 * What a launcher asks of a theme's IconMaker: themed app, shortcut and category icons.
 */
public interface IconMakerInterface {
    Bitmap getHomeScreenAppIcon(int iconType, String packageName, String className, int userId, int size);

    Bitmap getHomeScreenShortcutIcon(int iconType, String intent, Bitmap inputBitmap, int userId, int size);

    Bitmap getDrawerAppIcon(String packageName, String className, int userId, int size);

    Bitmap getDrawerShortcutIcon(String intent, Bitmap inputIcon, int userId, int size);

    Bitmap getCategoryIcon(String categoryId);
}
