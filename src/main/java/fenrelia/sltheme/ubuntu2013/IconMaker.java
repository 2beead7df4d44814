/*
 * Builds themed launcher icons. Each public icon request creates a square ARGB bitmap and paints a
 * background tinted from the source icon's palette: a multiplied background drawable for drawer
 * icons, or a filled circle for home-screen icons. It then draws either the icon pack's bitmap
 * from XMLParser or a white silhouette made from the app's own icon, and finally an overlay
 * drawable. Source icons come from getDefaultIcon, which tries a high-density lookup and then
 * plain bitmap decoding. All resources are read through the static context held by myApp, so an
 * IconMaker can only be built after the application object exists.
 */
package fenrelia.sltheme.ubuntu2013;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;
import android.support.annotation.NonNull;
import android.support.v7.graphics.Palette;
import android.util.DisplayMetrics;
import android.util.Log;

import fenrelia.cicleiconpack.XMLParser;
import fenrelia.icongenerator.IconMakerInterface;
import fenrelia.library.SystemUtilities;
import fenrelia.library.tool;

import org.xmlpull.v1.XmlPullParser;

public class IconMaker implements IconMakerInterface {
    private static final String TAG ="IconMaker";
    /**
     * These defaults stay only when extractPalette finds no readable wallpaper bitmap. Otherwise
     * they are replaced by arrays of three, three and six colours, and any entry may be 0
     * (transparent) when Palette lacks that swatch.
     */
    private int darkPattern [] =    {0xFF00BCD4, 0xFF00838F, 0xFF0097A7, 0xFF00ACC1, 0xFF4DD0E1};
    private int lightPattern [] =   {0xFF00BCD4, 0xFF00838F, 0xFF0097A7, 0xFF00ACC1, 0xFF4DD0E1};
    private int completePalette []= {0xFF00BCD4, 0xFF00838F, 0xFF0097A7, 0xFF00ACC1, 0xFF4DD0E1};
    /**
     * Drawables are loaded once on first use and then shared across calls, which is why every draw
     * method resets their bounds to the target bitmap before drawing.
     */
    Drawable background;
    Drawable maschera;
    Drawable bubbleMaschera;
    XMLParser xmlParser;

    /**
     * The palette is taken from the wallpaper before the parser exists; both read myApp's static
     * context, which is null until the application has been constructed.
     */
    public IconMaker() {
        extractPalette();
        xmlParser = new XMLParser(myApp.getAppContext());
    }

    void extractPalette() {
        // Only a BitmapDrawable wallpaper is read, and its bitmap is checked for null and recycled
        // state before Palette samples it.
        Bitmap b = ((BitmapDrawable)myApp.getAppContext().getWallpaper()).getBitmap();
        if(b != null && !b.isRecycled()) {
            Palette palette = Palette.from(b).generate();
            int vibrant = palette.getVibrantColor(Color.TRANSPARENT);
            int vibrantLight = palette.getLightVibrantColor(Color.TRANSPARENT);
            int vibrantDark = palette.getDarkVibrantColor(Color.TRANSPARENT);
            int muted = palette.getMutedColor(Color.TRANSPARENT);
            int mutedLight = palette.getLightMutedColor(Color.TRANSPARENT);
            int mutedDark = palette.getDarkMutedColor(Color.TRANSPARENT);
            darkPattern = new int[]{muted,vibrantDark, mutedDark};
            lightPattern = new int[]{vibrant , mutedLight ,  vibrantLight};
            completePalette = new int[]{vibrant,vibrantLight,vibrantDark,muted,mutedLight,mutedDark};
        }
    }

    public Drawable getSVGdrawable(String packageName, String className, int canvasSize, int iconSize, int userId) {
        Drawable draw = getDefaultIcon(myApp.getAppContext(),packageName,className,userId,1);
        // The returned drawable is given a square iconSize bounds so it can be drawn directly.
        draw.setBounds(0,0,iconSize,iconSize);
        return draw;
    }

