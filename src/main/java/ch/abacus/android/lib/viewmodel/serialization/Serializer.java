package ch.abacus.android.lib.viewmodel.serialization;

import java.io.NotSerializableException;

/**
 * Turns a bound value into a form that can be kept in a Bundle (a Bundle, Parcelable or
 * Serializable) and back.
 */
public interface Serializer<T, S> {
    S serialize(T value) throws NotSerializableException;

    T deserialize(S data) throws NotSerializableException;
}
