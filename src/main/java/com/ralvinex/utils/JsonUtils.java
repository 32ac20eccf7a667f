package com.ralvinex.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class JsonUtils {

    /**
     * Builds one bean for each object of a JSON array; each String field takes the value of the key
     * of its name. Text that is not a JSON array gives an empty array.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] parseArray(String json, Class<T> clazz) {
        try {
            JSONArray array = new JSONArray(json);
            T[] beans = (T[]) Array.newInstance(clazz, array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                T bean = clazz.newInstance();
                for (Field field : clazz.getDeclaredFields()) {
                    if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())
                            && object.has(field.getName())) {
                        field.setAccessible(true);
                        field.set(bean, object.getString(field.getName()));
                    }
                }
                beans[i] = bean;
            }
            return beans;
        } catch (Exception e) {
            return (T[]) Array.newInstance(clazz, 0);
        }
    }
}