    @NonNull
    public Drawable getDefaultIcon(Context packageContext, String packageName, String className, int userId,int pictureSize) throws Resources.NotFoundException {
        // A first pass asks for the XXXHIGH-density drawable so the largest artwork is used. If
        // that yields nothing, a second pass decodes the raw icon resource. Failure of both passes
        // throws NotFoundException, so callers get a non-null drawable or an exception.
        Intent i = new Intent();
        i.setClassName(packageName,className);
        Drawable draw = null;

        if(tool.atLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
            try {
                PackageManager pm = packageContext.getPackageManager();
                int screenDensity= DisplayMetrics.DENSITY_XXXHIGH;
                // The current user (-1, or the id from getUserHandleId) and any pre-Lollipop
                // device use PackageManager directly. Other profiles go through LauncherApps,
                // which can see another user's activities.
                if (userId == -1 || userId == getUserHandleId() || !tool.atLeast(Build.VERSION_CODES.LOLLIPOP)) {
                    ActivityInfo activityInfo = pm.getActivityInfo(new ComponentName(packageName,className), 0);
                    Resources resources = packageContext.getPackageManager().getResourcesForApplication(activityInfo.packageName);
                    draw = resources.getDrawableForDensity(activityInfo.getIconResource(), screenDensity);
                } else {
                    draw = findIconForUser(packageContext,packageName, className, userId,screenDensity);
                }
                Log.d(TAG,"bounds "+draw.getIntrinsicWidth());
            } catch (Exception | OutOfMemoryError e) {
                Log.e(TAG, "getDrawableForDensitityError",e.fillInStackTrace());
            }
        }
        if(draw == null){
            try {
                ActivityInfo activityInfo = packageContext.getPackageManager().getActivityInfo(new ComponentName(packageName,className), 0);
                int id = activityInfo.getIconResource();
                Resources resources = packageContext.getPackageManager().getResourcesForApplication(activityInfo.packageName);
                BitmapFactory.Options opt = new BitmapFactory.Options();
                try {
                    draw = new BitmapDrawable(BitmapFactory.decodeResource(resources, id, opt));
                } catch (OutOfMemoryError m) {}
                if(draw==null) {
                    try {
                        // On a second OutOfMemoryError the decode is retried at half width and
                        // half height, which is a quarter of the pixels.
                        opt.inSampleSize = 2;
                        draw = new BitmapDrawable(BitmapFactory.decodeResource(resources, id, opt));
                    } catch (OutOfMemoryError m) { }
                }

            } catch (Exception ex) {
                Log.e(TAG, "getActivityIcon", ex.fillInStackTrace());
            }
        }
        if(draw == null)
            throw new Resources.NotFoundException();

        return draw;
    }

    /**
     * Produces a white bitmap whose alpha follows brightness raised to the fourth power, so dark
     * pixels nearly vanish and bright ones dominate. For an opaque pixel (200,100,60): the average
     * is 120 by integer division, then 56.5, then 12.5, and times 4 gives alpha 50. Pure white
     * stays at 255.
     */
    public static Bitmap bitmapToGreyScale(Bitmap mBitmap) {
        Bitmap bm = null;
        if(mBitmap == null)
            return null;
        // The copy must be mutable, because setPixel is called on it. The caller's bitmap is never
        // written.
        bm = mBitmap.copy(mBitmap.getConfig(), true);
        float max = 0;
        for(int i = 0; i < bm.getWidth(); i++) {
            for(int j = 0; j < bm.getHeight(); j++) {
                int pixel = bm.getPixel(i, j);
                float avg = (Color.blue(pixel) + Color.red(pixel) + Color.green(pixel)) / 3;
                // Premultiplying by the pixel's own alpha keeps transparent areas of the source
                // transparent.
                avg *= (Color.alpha(pixel)/255f);
                avg = (avg * avg)/255;
                avg = (avg * avg)/255;
                avg = Math.min(255,avg*4);

                if (avg > max)
                    max = avg;

                bm.setPixel(i, j, Color.argb((int) avg, 255, 255, 255));
            }
        }
        // stretch the alpha so that the strongest pixel becomes fully opaque
        if(max < 240)
            for(int i = 0; i < bm.getWidth(); i++) {
                for (int j = 0; j < bm.getHeight(); j++) {
                    int pixel = bm.getPixel(i, j);
                    int pixelAlpha = Color.alpha(pixel);
                    pixelAlpha = (int)((pixelAlpha/max)*255f);
                    bm.setPixel(i, j, Color.argb(pixelAlpha, 255, 255, 255));
                }

            }
        return bm;
    }

