/*
 * Writes UserLoginBean objects through a native cursor that the store opens via Factory. Property
 * ids are read once from UserLoginBean_ so that put can pass each field to the library's collect
 * call, and the id the store assigns is copied back into the entity.
 */
package com.selnefen.objbox;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * @title Cursor of UserLoginBean
 */
public final class UserLoginBeanCursor extends Cursor<UserLoginBean> {
    private static final UserLoginBean_.UserLoginBeanIdGetter ID_GETTER = UserLoginBean_.__ID_GETTER;


    private final static int __ID_username = UserLoginBean_.username.id;
    private final static int __ID_enable = UserLoginBean_.enable.id;
    private final static int __ID_requestId = UserLoginBean_.requestId.id;

    public UserLoginBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UserLoginBean_.__INSTANCE, boxStore);
    }


    @Override
    public long getId(UserLoginBean entity) {
        return ID_GETTER.getId(entity);
    }


    @Override
    public long put(UserLoginBean entity) {
        String username = entity.username;
        // A null string is passed with property id 0 instead of its real id, so that slot carries
        // no property value.
        int __id1 = username != null ? __ID_username : 0;
        String requestId = entity.requestId;
        int __id2 = requestId != null ? __ID_requestId : 0;


        // A null id becomes 0, meaning a new object; for example, a fresh bean is put with 0 and
        // then takes the id the store returns.
        long id = entity.id != null ? entity.id : 0;


        long __assignedId = collect313311(cursor, id, 3,
                __id1, username, __id2, requestId,
                0, null, 0, null,
                __ID_enable, entity.enable ? 1 : 0,
                0, 0,
                0, 0,
                0, 0, 0, 0, 0, 0,
                0, 0f, 0, 0);
        entity.id = __assignedId;

        return __assignedId;
    }

    static final class Factory implements CursorFactory<UserLoginBean> {
        @Override
        public Cursor<UserLoginBean> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new UserLoginBeanCursor(tx, cursor, boxStore);
        }
    }
}
