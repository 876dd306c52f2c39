/*
 * Turns a database entity into a small Bundle that holds only its runtime class name and id, and
 * turns such a Bundle back into an entity by loading it through the DaoSession. The id is read by
 * reflection from a public getId method, and serialize and refresh both use that same lookup.
 * refresh either reloads a stored entity from the session or, for an entity without an id,
 * attaches the session to it.
 */
package ch.abacus.android.abaclik2.persistence.greendao;

import android.os.Bundle;

import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.lib.viewmodel.serialization.EntitySerializer;

import java.io.NotSerializableException;
import java.lang.reflect.InvocationTargetException;

import org.koin.java.KoinJavaComponent;

public class GreenDaoEntitySerializer
        implements EntitySerializer<Object, Bundle>
{
    public static final String SERIAL_KEY_CLASS = "$$class";
    public static final String SERIAL_KEY_ID = "$$id";

    /**
     * Resolved from Koin when the serializer is constructed, so the DaoSession must be registered
     * before then.
     */
    public DaoSession daoSession = KoinJavaComponent.get(DaoSession.class);

    @Override
    public Bundle serialize(Object entity) throws NotSerializableException
    {
        Bundle data = new Bundle();

        Class<?> entityClass = entity.getClass();
        Long id = getId(entity);
        // Only an entity that has an id can be loaded again later, so an entity without an id, or
        // without a getId method, is refused.
        if (id == null) {
            throw new IllegalArgumentException("cannot serialize " + entityClass + ", id is null");
        }

        data.putString(SERIAL_KEY_CLASS, entityClass.getName());
        data.putLong(SERIAL_KEY_ID, id);

        return data;
    }

    @Override
    public Object deserialize(Bundle data) throws NotSerializableException
    {
        Object entity;
        try {
            Class<?> entityClass = Class.forName(data.getString(SERIAL_KEY_CLASS));
            // getLong returns 0 when the key is absent from the Bundle.
            long id = data.getLong(SERIAL_KEY_ID);
            entity = daoSession.load(entityClass, id);
        } catch (ClassNotFoundException ex) {
            throw new IllegalArgumentException();
        }

        return entity;
    }

    @Override
    public Long getId(Object entity)
    {
        Long id;
        try {
            // getMethod finds only public methods, inherited ones included.
            id = (Long) entity.getClass().getMethod("getId").invoke(entity);
        } catch (NoSuchMethodException e) {
            id = null;
        } catch (InvocationTargetException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }

        return id;
    }

    @Override
    public void refresh(Object entity)
    {
        Long id = getId(entity);
        if (id != null) {
            daoSession.refresh(entity);
        } else {
            try {
                // The setter is looked up by the exact runtime class of daoSession; an entity
                // without such a method is left unchanged.
                entity.getClass().getMethod("__setDaoSession", daoSession.getClass()).invoke(entity, daoSession);
            } catch (NoSuchMethodException e) {
                // ignore
            } catch (InvocationTargetException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