    /**
     * Scans the namefilter XML for an item whose component attribute equals
     * ComponentName.toString(), which has the form ComponentInfo{package/class}. It returns that
     * item's drawable attribute from the first match, or an empty string when nothing matches or
     * parsing fails.
     */
    public String getResourceFileName(String packageName,String className) {
        String defaultName = "";

        ComponentName toFind = new ComponentName(packageName,className);

        Context c = myApp.getAppContext();
        Resources r = c.getResources();
        XmlResourceParser xrp = r.getXml(R.xml.namefilter);

        try {
            int eventType = xrp.getEventType();
           while (eventType != XmlPullParser.END_DOCUMENT) {
               if (eventType == XmlPullParser.START_TAG) {
                   if(xrp.getName().compareTo("item")==0) {
                       if(xrp.getAttributeValue(null,"component") != null && xrp.getAttributeValue(null,"component").compareTo(toFind.toString()) == 0) {
                           Log.e("FIND", xrp.getAttributeValue(null, "component"));
                           defaultName = xrp.getAttributeValue(null, "drawable");
                           break;
                       }
                   }
               }
                eventType = xrp.next();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e.fillInStackTrace());
        }
        xrp.close();
        return defaultName;
    }

    long startTime = 0;
    int count = 0;
    int counter=0;

    /**
     * These two methods log the milliseconds elapsed since startLap under the tag LAP followed by
     * a running index. startLap resets the index to 0.
     */
    void startLap() {
        startTime = System.currentTimeMillis();
        count = 0;
    }

    void getLap() {
        Log.v("LAP"+count,"time: "+(System.currentTimeMillis() - startTime));
        count++;
    }

    //real public functions go here

    public void drawBackground(Bitmap bmp,Bitmap appIcon) {
        Canvas c = new Canvas(bmp);
        Palette palette = Palette.from(appIcon).generate();

            if(background == null){
                background = myApp.getAppContext().getResources().getDrawable(R.drawable.background);
            }
            background.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
            background.draw(c);

        //TODO extract a valid color fro the colors scheme
        int color = 0;
        // A value of 0 means Palette found no such swatch. The colours are tried in this order:
        // vibrant, dark vibrant, light vibrant, dark muted, light muted, then opaque grey.
        color = palette.getVibrantColor(0);
        if(color == 0)
            color = palette.getDarkVibrantColor(0);

        if(color == 0)
            color = palette.getLightVibrantColor(0);


        if(color == 0)
            color = palette.getDarkMutedColor(0);

        if(color == 0)
            color = palette.getLightMutedColor(0);
        if(color == 0)
            color = 0xFF555555;

        c.drawColor(color, PorterDuff.Mode.MULTIPLY);
        c.save();
    }


    public void drawBackgroundAsCircle(Bitmap bmp,Bitmap appIcon) {
        Canvas c = new Canvas(bmp);
        Palette palette = Palette.from(appIcon).generate();

        Paint p = new Paint();
        //TODO extract a valid color fro the colors scheme
        p.setColor(palette.getVibrantColor(palette.getDarkVibrantColor(Color.GRAY)));
        p.setDither(true);
        p.setAntiAlias(true);

        // The radius is 95% of half the width, so the circle keeps a small margin. For a 192 px
        // bitmap it is centred at (96,96) with radius 91.2.
        c.drawCircle(bmp.getWidth() / 2,bmp.getHeight() / 2,bmp.getWidth() / 2 * 0.95f, p);

        c.save();
    }

    public void drawOverlay(Bitmap bmp) {
        Canvas c = new Canvas(bmp);
            // Overlays are drawn last by the callers, so they sit above the icon.
            if(maschera == null){
                maschera = myApp.getAppContext().getResources().getDrawable(R.drawable.maschera);
            }
            maschera.setBounds(0, 0, bmp.getWidth(),bmp.getHeight());
            maschera.draw(c);
        c.save();
    }
    public void drawBubbleOverlay(Bitmap bmp) {
        Canvas c = new Canvas(bmp);
        if(bubbleMaschera == null){
            bubbleMaschera = myApp.getAppContext().getResources().getDrawable(R.drawable.iconbubbleupon);
        }
        bubbleMaschera.setBounds(0, 0, bmp.getWidth(),bmp.getHeight());
        bubbleMaschera.draw(c);
        c.save();
    }

    public void drawIcon(Bitmap bmp,Bitmap appIcon,int iconSize) {
        float ratio = 1.2f;
        // The shadow is 20% black (alpha 0x33), blurred by 1/48 of the canvas width and shifted
        // down by the same amount. A 192 px canvas gives 4 px. It is clipped to the icon bitmap's
        // own size.
        int shadowSize = bmp.getWidth() / 48;
        Bitmap t = GraphicLibrary.addShadow(appIcon,0x33000000,shadowSize,0,shadowSize);
        Canvas c2 = new Canvas(bmp);
        // The bitmap is drawn at its own size; iconSize only sets the position. The vertical
        // offset is multiplied by 1.2, so for 192 and 134 the left edge is 29 and the top edge is
        // 34.8, placing the icon below centre.
        c2.drawBitmap(t,(c2.getWidth()- iconSize )/2,(c2.getHeight()- iconSize )/ 2*ratio,null);
        c2.save();
    }

