/*
 * Describes the database schema for UserLoginBean and returns a store builder that carries it.
 * builder() serialises the model from getModel(), which fills in the entity through
 * buildEntityUserLoginBean, then registers the metadata from UserLoginBean_.
 */
package com.selnefen.objbox;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());

        //多个bean类这里写多个
        builder.entity(UserLoginBean_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.lastEntityId(3, 3735328327394308575L);
        modelBuilder.lastIndexId(0, 0);
        modelBuilder.lastRelationId(0, 0);
        buildEntityUserLoginBean(modelBuilder);
        return modelBuilder.build();
    }

    private static void buildEntityUserLoginBean(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("UserLoginBean");
        // The entity id 3 and property ids 1, 3, 4 and 6 must match UserLoginBean_; lastPropertyId
        // repeats requestId's id and uid pair, the highest property id used.
        entityBuilder.id(3, 3735328327394308575L).lastPropertyId(6, 4863388802347502826L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 3340683410847183147L).flags(3);
        entityBuilder.property("username", 9).id(3, 339937968674591303L);
        entityBuilder.property("enable", 1).id(4, 2136904621669398576L);
        entityBuilder.property("requestId", 9).id(6, 4863388802347502826L);
        entityBuilder.entityDone();
    }
}
