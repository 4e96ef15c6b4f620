// Stand-in for ObjectBox: the served runtime has no Arm library and no Admin browser, so this
// plain stand-in holds just the members that MyObjectBox, UserLoginBean_, UserLoginBeanCursor and
// ObjectBox call.
package io.objectbox;

import android.util.Log;

import java.util.List;

public class BoxStore {
    private final byte[] model;
    private final List<EntityInfo<?>> entities;

    BoxStore(byte[] model, List<EntityInfo<?>> entities) {
        this.model = model;
        this.entities = entities;
    }

    public <T> Box<T> boxFor(Class<T> entityClass) {
        for (EntityInfo<?> info : entities) {
            if (info.getEntityClass() == entityClass) {
                // New Box each call; ObjectBox caches one per class.
                return new Box<>(this, entityClass);
            }
        }
        throw new IllegalArgumentException(entityClass + " is not an entity of this store");
    }

    /**
     * The data browser is not part of this stand-in: it reports that none was started.
     */
    public boolean startObjectBrowser(int port) {
        Log.i("BoxStore", "no object browser in this stand-in (port " + port + ")");
        return false;
    }
}
