/*
 * Forwards badge updates by reflection to each badger class listed in DEVICES, building a fresh
 * instance with the stored Context on every call. setBadge boxes the count and looks up a method
 * taking Integer, while clearBadge passes null, which selects the no-argument method. A failure
 * for one badger is printed and the loop goes on to the next.
 */
package ch.abacus.android.abaclik2.manager.AbaClikBadge;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;

public class AbaClikBadge {

    private final Context context;

    public AbaClikBadge(final Context context) {
        this.context = context;
    }

    public void setBadge(final int count) {
        callMethod("setBadge", count);
    }

    public void clearBadge() {
        callMethod("clearBadge");
    }

    private void callMethod(final String methodName) {
        callMethod(methodName, null);
    }

    /**
     * Each entry is tried in turn on every call, so a badge change is sent to every listed badger.
     */
    private static final String[] DEVICES = new String[] {
            SamsungBadger.class.getName(),
            SonyBadger.class.getName()
    };

    private void callMethod(final String methodName, final Object object) {

        for (String device : DEVICES) {
            Class<?> deviceClass = null;
            try {
                deviceClass = Class.forName(device);
                if (object == null ) {
                    // The object is null only when callMethod(String) is used, so only clearBadge
                    // reaches this branch.
                    deviceClass.getMethod(methodName).invoke(deviceClass.getDeclaredConstructor(Context.class).newInstance(context));
                } else {
                    // The int from setBadge arrives boxed, so the lookup must name Integer.class
                    // to match setBadge(Integer).
                    deviceClass.getMethod(methodName, Integer.class).invoke(deviceClass.getDeclaredConstructor(Context.class).newInstance(context), object);
                }


            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }
}
