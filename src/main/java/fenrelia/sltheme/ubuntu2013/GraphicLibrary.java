package fenrelia.sltheme.ubuntu2013;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;

/**
 * Builds a copy of a bitmap with a blurred, tinted copy of its alpha drawn behind it as a drop
 * shadow.
 */
public class GraphicLibrary {
    public static Bitmap addShadow(Bitmap bm, int color, int size, int dx, int dy) {
        Bitmap mask = bm;
        int left = dx - size;
        int top = dy - size;

        // The output keeps the source size, so any shadow that falls past its edges is cut off.
        Bitmap bmOut = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOut);
        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

        Paint ptBlur = new Paint();
        ptBlur.setMaskFilter(new BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL));
        // The blurred mask spreads by the blur radius on each side, so it is placed at (dx - size,
        // dy - size). For size 4, dx 0 and dy 4 that is (-4, 0).
        int offsetXY[] = {left, top};
        Bitmap bmAlpha = mask.extractAlpha(ptBlur, offsetXY);
        // draw shadow
        Paint ptAlphaColor = new Paint();
        // The alpha-only bitmap takes this paint's colour, so the alpha of color sets how dark the
        // shadow is.
        ptAlphaColor.setColor(color);
        canvas.drawBitmap(bmAlpha, left, top, ptAlphaColor);
        bmAlpha.recycle();

        // draw original object
        canvas.drawBitmap(bm, 0, 0, null);
        return bmOut;
    }
}
