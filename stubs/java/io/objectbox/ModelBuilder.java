// Stand-in for ObjectBox: the served runtime has no Arm library and no Admin browser, so this
// plain stand-in holds just the members that MyObjectBox, UserLoginBean_, UserLoginBeanCursor and
// ObjectBox call.
package io.objectbox;

import java.nio.charset.StandardCharsets;

public class ModelBuilder {
    private final StringBuilder model = new StringBuilder();

    public void lastEntityId(int id, long uid) {
        model.append("lastEntityId ").append(id).append(':').append(uid).append('\n');
    }

    public void lastIndexId(int id, long uid) {
        model.append("lastIndexId ").append(id).append(':').append(uid).append('\n');
    }

    public void lastRelationId(int id, long uid) {
        model.append("lastRelationId ").append(id).append(':').append(uid).append('\n');
    }

    public EntityBuilder entity(String name) {
        model.append("entity ").append(name).append('\n');
        return new EntityBuilder();
    }

    /**
     * The bytes are these calls' text lines in UTF-8. ObjectBox's own ModelBuilder builds a
     * FlatBuffers binary model instead, so nothing here shows that format.
     */
    public byte[] build() {
        return model.toString().getBytes(StandardCharsets.UTF_8);
    }

    public class EntityBuilder {
        public EntityBuilder id(int id, long uid) {
            model.append(" id ").append(id).append(':').append(uid).append('\n');
            return this;
        }

        public EntityBuilder lastPropertyId(int id, long uid) {
            model.append(" lastPropertyId ").append(id).append(':').append(uid).append('\n');
            return this;
        }

        public EntityBuilder flags(int flags) {
            model.append(" flags ").append(flags).append('\n');
            return this;
        }

        public PropertyBuilder property(String name, int type) {
            model.append(" property ").append(name).append(' ').append(type).append('\n');
            return new PropertyBuilder();
        }

        public void entityDone() {
            model.append("end\n");
        }
    }

    public class PropertyBuilder {
        public PropertyBuilder id(int id, long uid) {
            model.append("  id ").append(id).append(':').append(uid).append('\n');
            return this;
        }

        public PropertyBuilder flags(int flags) {
            model.append("  flags ").append(flags).append('\n');
            return this;
        }
    }
}