    public void drawBubbleIcon(Bitmap bmp,Bitmap appIcon,int iconSize) {
        int shadowSize = bmp.getWidth() / 48;
        Bitmap t = GraphicLibrary.addShadow(appIcon,0x33000000,shadowSize,0,shadowSize);
        Canvas c2 = new Canvas(bmp);
        // Unlike drawIcon, the shadowed bitmap is scaled into a centred iconSize square, so any
        // source size fits. For 192 and 134 the square spans (29,29) to (163,163).
        Rect rect=new Rect((c2.getWidth()- iconSize )/2,(c2.getHeight()- iconSize )/ 2,(c2.getWidth()+ iconSize )/2,(c2.getHeight()+ iconSize )/ 2);
        c2.drawBitmap(t,null,rect,null);
        c2.save();
    }

    /** A bitmap icon's own bitmap, or any other drawable (adaptive, vector) drawn at its own size. */
    static Bitmap drawableToBitmap(Drawable draw) {
        if (draw instanceof BitmapDrawable)
            return ((BitmapDrawable) draw).getBitmap();
        // A drawable without an intrinsic size reports -1, for which createBitmap throws
        // IllegalArgumentException.
        Bitmap b = Bitmap.createBitmap(draw.getIntrinsicWidth(), draw.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        draw.setBounds(0, 0, b.getWidth(), b.getHeight());
        draw.draw(new Canvas(b));
        return b;
    }

    @Override
    public Bitmap getHomeScreenAppIcon(@NonNull int iconType, @NonNull String packageName,@NonNull String className,int userId, int size) {

        Log.v(TAG, "requiring icon for " + new ComponentName(packageName,className).toString());
        // The circle colour comes from the app's own icon even when the pack supplies the picture.
        // A pack icon fills 70% of the side, and the fallback silhouette fills 65%: 134 or 124 px
        // for size 192.
        Bitmap source = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);


        // NotFoundException from getDefaultIcon propagates to the caller when no icon can be
        // loaded.
        Drawable defaultAppIcon = getDefaultIcon(myApp.getAppContext(),packageName, className,userId,2);
        Bitmap defaultAppIconB =  drawableToBitmap(defaultAppIcon);
        drawBackgroundAsCircle(source, defaultAppIconB);
        int pictureSize = (int) (source.getWidth()*0.7f);
        Bitmap drawableIcon = xmlParser.getIcon(myApp.getAppContext(),packageName,className,userId,pictureSize);
        // A null result from the parser means the pack has no icon for this component. The app
        // icon is then normalized and turned into a white silhouette.
        if (drawableIcon == null) {
            pictureSize = (int) (source.getWidth()*0.65f);
            drawableIcon = bitmapToGreyScale(SystemUtilities.normalize(defaultAppIconB));
        }
        drawBubbleIcon(source,drawableIcon, pictureSize);
        drawBubbleOverlay(source);

        return source;
    }

    /* This method is called when we want to obtain the icon of an homescreen shortcut
     *   @param inputBitmap is the original icon bitmap of the shortcut
     */
    @Override
    public Bitmap getHomeScreenShortcutIcon(int iconType, @NonNull String intent, @NonNull Bitmap inputBitmap, int userId, int size) {

        // A null inputBitmap yields a null result. Otherwise the normalized silhouette is scaled
        // to 70% of the side and placed inside the bubble.
        Bitmap source = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        drawBackgroundAsCircle(source,inputBitmap);
        if (inputBitmap == null)
            source = null;
        else {
            int pictureSize = (int) (source.getWidth()*0.7f);
            Bitmap inputIconScaled = bitmapToGreyScale(SystemUtilities.normalize(inputBitmap));
            // The bitmap is scaled to pictureSize first, so drawBubbleIcon's rect draws it at
            // nearly 1:1.
            inputIconScaled = Bitmap.createScaledBitmap(inputIconScaled,pictureSize,pictureSize,true);
            drawBubbleIcon(source,inputIconScaled, pictureSize);
            drawBubbleOverlay(source);
        }

        return source;
    }

