/*
 * Copies every key and value of a sorted string map into a new Bundle as string entries, with the
 * map's key order.
 */
package ch.abacus.android.abaclik2.sync.base;

import android.os.Bundle;

import java.util.Map;
import java.util.TreeMap;

public class SyncBundleUtils {

    public static Bundle toBundle(TreeMap<String, String> extras) {
        final Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }
}
