/*
 * Maps JSON objects onto instances of plain classes and back, using each class's public non-static
 * fields with the field name as the JSON key. fromJson builds the instance with its no-argument
 * constructor and converts each present value through fromValue, which recurses into lists, maps
 * and nested objects. toJsonObject walks the other way through toValue. Reflection and
 * type-mismatch failures surface as JSONException when reading and as IllegalArgumentException
 * when writing, and toMap flattens one JSON object into a string map.
 */
package cn.jiguang.jmlinksdk.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON 与对象的 public 字段互相转换：字段名即 JSON 名，支持数字、布尔、字符串、List、Map 和嵌套对象
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static <T> T fromJson(JSONObject json, Class<T> type) throws JSONException {
        try {
            // Needs an accessible no-argument constructor; otherwise the reflective exception is
            // rethrown as JSONException.
            T object = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getFields()) {
                // isNull is true for a missing key as well as for JSON null, so such fields keep
                // the value the constructor gave them.
                if (!Modifier.isStatic(field.getModifiers()) && !json.isNull(field.getName())) {
                    field.set(object, fromValue(json.get(field.getName()), field.getType(), field.getGenericType()));
                }
            }
            return object;
        } catch (ReflectiveOperationException | ClassCastException e) {
            // A ClassCastException here means the JSON value had the wrong shape for the field,
            // e.g. a string where an int field is declared.
            throw new JSONException("can't read " + type.getName() + ": " + e);
        }
    }

    private static Object fromValue(Object value, Class<?> type, Type genericType) throws JSONException {
        // Numeric fields accept any JSON number and narrow it, so 3.9 read into an int field
        // becomes 3.
        if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        } else if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        } else if (type == float.class || type == Float.class) {
            return ((Number) value).floatValue();
        } else if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        } else if (type == boolean.class || type == Boolean.class) {
            return (Boolean) value;
        } else if (type == String.class) {
            // Any JSON value fits a String field through toString, so the number 5 becomes "5".
            return value.toString();
        }
        // Element and value types come from the field's declared type arguments, e.g. Integer for
        // List<Integer>.
        Type[] args = genericType instanceof ParameterizedType
                ? ((ParameterizedType) genericType).getActualTypeArguments() : new Type[0];
        if (List.class.isAssignableFrom(type)) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // rawType lets nested generics recurse: for List<List<Integer>> each element is
                // read as a List whose elements are Integer.
                list.add(fromValue(array.get(i), rawType(args[0]), args[0]));
            }
            return list;
        } else if (Map.class.isAssignableFrom(type)) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Uses args[1] because a Map's second type argument is the value type; keys stay
                // the JSON keys.
                map.put(key, fromValue(object.get(key), rawType(args[1]), args[1]));
            }
            return map;
        }
        // Any other type is taken to be a nested object with its own public fields.
        return fromJson((JSONObject) value, type);
    }

    private static Class<?> rawType(Type type) {
        // Plain classes are returned as they are; for a parameterized type such as Map<String,
        // Long> only Map is kept.
        return type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
    }

    public static String toJson(Object object) {
        return toJsonObject(object).toString();
    }

    /**
     * null 字段不写入
     */
    public static JSONObject toJsonObject(Object object) {
        JSONObject json = new JSONObject();
        try {
            for (Field field : object.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    // putOpt writes nothing when the converted value is null, which is how null
                    // fields are left out.
                    json.putOpt(field.getName(), toValue(field.get(object)));
                }
            }
        } catch (IllegalAccessException | JSONException e) {
            // Unchecked, so toJson and toJsonObject declare no exceptions.
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    static Object toValue(Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        } else if (value instanceof Enum) {
            // Enums are written by name, e.g. a constant OPEN becomes "OPEN".
            return ((Enum<?>) value).name();
        } else if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toValue(item));
            }
            return array;
        } else if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    // Keys go through String.valueOf, so an Integer key 1 becomes "1" and a null
                    // key becomes "null"; null values are skipped by putOpt.
                    object.putOpt(String.valueOf(entry.getKey()), toValue(entry.getValue()));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            return object;
        }
        // Everything else is written by its public fields, recursing through toJsonObject.
        return toJsonObject(value);
    }

    /**
     * JSON 对象转为字符串 map
     */
    public static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Each value becomes its text, e.g. 3 becomes "3" and true becomes "true".
            map.put(key, json.optString(key));
        }
        return map;
    }
}