    @Override
    public Bitmap getDrawerAppIcon(String packageName, String className,int userId, int size) {

        Log.v(TAG, "requiring icon for " + new ComponentName(packageName,className).toString());
        Bitmap source = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);


        // getDefaultIcon signals failure by throwing, so a missing app icon surfaces here as
        // NotFoundException.
        Drawable defaultAppIcon = getDefaultIcon(myApp.getAppContext(),packageName,className,userId, size/10);
        if(defaultAppIcon == null) {
            source = null;
        } else {
            Bitmap defaultAppIconBitmap = drawableToBitmap(defaultAppIcon);
            drawBackground(source, defaultAppIconBitmap);
            int pictureSize = (int) (source.getWidth() * 0.7f);
            Bitmap drawableIcon = xmlParser.getIcon(myApp.getAppContext(), packageName, className,userId, pictureSize);
            if (drawableIcon == null) {
                // The fallback renders the drawable itself at pictureSize before greyscaling it,
                // without the normalize step used for home-screen icons. This changes the bounds
                // of the drawable that was returned.
                defaultAppIcon.setBounds(0, 0, pictureSize, pictureSize);
                drawableIcon = Bitmap.createBitmap(pictureSize, pictureSize, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(drawableIcon);
                defaultAppIcon.draw(c);
                c.save();
                drawableIcon = bitmapToGreyScale(drawableIcon);
            }
            // Drawer icons use the multiplied background, the downward-shifted unscaled icon
            // placement and the drawer overlay.
            drawIcon(source, drawableIcon, pictureSize);
            drawOverlay(source);
        }

        return source;
    }

    @Override
    public Bitmap getDrawerShortcutIcon(@NonNull String intent, @NonNull Bitmap inputIcon, int userId, int size) {

        Bitmap source = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        if (inputIcon == null) {
            source = null;
        } else {
            drawBackground(source, inputIcon);
            int pictureSize = (int) (source.getWidth() * 0.7f);
            // Greyscale is applied before scaling to 70%, so the fourth-power curve works on the
            // original pixels.
            inputIcon = bitmapToGreyScale(inputIcon);
            inputIcon = Bitmap.createScaledBitmap(inputIcon, pictureSize, pictureSize, true);
            drawIcon(source, inputIcon, pictureSize);
            drawOverlay(source);
        }

        return source;
    }


    @Override
    public Bitmap getCategoryIcon(String categoryId) {
        // No category icons are produced; callers always receive null.
        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable findIconForUser(Context packageContext,String packageName, String className,int targetUser, int density) {


            LauncherApps la = (LauncherApps)
                    packageContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            UserHandle userPassed = resolveUserHandle(packageContext, targetUser);
            Intent launchIntent = (new Intent()).setClassName(packageName, className);
            LauncherActivityInfo launcherActivityInfo = la.resolveActivity(launchIntent, userPassed);
            return launcherActivityInfo.getIcon(density);


    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static UserHandle resolveUserHandle(Context context, int userId) {
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        for (UserHandle userHandle : um.getUserProfiles()) {
            int testId = userHandle.hashCode();
            if (testId == userId)
                return userHandle;
        }
        // -1 stands for the current user
        if(userId == -1)
            return android.os.Process.myUserHandle();
        return null;
    }

    public static int getUserHandleId() {
        // Process.myUserHandle() requires API 17. Older devices get -1, which getDefaultIcon
        // treats as the current user.
        return tool.atLeast(Build.VERSION_CODES.JELLY_BEAN_MR1) ? android.os.Process.myUserHandle().hashCode() : -1;
    }

    /**
     * Computes luminance with Rec. 709 weights on the RGB channels, ignoring alpha, and compares
     * it with a threshold of 180 out of 255. White (255) and pure green (182.4) count as too
     * light; pure red (54.2) does not.
     */
    public boolean isTooLight(int color) {
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = (color >> 0) & 0xFF;

        final float luminance= 0.2126f * red +  0.7152f * green +  0.0722f * blue;
        if (luminance > 180)
            return true;
        return false;
    }

    /**
     * Scales each channel to 80% with truncation, and Color.rgb makes the result opaque. For
     * example, 0x80 becomes 102, which is 0x66.
     */
    public int makeColorDarker(int source) {
        int red = (source >> 16) & 0xFF;
        int green = (source >> 8) & 0xFF;
        int blue = (source >> 0) & 0xFF;
        float reductor = 0.8f;
        return Color.rgb((int)(red*reductor),(int)(green*reductor),(int)(blue*reductor));
    }




}
