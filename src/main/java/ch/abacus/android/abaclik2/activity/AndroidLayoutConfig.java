package ch.abacus.android.abaclik2.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;

import ch.abacus.android.data.LayoutConfig;

import java.util.Map;

/**
 * Lays out the configurable sections of a form as an app configuration's layout says: the listed
 * sections in the listed order, the others hidden.
 */
public final class AndroidLayoutConfig {

    /**
     * A configurable section: the form property it holds (null when none) and its view.
     */
    public static class ViewConfig {
        public final String property;
        @IdRes
        public final int layoutId;

        public ViewConfig(String property, @IdRes int layoutId) {
            this.property = property;
            this.layoutId = layoutId;
        }
    }

    private AndroidLayoutConfig() {
    }

    /**
     * Moves the sections named by the layout into the container in the layout's order and hides
     * the other sections. Without a layout (or without properties) the form keeps its default.
     */
    public static void configure(Activity activity, @IdRes int containerId, Map<String, ViewConfig> components, LayoutConfig layoutConfig) {
        if (layoutConfig == null || layoutConfig.properties == null) {
            return;
        }
        ViewGroup container = activity.findViewById(containerId);
        if (container == null) {
            return;
        }
        for (ViewConfig config : components.values()) {
            View view = activity.findViewById(config.layoutId);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        int index = 0;
        for (String property : layoutConfig.properties) {
            ViewConfig config = components.get(property);
            View view = config != null ? activity.findViewById(config.layoutId) : null;
            if (view == null) {
                continue;
            }
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view, Math.min(index++, container.getChildCount()));
            view.setVisibility(View.VISIBLE);
        }
    }
}
