// Stand-in for ObjectBox: the served runtime has no Arm library and no Admin browser, so this
// plain stand-in holds just the members that MyObjectBox, UserLoginBean_, UserLoginBeanCursor and
// ObjectBox call.
package io.objectbox;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public interface EntityInfo<T> {
    String getEntityName();

    Class<T> getEntityClass();

    String getDbName();

    Property<T>[] getAllProperties();

    Property<T> getIdProperty();

    IdGetter<T> getIdGetter();

    CursorFactory<T> getCursorFactory();

    int getEntityId();
}
