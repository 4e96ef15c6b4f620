// Stand-in for ObjectBox: the served runtime has no Arm library and no Admin browser, so this
// plain stand-in holds just the members that MyObjectBox, UserLoginBean_, UserLoginBeanCursor and
// ObjectBox call.
package io.objectbox;

import java.util.ArrayList;
import java.util.List;

public class BoxStoreBuilder {
    private final byte[] model;
    private final List<EntityInfo<?>> entities = new ArrayList<>();
    private Object context;

    public BoxStoreBuilder(byte[] model) {
        this.model = model;
    }

    public void entity(EntityInfo<?> entityInfo) {
        entities.add(entityInfo);
    }

    public BoxStoreBuilder androidContext(Object context) {
        this.context = context;
        return this;
    }

    /**
     * Nothing on disk; ObjectBox opens a database here.
     */
    public BoxStore build() {
        if (context == null) {
            throw new IllegalStateException("androidContext is required");
        }
        return new BoxStore(model, entities);
    }
}
