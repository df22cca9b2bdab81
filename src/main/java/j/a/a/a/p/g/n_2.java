/*
 * Builds an immutable record of a given string plus the app icon's resource ID, width and height,
 * reading the size without loading the full bitmap. The static factory returns null when the
 * string is null or when any step throws, logging the failure instead of passing it on.
 */
package j.a.a.a.p.g;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

public class n_2 {
    public final String a;
    public final int b;
    public final int c;
    public final int d;

    public static n_2 a(Context context, String str) {
        n_2 appIconInfo = null;
        if (str != null) {
            try {
                int iconResourceId = j.a.a.a.p.b.j_2.c(context);
                j.a.a.a.c logger = j.a.a.a.f.a();
                String tag = "Fabric";
                StringBuilder sb = new StringBuilder();
                sb.append("App icon resource ID is ");
                sb.append(iconResourceId);
                String message = sb.toString();
                if (logger.a(tag, 3)) {
                    Log.d(tag, message, null);
                }
                // Only the bounds are decoded, to read the icon size
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeResource fills outWidth and outHeight but
                // returns no bitmap, so no pixel memory is allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(context.getResources(), iconResourceId, options);
                appIconInfo = new n_2(str, iconResourceId, options.outWidth, options.outHeight);
            } catch (Exception e) {
                j.a.a.a.c errorLogger = j.a.a.a.f.a();
                String errorTag = "Fabric";
                String errorMessage = "Failed to load icon";
                if (errorLogger.a(errorTag, 6)) {
                    Log.e(errorTag, errorMessage, e);
                }
            }
        }
        return appIconInfo;
    }

    /**
     * Fields are stored as given: a the string, b the resource ID, c the width, d the height.
     */
    public n_2(String a, int b, int c, int d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }
}
