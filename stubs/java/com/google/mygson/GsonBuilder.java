/*
 * Stand-in for the app's repackaged Gson (com.google.mygson): a thin layer over Gson 2.10.1,
 * written from the app's own calls.
 */
package com.google.mygson;

import com.activeandroid.Model;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.mygson.annotations.SerializedName;

/**
 * Builds a Gson with Gson's defaults (nulls omitted), field names taken from SerializedName, and
 * the fields of the ORM's Model base class left out.
 */
public final class GsonBuilder {

    public Gson create() {
        return new Gson(new com.google.gson.GsonBuilder()
                .setFieldNamingStrategy(field -> {
                    SerializedName name = field.getAnnotation(SerializedName.class);
                    return name != null ? name.value() : field.getName();
                })
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes field) {
                        return field.getDeclaringClass() == Model.class;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> type) {
                        return false;
                    }
                })
                .create());
    }
}
