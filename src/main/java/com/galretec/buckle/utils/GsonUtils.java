/*
 * Converts JSON to objects and back through one shared Gson; passing a Type keeps generic types
 * such as lists.
 */
package com.galretec.buckle.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T getObject(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String getJson(Object object, Type type) {
        return GSON.toJson(object, type);
    }
}
