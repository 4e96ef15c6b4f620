// Stand-in for ObjectBox: the served runtime has no Arm library and no Admin browser, so this
// plain stand-in holds just the members that MyObjectBox, UserLoginBean_, UserLoginBeanCursor and
// ObjectBox call.
package io.objectbox;

import java.util.concurrent.atomic.AtomicLong;

public abstract class Cursor<T> {
    private static final AtomicLong lastId = new AtomicLong();

    protected final Transaction tx;
    protected final long cursor;
    protected final EntityInfo<T> entityInfo;
    protected final BoxStore boxStore;

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.tx = tx;
        this.cursor = cursor;
        this.entityInfo = entityInfo;
        this.boxStore = boxStore;
    }

    public abstract long getId(T entity);

    public abstract long put(T entity);

    /**
     * Stores one object's values; an id of 0 asks for a new id, which is returned.
     */
    protected static long collect313311(long cursor, long keyId, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idBytes, byte[] valueBytes,
                                        int idLong1, long valueLong1, int idLong2, long valueLong2,
                                        int idLong3, long valueLong3,
                                        int idInt1, int valueInt1, int idInt2, int valueInt2,
                                        int idInt3, int valueInt3,
                                        int idFloat1, float valueFloat1, int idDouble1, double valueDouble1) {
        // Writes nothing, unlike ObjectBox; ids come from one counter shared by every entity type
        // and store.
        if (keyId != 0) {
            lastId.accumulateAndGet(keyId, Math::max);
            return keyId;
        }
        return lastId.incrementAndGet();
    }
}
