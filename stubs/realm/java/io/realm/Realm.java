// Stand-in: a small working replacement of Realm for running this app on a JVM. One in-memory
// store per process, shared by every instance and thread; objects are kept in insertion order.
package io.realm;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<Class<?>, List<Object>> STORE = new HashMap<>();

    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    /**
     * Every configuration opens the same process-wide store.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        // Each call makes a new object over the one shared store; Realm keeps a reference-counted
        // instance per thread and configuration, with a separate file per configuration.
        return new Realm();
    }

    private Map<Class<?>, List<Object>> beforeTransaction;

    /**
     * Writes go straight to the synchronized store; the rows as they were are kept, so that
     * cancelTransaction can put them back.
     */
    public void beginTransaction() {
        // Nothing enforces a transaction here: writes outside one and a second begin never throw
        // or wait, unlike Realm.
        synchronized (STORE) {
            beforeTransaction = new HashMap<>();
            for (Map.Entry<Class<?>, List<Object>> rows : STORE.entrySet()) {
                beforeTransaction.put(rows.getKey(), new ArrayList<>(rows.getValue()));
            }
        }
    }

    /**
     * Only which objects are stored is put back; field changes made to stored objects during the
     * transaction stay, whereas Realm rolls those back too.
     */
    public void cancelTransaction() {
        synchronized (STORE) {
            STORE.clear();
            STORE.putAll(beforeTransaction);
        }
    }

    /**
     * Passing the store's lock publishes the field writes of the transaction to other threads.
     */
    public void commitTransaction() {
        synchronized (STORE) {
            // nothing to do inside: taking the lock is the point
        }
    }

    /**
     * The rows are fixed when where() runs, while Realm results are live and show later writes.
     */
    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        List<E> rows = new ArrayList<>();
        synchronized (STORE) {
            if (STORE.containsKey(clazz)) {
                for (Object row : STORE.get(clazz)) {
                    rows.add(clazz.cast(row));
                }
            }
        }
        return new RealmQuery<>(rows);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        E object = newInstance(clazz);
        add(object);
        return object;
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        E copy = copy(object);
        add(copy);
        return copy;
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copy(object));
        }
        return copies;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        synchronized (STORE) {
            STORE.remove(clazz);
        }
    }

    /**
     * Each JSON object becomes one stored object; keys set the fields of the same name, unknown
     * keys are ignored and absent keys leave the field's default.
     */
    public <E extends RealmModel> void createAllFromJson(Class<E> clazz, JSONArray json) {
        try {
            for (int i = 0; i < json.length(); i++) {
                E object = newInstance(clazz);
                JSONObject row = json.getJSONObject(i);
                for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Field field = field(clazz, key);
                    if (field != null) {
                        field.set(object, fromJson(row.get(key), field.getType()));
                    }
                }
                add(object);
            }
        } catch (JSONException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void remove(Collection<?> objects) {
        synchronized (STORE) {
            for (List<Object> rows : STORE.values()) {
                rows.removeAll(objects);
            }
        }
    }

    static Object value(Object object, String name) {
        Field field = field(object.getClass(), name);
        if (field == null) {
            throw new IllegalArgumentException("Field '" + name + "' does not exist.");
        }
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Object fromJson(Object value, Class<?> type) {
        if (value == JSONObject.NULL) {
            return null;
        } else if (type == String.class) {
            return value.toString();
        } else if (type == int.class || type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
        } else if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
        }
        return value;
    }

    private static void add(Object object) {
        synchronized (STORE) {
            List<Object> rows = STORE.get(object.getClass());
            if (rows == null) {
                rows = new ArrayList<>();
                STORE.put(object.getClass(), rows);
            }
            rows.add(object);
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        // The copy is shallow, so referenced objects and lists stay shared, whereas Realm's
        // copyFromRealm copies the object graph deeply.
        E copy = newInstance((Class<E>) object.getClass());
        try {
            for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(copy, field.get(object));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return copy;
    }
}
