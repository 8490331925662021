// Stand-in for the Firebase Realtime Database's object mapping (firebase-database is not served): turns the
// app's objects into tree values through their public fields and getters, and back through setters or fields.
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

final class ValueMapper {
    private ValueMapper() {
    }

    /** The tree value of an object: leaves are String, Long, Double and Boolean; ServerValue.TIMESTAMP becomes now. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            double d = number.doubleValue();
            if (number instanceof Double || number instanceof Float) {
                return d == Math.rint(d) && Math.abs(d) < 0x1p53 ? (Object) (long) d : (Object) d;
            }
            return number.longValue();
        }
        if (value instanceof Character || value instanceof Enum) {
            return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
        }
        TreeMap<String, Object> children = new TreeMap<>(Repo.KEY_ORDER);
        if (value instanceof Map) {
            if (ServerValue.TIMESTAMP.equals(value)) {
                return System.currentTimeMillis();
            }
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(children, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Collection || value.getClass().isArray()) {
            Object[] items = value instanceof Collection ? ((Collection<?>) value).toArray() : boxed(value);
            for (int i = 0; i < items.length; i++) {
                putChild(children, String.valueOf(i), items[i]);
            }
        } else {
            try {
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                        putChild(children, field.getName(), field.get(value));
                    }
                }
                for (Method method : value.getClass().getMethods()) {
                    String name = propertyOfGetter(method);
                    if (name != null && !children.containsKey(name)) {
                        putChild(children, name, method.invoke(value));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Could not read " + value.getClass().getName(), e);
            }
        }
        return children.isEmpty() ? null : Collections.unmodifiableSortedMap(children);
    }

    private static void putChild(TreeMap<String, Object> children, String key, Object value) {
        Object child = toTree(value);
        if (child != null) {
            children.put(key, child);
        }
    }

    private static Object[] boxed(Object array) {
        Object[] items = new Object[Array.getLength(array)];
        for (int i = 0; i < items.length; i++) {
            items[i] = Array.get(array, i);
        }
        return items;
    }

    private static String propertyOfGetter(Method method) {
        String name = method.getName();
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getDeclaringClass() == Object.class || method.isAnnotationPresent(Exclude.class)) {
            return null;
        }
        int prefix = name.startsWith("get") ? 3
                : name.startsWith("is") && method.getReturnType() == boolean.class ? 2 : 0;
        if (prefix == 0 || name.length() == prefix) {
            return null;
        }
        return Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
    }

    /** A tree value as plain Java: maps become HashMaps. */
    static Object plain(Object node) {
        if (!(node instanceof SortedMap)) {
            return node;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((SortedMap<?, ?>) node).entrySet()) {
            map.put((String) entry.getKey(), plain(entry.getValue()));
        }
        return map;
    }

    /** A tree value as the given type: a leaf type, an enum, a Map, a List, or a class with a no-argument constructor. */
    static Object fromTree(Object node, Type type) {
        Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType()
                : type instanceof Class ? (Class<?>) type : Object.class;
        if (node == null || raw == Object.class) {
            return plain(node);
        }
        if (raw == String.class || raw == Boolean.class || raw == boolean.class) {
            return raw == String.class ? (String) node : (Boolean) node;
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            Number number = (Number) node;
            if (raw == int.class || raw == Integer.class) {
                return number.intValue();
            } else if (raw == long.class || raw == Long.class) {
                return number.longValue();
            } else if (raw == float.class || raw == Float.class) {
                return number.floatValue();
            }
            return number.doubleValue();
        }
        if (raw.isEnum()) {
            return enumValue(raw, (String) node);
        }
        SortedMap<?, ?> children = (SortedMap<?, ?>) node;
        if (Map.class.isAssignableFrom(raw) || List.class.isAssignableFrom(raw)) {
            Type itemType = Object.class;
            if (type instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) type).getActualTypeArguments();
                itemType = args[args.length - 1];
            }
            Map<String, Object> map = new HashMap<>();
            List<Object> list = new ArrayList<>();
            for (Map.Entry<?, ?> entry : children.entrySet()) {
                Object item = fromTree(entry.getValue(), itemType);
                map.put((String) entry.getKey(), item);
                list.add(item);
            }
            return Map.class.isAssignableFrom(raw) ? map : list;
        }
        try {
            Constructor<?> constructor = raw.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            for (Map.Entry<?, ?> entry : children.entrySet()) {
                setProperty(object, (String) entry.getKey(), entry.getValue());
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not make a " + raw.getName() + " from " + node, e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String name) {
        return Enum.valueOf((Class) type, name);
    }

    /** Sets a property through its public setter, else through the field of that name; unknown names are skipped. */
    private static void setProperty(Object object, String name, Object node) throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : object.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                method.invoke(object, fromTree(node, method.getGenericParameterTypes()[0]));
                return;
            }
        }
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(object, fromTree(node, field.getGenericType()));
                    return;
                }
            }
        }
    }
}
