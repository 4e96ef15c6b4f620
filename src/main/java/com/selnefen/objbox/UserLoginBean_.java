/*
 * Supplies the library with what it needs about UserLoginBean: its names, entity id 3, each
 * property's position and model id, how to read an object's id, and the factory that opens
 * UserLoginBeanCursor. Static fields are initialised in textual order, so __INSTANCE exists before
 * the Property constants that refer to it, and the property array is filled only after all of them
 * are built.
 */
package com.selnefen.objbox;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "UserLoginBean". Can be used for QueryBuilder and for referencing DB names.
 */
public final class UserLoginBean_ implements EntityInfo<UserLoginBean> {

    // Constants for easy references to all properties
    public final static Property<UserLoginBean>[] __ALL_PROPERTIES;

    public final static String __DB_NAME = "UserLoginBean";
    public final static int __ENTITY_ID = 3;
    public final static String __ENTITY_NAME = "UserLoginBean";
    public final static Class<UserLoginBean> __ENTITY_CLASS = UserLoginBean.class;
    public final static CursorFactory<UserLoginBean> __CURSOR_FACTORY = new UserLoginBeanCursor.Factory();
    final static UserLoginBeanIdGetter __ID_GETTER = new UserLoginBeanIdGetter();
    /**
     * Must stay declared before the Property constants below, which take it as their owner.
     */
    public final static UserLoginBean_ __INSTANCE = new UserLoginBean_();

    /**
     * The arguments are the owner, the index matching its place in __ALL_PROPERTIES, the model
     * property id used in MyObjectBox, the type and the name; only id is flagged as the id
     * property.
     */
    public final static Property<UserLoginBean> id = new Property<>(__INSTANCE, 0, 1, Long.class, "id", true, "id");
    public final static Property<UserLoginBean> username = new Property<>(__INSTANCE, 1, 3, String.class, "username");
    public final static Property<UserLoginBean> enable = new Property<>(__INSTANCE, 2, 4, boolean.class, "enable");
    public final static Property<UserLoginBean> requestId = new Property<>(__INSTANCE, 3, 6, String.class, "requestId");
    public final static Property<UserLoginBean> __ID_PROPERTY = id;

    static {
        __ALL_PROPERTIES = new Property[]{
                id,
                username,
                enable,
                requestId
        };
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<UserLoginBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<UserLoginBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<UserLoginBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<UserLoginBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<UserLoginBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }


    static final class UserLoginBeanIdGetter implements IdGetter<UserLoginBean> {
        @Override
        public long getId(UserLoginBean object) {
            // A null id means the object has not been stored yet, so 0 is reported; a bean saved
            // with id 5 returns 5.
            Long id = object.id;
            return id != null ? id : 0;
        }
    }

}
