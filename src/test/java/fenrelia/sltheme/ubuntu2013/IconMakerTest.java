/*
 * Checks, under Robolectric with the Device shadow, what the theme's IconMaker returns for each
 * launcher request and for its helpers. Before every test the four Device apps are installed and a
 * fresh IconMaker is built, and assertions read single pixels of 192-pixel results. App, shortcut
 * and category icons, the package-manager fallback and the drawable-name lookup are checked
 * through the installed apps. The static grey-scale, background, shadow and colour helpers are
 * checked with small hand-built bitmaps. The pixel coordinates assume size 192, so a change to the
 * icon layout means revisiting them.
 */
package fenrelia.sltheme.ubuntu2013;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.class)
public class IconMakerTest {
    /**
     * Indices follow Device.APPS: 0 is the activity that namefilter maps, 2 the unmapped star and
     * 3 the unmapped adaptive icon.
     */
    static final String[] MAPPED = Device.APPS[0];
    static final String[] UNMAPPED = Device.APPS[2];
    static final String[] ADAPTIVE = Device.APPS[3];

    IconMaker maker;
    int userId;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so the apps are installed again before
        // every IconMaker is built.
        Device.installApps();
        maker = new IconMaker();
        // The user id the maker reports for the current profile; the profile checks in the
        // default-icon test are made relative to it.
        userId = IconMaker.getUserHandleId();
    }

    /** A blue icon with a white square in its middle, as a shortcut's. */
    static Bitmap shortcutIcon() {
        // Blue 0xFF1E88E5 fills all 48 by 48 pixels, then the clip keeps the white to the 24-pixel
        // square from 12 to 36.
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(icon);
        c.drawColor(0xFF1E88E5);
        c.clipRect(12, 12, 36, 36);
        c.drawColor(Color.WHITE);
        return icon;
    }

    static boolean isBlue(int color) {
        // Opaque, with blue beating red by more than 100: the shortcut's blue passes (229 against
        // 30) and white fails.
        return Color.alpha(color) == 255 && Color.blue(color) > Color.red(color) + 100;
    }

    @Test
    public void startCreatesMyAppFromTheManifestAndReadsTheWallpaperPalette() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof myApp);
        assertSame(RuntimeEnvironment.getApplication(), myApp.getAppContext());
        // The field is private, so reflection reads it; index 0 is taken as the vibrant swatch,
        // and a tolerance of 8 per channel lets it differ slightly from the exact wallpaper
        // colour.
        Field field = IconMaker.class.getDeclaredField("completePalette");
        field.setAccessible(true);
        int vibrant = ((int[]) field.get(maker))[0];
        // The purple half of the wallpaper is its vibrant swatch.
        assertTrue(Integer.toHexString(vibrant), Math.abs(Color.red(vibrant) - Color.red(Device.WALLPAPER_BOTTOM)) < 8
                && Math.abs(Color.blue(vibrant) - Color.blue(Device.WALLPAPER_BOTTOM)) < 8);
    }

    @Test
    public void appIconsTakeTheThemeGlyphForAMappedComponent() {
        Bitmap drawer = maker.getDrawerAppIcon(MAPPED[0], MAPPED[1], userId, 192);
        assertEquals(192, drawer.getWidth());
        assertEquals(192, drawer.getHeight());
        // The white diamond glyph sits in the middle, on a background tinted green like the app's icon.
        assertEquals(Color.WHITE, drawer.getPixel(96, 110));
        // Drawer icons fill the whole square, so a point near the lower-left corner already shows
        // the background.
        int tint = drawer.getPixel(20, 180);
        assertEquals(255, Color.alpha(tint));
        assertTrue(Integer.toHexString(tint), Color.green(tint) > Color.red(tint) && Color.green(tint) > Color.blue(tint) + 100);

        Bitmap home = maker.getHomeScreenAppIcon(0, MAPPED[0], MAPPED[1], userId, 192);
        // Home icons are cut to a shape with transparent corners: (2,2) has alpha 0, while the
        // bottom middle at (96,182) must equal the drawer's tint exactly.
        assertEquals(Color.WHITE, home.getPixel(96, 96));
        assertEquals(0, Color.alpha(home.getPixel(2, 2)));
        assertEquals(tint, home.getPixel(96, 182));
    }

    @Test
    public void appIconsGreyTheAppsOwnIconForAnUnmappedComponent() {
        // Drawer and home paths are held to the same pixel checks.
        for (Bitmap icon : new Bitmap[]{maker.getDrawerAppIcon(UNMAPPED[0], UNMAPPED[1], userId, 192),
                maker.getHomeScreenAppIcon(0, UNMAPPED[0], UNMAPPED[1], userId, 192)}) {
            // The orange star's middle becomes a faint white over the orange background, not the
            // theme's opaque glyph nor the star's own colour.
            int background = icon.getPixel(96, 180);
            int middle = icon.getPixel(96, 100);
            assertNotEquals(Color.WHITE, middle);
            assertTrue(Integer.toHexString(middle) + " over " + Integer.toHexString(background),
                    Color.blue(middle) > Color.blue(background) + 20 && Color.green(middle) > Color.green(background) + 10);
        }
        // An adaptive launcher icon is drawn and greyed too: its robot comes out white.
        assertEquals(Color.WHITE, maker.getDrawerAppIcon(ADAPTIVE[0], ADAPTIVE[1], userId, 192).getPixel(96, 100));
        assertEquals(Color.WHITE, maker.getHomeScreenAppIcon(0, ADAPTIVE[0], ADAPTIVE[1], userId, 192).getPixel(96, 100));
    }

    @Test
    public void shortcutIconsThemeTheGivenBitmapAndNullGivesNull() {
        Bitmap drawer = maker.getDrawerShortcutIcon("#Intent;end", shortcutIcon(), userId, 192);
        assertEquals(192, drawer.getWidth());
        assertTrue(isBlue(drawer.getPixel(20, 180)));
        assertEquals(Color.WHITE, drawer.getPixel(96, 110));
        // A missing input bitmap gives null, not a blank themed icon.
        assertNull(maker.getDrawerShortcutIcon("#Intent;end", null, userId, 192));

        Bitmap home = maker.getHomeScreenShortcutIcon(0, "#Intent;end", shortcutIcon(), userId, 192);
        assertEquals(192, home.getHeight());
        assertTrue(isBlue(home.getPixel(96, 182)));
        assertEquals(Color.WHITE, home.getPixel(96, 96));
        // Like home app icons, home shortcut icons keep their corners transparent.
        assertEquals(0, Color.alpha(home.getPixel(2, 2)));
    }

    @Test
    public void categoryIconIsNotSupplied() {
        assertNull(maker.getCategoryIcon("games"));
    }

    @Test
    public void defaultIconComesFromThePackageManagerAndAMissingAppThrows() {
        Bitmap icon = ((BitmapDrawable) maker.getDefaultIcon(myApp.getAppContext(), UNMAPPED[0], UNMAPPED[1], userId, 1)).getBitmap();
        // Another profile's icon, which LauncherApps can't give here, is decoded from the app's
        // resources at the screen's density (mdpi), a quarter of the 640 dpi icon's width.
        Bitmap decoded = ((BitmapDrawable) maker.getDefaultIcon(myApp.getAppContext(), UNMAPPED[0], UNMAPPED[1], userId + 10, 1)).getBitmap();
        assertEquals(4 * decoded.getWidth(), icon.getWidth());
        // Asked with 96 and 48, the drawable must come back bounded to 48 by 48 at the origin.
        assertEquals(new Rect(0, 0, 48, 48), maker.getSVGdrawable(UNMAPPED[0], UNMAPPED[1], 96, 48, userId).getBounds());
        // An app that isn't installed throws rather than returning null.
        assertThrows(Resources.NotFoundException.class,
                () -> maker.getDefaultIcon(myApp.getAppContext(), "com.example.missing", "com.example.missing.Main", userId, 1));
    }

    @Test
    public void resourceFileNameIsTheMappedDrawableElseEmpty() {
        // An unmapped component gives an empty string, not null.
        assertEquals("settings", maker.getResourceFileName(MAPPED[0], MAPPED[1]));
        assertEquals("", maker.getResourceFileName(UNMAPPED[0], UNMAPPED[1]));
    }

    @Test
    public void greyScaleMapsBrightnessToWhiteAlphaAndStretchesAFaintGlyph() {
        Bitmap strong = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        strong.setPixel(0, 0, Color.WHITE);
        strong.setPixel(1, 0, 0xFF808080);
        Bitmap grey = IconMaker.bitmapToGreyScale(strong);
        assertEquals(Color.WHITE, grey.getPixel(0, 0));
        // White gives full alpha; 0xFF808080 gives alpha 64, and the colour is always white.
        assertEquals(Color.argb(64, 255, 255, 255), grey.getPixel(1, 0));

        // Alone, the grey's 64 (max 64.76) is stretched to 252, and transparency stays.
        Bitmap faint = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        faint.setPixel(0, 0, 0xFF808080);
        grey = IconMaker.bitmapToGreyScale(faint);
        // The test expects 64 × 255 / 64.76 ≈ 252.0, which comes out as 252.
        assertEquals(Color.argb(252, 255, 255, 255), grey.getPixel(0, 0));
        assertEquals(0, Color.alpha(grey.getPixel(1, 0)));
        assertNull(IconMaker.bitmapToGreyScale(null));
    }

    @Test
    public void backgroundsFallBackToGreyWhenTheIconHasNoVibrantColour() {
        Bitmap greyIcon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        greyIcon.eraseColor(0xFF808080);
        Bitmap square = Bitmap.createBitmap(192, 192, Bitmap.Config.ARGB_8888);
        maker.drawBackground(square, greyIcon);
        // Without a vibrant colour, the square background and the circle background fall back to
        // different greys.
        assertEquals(0xFF555555, square.getPixel(96, 96));
        Bitmap circle = Bitmap.createBitmap(192, 192, Bitmap.Config.ARGB_8888);
        maker.drawBackgroundAsCircle(circle, greyIcon);
        assertEquals(0xFF888888, circle.getPixel(96, 96));
    }

    @Test
    public void shadowFallsBelowTheShapeAndKeepsIt() {
        Bitmap shape = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(shape);
        c.clipRect(10, 10, 30, 30);
        c.drawColor(Color.WHITE);
        // The white shape is the 20-pixel square from 10 to 30 in a 40-pixel bitmap, and the size
        // must stay 40.
        Bitmap shadowed = GraphicLibrary.addShadow(shape, 0x33000000, 4, 0, 4);
        assertEquals(40, shadowed.getWidth());
        assertEquals(Color.WHITE, shadowed.getPixel(20, 20));
        // y = 33 is three rows below the shape's bottom edge; the shadow there is black, and no
        // stronger than the 0x33 alpha it was given.
        int below = shadowed.getPixel(20, 33);
        assertTrue(Color.alpha(below) > 0 && Color.alpha(below) <= 0x33 && Color.red(below) == 0);
        // Four rows above the top edge nothing shows, so the shadow doesn't reach upward that far.
        assertEquals(0, Color.alpha(shadowed.getPixel(20, 6)));
        // Dropped straight down, the shadow spreads as far left of the shape as right of it.
        assertEquals(Color.alpha(shadowed.getPixel(9, 20)), Color.alpha(shadowed.getPixel(30, 20)));
    }

    @Test
    public void colourHelpers() {
        // Pure green counts as too light and pure red doesn't.
        assertTrue(maker.isTooLight(0xFF00FF00));
        assertFalse(maker.isTooLight(0xFFFF0000));
        // Each channel's 200 (0xC8) becomes 160 (0xA0), four fifths of it, and the half alpha
        // comes back opaque.
        assertEquals(0xFFA0A0A0, maker.makeColorDarker(0x80C8C8C8));
    }
}
