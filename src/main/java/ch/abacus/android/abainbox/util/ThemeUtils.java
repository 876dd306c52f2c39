/*
 * Resolves a color attribute against the context's theme and returns 0 when the theme does not
 * define it. The finally block recycles the TypedArray even if reading throws.
 */
package ch.abacus.android.abainbox.util;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;

public class ThemeUtils {

    @ColorInt
    public static int getThemeAttrColor(Context context, @AttrRes int colorAttr) {
        int[] attrs = new int[]{colorAttr};
        TypedArray array = context.obtainStyledAttributes(null, attrs);
        try {
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }
}
