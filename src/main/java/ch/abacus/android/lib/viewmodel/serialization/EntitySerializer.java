package ch.abacus.android.lib.viewmodel.serialization;

/**
 * A serializer for persistent entities, which have an id and can be reloaded from storage.
 */
public interface EntitySerializer<T, S> extends Serializer<T, S> {
    Long getId(T entity);

    /**
     * Reloads the entity's state from storage.
     */
    void refresh(T entity);
}
