package fenrelia.sltheme.ubuntu2013;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

/**
 * Builds a copy of a bitmap with a blurred, tinted copy of its alpha drawn behind it as a drop
 * shadow.
 */
public class GraphicLibrary {
    public static Bitmap addShadow(Bitmap bm, int color, int size, int dx, int dy) {
        // The output keeps the source size, so any shadow that falls past its edges is cut off.
        Bitmap bmOut = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOut);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Paint ptBlur = new Paint();
        ptBlur.setMaskFilter(new BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL));
        // extractAlpha fills in where the blurred mask starts, which lies further out than the blur
        // radius, so the mask is placed at that offset from (dx, dy).
        int offsetXY[] = new int[2];
        Bitmap bmAlpha = bm.extractAlpha(ptBlur, offsetXY);
        // draw shadow
        Paint ptAlphaColor = new Paint();
        // The alpha-only bitmap takes this paint's colour, so the alpha of color sets how dark the
        // shadow is.
        ptAlphaColor.setColor(color);
        canvas.drawBitmap(bmAlpha, dx + offsetXY[0], dy + offsetXY[1], ptAlphaColor);
        bmAlpha.recycle();

        // draw original object
        canvas.drawBitmap(bm, 0, 0, null);
        return bmOut;
    }
}
