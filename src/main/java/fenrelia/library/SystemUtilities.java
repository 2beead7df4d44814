package fenrelia.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class SystemUtilities {
    private static final int NORMALIZED_SIZE = 192;

    /**
     * Redraws an icon, filtered, into a new 192 x 192 ARGB_8888 bitmap, so that the steps after it
     * get one size and keep the icon's alpha.
     */
    public static Bitmap normalize(Bitmap icon) {
        Bitmap out = Bitmap.createBitmap(NORMALIZED_SIZE, NORMALIZED_SIZE, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(icon, null, new Rect(0, 0, NORMALIZED_SIZE, NORMALIZED_SIZE), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
