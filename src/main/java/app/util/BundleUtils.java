/*
 * Bundle helpers: copyBundle makes a shallow copy that keeps only String and boxed primitive
 * values, and getManufacturer reports the device maker from Build.
 */
package app.util;

import android.os.Build;
import android.os.Bundle;

import java.util.Set;

public abstract class BundleUtils {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    /**
     * Example: a bundle holding a=1, an int array under b and null under c copies to just a=1.
     */
    public static Bundle copyBundle(Bundle bundle) {
        Bundle buffer = new Bundle();
        // A null bundle, or any exception while reading, stops the loop; the entries copied so far
        // are still returned, so a null input gives an empty Bundle.
        try {
            Set<String> set = bundle.keySet();
            // Values of any other type, and keys mapped to null, fail every instanceof test and
            // are left out of the copy.
            for (String key : set) {
                Object value = bundle.get(key);
                if (value instanceof Integer) {
                    buffer.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    buffer.putBoolean(key, (Boolean) value);
                } else if (value instanceof String) {
                    buffer.putString(key, (String) value);
                }
                else if (value instanceof Byte) {
                    buffer.putByte(key, (Byte) value);
                }
                else if (value instanceof Character) {
                    buffer.putChar(key, (Character) value);
                }
                else if (value instanceof Double) {
                    buffer.putDouble(key, (Double) value);
                }
                else if (value instanceof Float) {
                    buffer.putFloat(key, (Float) value);
                }
                else if (value instanceof Long) {
                    buffer.putLong(key, (Long) value);
                }
                else if (value instanceof Short) {
                    buffer.putShort(key, (Short) value);
                }
            }
        } catch (Exception ignore) {
            // NO-OP
        }
        return buffer;
    }

    private static final String[] GLIDE_CLASS_NAMES = new String[]{
        "com.bumptech.glide.load.resource.gif.GifDrawable",
        "com.bumptech.glide.Glide",
    };

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

}
