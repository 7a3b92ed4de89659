/*
 * Copies object graphs field by field through reflection. clone() hands the receiver to
 * cloneObject. cloneObject first gets a starting copy: from superClone (a shallow Object.clone)
 * when the class has it, otherwise from a public clone(), and as a last resort from a public
 * no-arg constructor. It then walks the public, non-static, non-final fields and copies each one.
 * Serializable values go through deepClone's in-memory serialization round trip, collections and
 * maps are rebuilt entry by entry, and other objects recurse through cloneObject. Strings, enums
 * and null are returned unchanged.
 */
package com.melrera.elreno.fan360.domain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * T is the concrete subclass itself, so clone() and superClone() return that type without a cast
 * at the call site.
 */
public abstract class CloneableObject<T extends CloneableObject<T>> implements Cloneable, Serializable {

    @Override
    @SuppressWarnings("unchecked")
    public T clone() {
        // The cast holds because, for a CloneableObject, cloneObject returns the same runtime
        // class it was given, whether from superClone or from getClass().newInstance().
        return (T) cloneObject(this);
    }

    /**
     * This is the plain Object.clone shallow copy, so fields are shared by reference; the checked
     * exception cannot occur because the class implements Cloneable. cloneObject finds this method
     * by name, so renaming it changes the copy path.
     */
    public T superClone() throws CloneNotSupportedException {
        return (T) super.clone();
    }

    @SuppressWarnings("unchecked")
    private <S> S cloneObject(S srcObject) {

        // Strings and enums are immutable, so they are returned as is
        if (srcObject instanceof String || srcObject instanceof Enum) {
            return srcObject;
        }

        if (srcObject == null) {
            return srcObject;
        }

        Object destObject = null;
        // Set only when the copy came from the no-arg constructor; it tells the field loop that
        // primitive and String fields still hold defaults and must be copied across.
        boolean init = false;
        Method method;
        // getMethod sees public methods, inherited ones included, so every CloneableObject
        // subclass resolves superClone here.
        try {
            // Assume its using superclone
            method = srcObject.getClass().getMethod("superClone");
        } catch (NoSuchMethodException e) {
            // Not using superclone so assume base clone available
            method = null;
            // The public clone() fallback is skipped for CloneableObject, whose clone() would call
            // back into cloneObject on the same object.
            if (!(srcObject instanceof CloneableObject)) {
                try {
                    method = srcObject.getClass().getMethod("clone");
                } catch (NoSuchMethodException e1) {
                    method = null;
                }
            }
        }
        try {
            // if unable to use either one, init later
            destObject = method.invoke(srcObject);
        } catch (Exception e) {
        }
        if (destObject == null) {
            try {
                // This needs a public no-arg constructor; without one the whole copy fails with a
                // RuntimeException wrapping the reflection error.
                destObject = srcObject.getClass().newInstance();
                init = true;
            } catch (Exception e) {

                throw new RuntimeException(e);
            }
        }

        // getFields() lists public fields only, so private and protected state keeps what the
        // starting copy gave it: shallow values after superClone, constructor defaults after
        // newInstance.
        for (Field field : srcObject.getClass().getFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                Class<?> clazz = field.getType();
                // Serializable values, such as boxed numbers, Dates and most JDK collections, are
                // first replaced with a serialization copy; a failure here is only printed.
                if (Serializable.class.isAssignableFrom(clazz)) {
                    try {
                        field.set(destObject, deepClone((Serializable) field.get(srcObject)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Non-primitive, non-String fields are assigned again in this branch, so the value
                // such a field ends with comes from here, not from the serialization step above.
                if (!clazz.isPrimitive() && !String.class.isAssignableFrom(clazz)) {
                    boolean isCollection = Collection.class.isAssignableFrom(clazz);
                    boolean isMap = Map.class.isAssignableFrom(clazz);
                    try {
                        if (!isCollection && !isMap) {
                            field.set(destObject, cloneObject(field.get(srcObject)));

                        } else if (isCollection) {
                            Collection<Object> collection = Collection.class.cast(field.get(srcObject));
                            // Empty collections get a fresh instance of the same class when it has
                            // a public no-arg constructor, and are shared otherwise.
                            if (collection.isEmpty()) {
                                Collection<Object> emptyClone = collection;
                                try {
                                    emptyClone = collection.getClass().newInstance();
                                } catch (ReflectiveOperationException e) {
                                    // No usable constructor, typically an immutable empty collection
                                }
                                field.set(destObject, emptyClone);
                            } else {
                                // A non-empty collection needs a public no-arg constructor on its
                                // own class, otherwise the exception is printed by the catch
                                // below. Elements are added in iteration order, so lists keep
                                // their order.
                                Collection<Object> collectionClone = collection.getClass().newInstance();
                                for (Object element : collection) {
                                    collectionClone.add(cloneObject(element));
                                }
                                field.set(destObject, collectionClone);
                            }
                        } else if (isMap) {
                            Map<Object, Object> map = Map.class.cast(field.get(srcObject));
                            // Serializable maps, java.util.HashMap among them, are copied whole
                            // with keys and values by the serialization round trip.
                            if (Serializable.class.isAssignableFrom(map.getClass())) {
                                field.set(destObject, deepClone((Serializable) map));
                            } else if (map.isEmpty()) {
                                field.set(destObject, field.get(srcObject));
                            } else {
                                Map<Object, Object> mapClone;
                                Constructor[] ctors = map.getClass().getConstructors();
                                // With no public constructor the copy falls back to a HashMap,
                                // which keeps the entries but not the source class or its
                                // ordering.
                                if (ctors.length == 0) {
                                    mapClone = new HashMap<>();
                                } else {
                                    try {
                                        mapClone = (Map<Object, Object>) map.getClass().newInstance();
                                    } catch (ReflectiveOperationException e) {
                                        mapClone = new HashMap<>();
                                    }
                                }
                                for (Object key : map.keySet()) {
                                    mapClone.put(cloneObject(key), cloneObject(map.get(key)));
                                }
                                field.set(destObject, mapClone);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Assume immutable if here and init was new instance, collections assumed dest was cloned
                } else if (init) {
                    try {
                        field.set(destObject, field.get(srcObject));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return (S) destObject;
    }

    /**
     * Return a deep clone of the object, by serializing the object, writing it
     * to an in memory output stream and then deserializing.
     *
     * @param object The object to be cloned
     * @return A cloned object
     */
    private Object deepClone(Serializable object) {
        Object result = null;
        if (object == null) {
            return result;
        }

        try {
            //serialize and pass the object
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The whole reachable graph is written to one in-memory buffer and read straight back.
            // References shared inside it stay shared in the copy, and every object in it must be
            // Serializable or writeObject throws.
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.flush();
            ByteArrayInputStream bin = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bin);

            //return the new object
            result = ois.readObject();
        } catch (IOException e) {
            // Any serialization failure is rethrown unchecked, so no null copy is stored.
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        return result;
    }
}
