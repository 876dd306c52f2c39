package ch.abacus.android.abaclik2.activity.activity;

import ch.abacus.android.lib.viewmodel.serialization.Serializer;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Saves the user field values of a form as an ordered map (which is Serializable).
 */
public class LinkedHashMapSerializer implements Serializer<Map<String, Serializable>, LinkedHashMap<String, Serializable>> {

    @Override
    public LinkedHashMap<String, Serializable> serialize(Map<String, Serializable> value) {
        return value != null ? new LinkedHashMap<>(value) : null;
    }

    @Override
    public Map<String, Serializable> deserialize(LinkedHashMap<String, Serializable> data) {
        return data != null ? new LinkedHashMap<>(data) : null;
    }
}
