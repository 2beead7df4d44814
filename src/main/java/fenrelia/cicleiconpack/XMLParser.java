package fenrelia.cicleiconpack;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The theme's icon pack: res/xml/namefilter maps a component, as ComponentInfo{pkg/cls}, to the
 * name of the drawable that is its glyph.
 */
public class XMLParser {
    private static final String TAG = "XMLParser";
    private final Map<String, String> drawableNames = new HashMap<>();

    public XMLParser(Context context) {
        Resources r = context.getResources();
        XmlResourceParser xrp = r.getXml(r.getIdentifier("namefilter", "xml", context.getPackageName()));
        try {
            int eventType = xrp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && xrp.getName().equals("item")) {
                    String component = xrp.getAttributeValue(null, "component");
                    // Only the first item for a component counts.
                    if (component != null)
                        drawableNames.putIfAbsent(component, xrp.getAttributeValue(null, "drawable"));
                }
                eventType = xrp.next();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            xrp.close();
        }
    }

    /** The glyph for the component drawn into a size x size bitmap, or null when none is mapped. */
    public Bitmap getIcon(Context context, String packageName, String className, int userId, int size) {
        String name = drawableNames.get(new ComponentName(packageName, className).toString());
        if (name == null)
            return null;
        Resources r = context.getResources();
        Drawable glyph = r.getDrawable(r.getIdentifier(name, "drawable", context.getPackageName()));
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        glyph.setBounds(0, 0, size, size);
        glyph.draw(new Canvas(icon));
        return icon;
    }
}
