/*
 * Reflection helpers that list a class's declared fields and methods, then use them to read and
 * write fields, build instances and call methods. The lists cover the class and every superclass
 * up to, but not including, Object, and are kept per class in static caches unless caching is
 * turned off. Every field, method and constructor passes through an accessible step before use.
 * Most failures are swallowed and returned as null or false. The MethodHandle-based invoke
 * overloads try an exact lookup first and fall back to the reflective getMethod and invoke path
 * when the lookup itself fails.
 */
package shz.core;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

import shz.core.cache.SimpleCache;
import shz.core.constant.NullConstant;
import shz.core.type.TypeHelp;

/**
 * 可访问辅助工具
 * range:核心
 * cache:支持
 */
public final class AccessibleHelp {

    /**
     * Throwing here blocks instantiation even when the private constructor is reached through
     * reflection.
     */
    private AccessibleHelp() {
        throw new IllegalStateException();
    }

    /**
     * Holds one list per class: the class's own declared fields first, then each superclass's in
     * turn. Every call with cache=true shares it.
     */
    private static final SimpleCache<Class<?>, List<Field>> FIELDS_CACHE = new SimpleCache<>();

    /**
     * limit <= 0 means no limit. With cache=true the full hierarchy list is built once per class
     * and filtered on each call. With cache=false the hierarchy is walked directly and the walk
     * stops at the limit: for example, with limit 1 and a match in cls itself, no superclass is
     * ever scanned.
     */
    public static List<Field> fields(Class<?> cls, Predicate<Field> filter, int limit, boolean cache) {
        if (cls == null) return Collections.emptyList();

        if (cache) {
            List<Field> fields = FIELDS_CACHE.get(cls, () -> {
                List<Field> result = new ArrayList<>();
                Class<?> cur = cls;
                // The do-while always scans cls itself, then climbs until getSuperclass gives null
                // (as for interfaces) or Object.
                do {
                    result.addAll(Arrays.asList(cur.getDeclaredFields()));
                    cur = cur.getSuperclass();
                } while (cur != null && cur != Object.class);

                return result.isEmpty() ? Collections.emptyList() : new ArrayList<>(result);
            });

            if (fields.isEmpty()) return Collections.emptyList();
            // With no filter the cached list instance itself is returned, not a copy, so every
            // such caller gets the same object.
            if (filter == null) return fields;

            // The cached path filters the full list and then applies the limit, which gives the
            // same order as the uncached walk.
            if (limit <= 0) return ToList.explicitCollect(fields.stream().filter(filter), fields.size());
            else return ToList.explicitCollect(fields.stream().filter(filter).limit(limit), limit);
        }

        List<Field> result = new ArrayList<>();
        int size = 0;
        // The label lets the limit check inside the inner loop end the walk over the whole
        // hierarchy.
        loop:
        for (Class<?> cur = cls; ;) {
            for (Field f : cur.getDeclaredFields()) {
                if (filter == null || filter.test(f)) {
                    result.add(f);
                    size++;
                    if (limit > 0 && size >= limit) break loop;
                }
            }
            cur = cur.getSuperclass();
            // The class is advanced before this check, so Object's members are scanned only when
            // cls is Object itself.
            if (cur == null || cur == Object.class) break loop;
        }
        return result.isEmpty() ? Collections.emptyList() : result;
    }

    public static List<Field> fields(Class<?> cls, Predicate<Field> filter, int limit) {
        return fields(cls, filter, limit, true);
    }

    public static List<Field> fields(Class<?> cls, Predicate<Field> filter) {
        return fields(cls, filter, 0, true);
    }

    public static List<Field> fields(Class<?> cls) {
        return fields(cls, null, 0, true);
    }


    /**
     * Works like FIELDS_CACHE but for declared methods, including private and static ones. An
     * override appears once for each declaring class, subclass first.
     */
    private static final SimpleCache<Class<?>, List<Method>> METHODS_CACHE = new SimpleCache<>();

    /**
     * Same logic as fields. Because subclass methods come first, a name search with limit 1 finds
     * the most-derived declaration.
     */
    public static List<Method> methods(Class<?> cls, Predicate<Method> filter, int limit, boolean cache) {
        if (cls == null) return Collections.emptyList();

        if (cache) {
            List<Method> methods = METHODS_CACHE.get(cls, () -> {
                List<Method> result = new ArrayList<>();
                Class<?> cur = cls;
                do {
                    result.addAll(Arrays.asList(cur.getDeclaredMethods()));
                    cur = cur.getSuperclass();
                } while (cur != null && cur != Object.class);

                return result.isEmpty() ? Collections.emptyList() : new ArrayList<>(result);
            });

            if (methods.isEmpty()) return Collections.emptyList();
            if (filter == null) return methods;

            if (limit <= 0) return ToList.explicitCollect(methods.stream().filter(filter), methods.size());
            else return ToList.explicitCollect(methods.stream().filter(filter).limit(limit), limit);
        }

        List<Method> result = new ArrayList<>();
        int size = 0;
        loop:
        for (Class<?> cur = cls; ;) {
            for (Method m : cur.getDeclaredMethods()) {
                if (filter == null || filter.test(m)) {
                    result.add(m);
                    size++;
                    if (limit > 0 && size >= limit) break loop;
                }
            }
            cur = cur.getSuperclass();
            if (cur == null || cur == Object.class) break loop;
        }
        return result.isEmpty() ? Collections.emptyList() : result;
    }

    public static List<Method> methods(Class<?> cls, Predicate<Method> filter, int limit) {
        return methods(cls, filter, limit, true);
    }

    public static List<Method> methods(Class<?> cls, Predicate<Method> filter) {
        return methods(cls, filter, 0, true);
    }

    public static List<Method> methods(Class<?> cls) {
        return methods(cls, null, 0, true);
    }


    /**
     * setAccessible(true) is called only when needed: when the field is not public, its declaring
     * class is not public, or the field is final. Field.set on a final instance field fails unless
     * the accessible flag is set.
     */
    private static Field accessible(Field field) {
        if (field.isAccessible()) return field;
        if ((field.getModifiers() & Modifier.PUBLIC) == 0 ||
                (field.getDeclaringClass().getModifiers() & Modifier.PUBLIC) == 0 ||
                (field.getModifiers() & Modifier.FINAL) != 0) {
            field.setAccessible(true);
        }
        return field;
    }

    /**
     * Same rule as for fields, without the final check, since calling a final method needs no
     * extra access.
     */
    private static Method accessible(Method method) {
        if (method.isAccessible()) return method;
        if ((method.getModifiers() & Modifier.PUBLIC) == 0 ||
                (method.getDeclaringClass().getModifiers() & Modifier.PUBLIC) == 0
        ) {
            method.setAccessible(true);
        }
        return method;
    }

    private static <T> Constructor<T> accessible(Constructor<T> constructor) {
        if (constructor.isAccessible()) return constructor;
        if ((constructor.getModifiers() & Modifier.PUBLIC) == 0 ||
                (constructor.getDeclaringClass().getModifiers() & Modifier.PUBLIC) == 0
        ) {
            constructor.setAccessible(true);
        }
        return constructor;
    }


    /**
     * Returns null for a null field and for any exception, so a stored null cannot be told apart
     * from a failure. A null obj works only for static fields.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getField(Field field, Object obj) {
        if (field == null) return null;
        try {
            return (T) accessible(field).get(obj);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Rejects a null obj even for static fields. Type mismatches and access errors come back as
     * false.
     */
    public static boolean setField(Field field, Object obj, Object value) {
        if (field == null || obj == null) return false;
        try {
            accessible(field).set(obj, value);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Tries the no-arg declared constructor first. If that throws, as it does for an interface
     * with no constructor, it falls back by assignability in the order List, Set, Map. For
     * example, newInstance(List.class) yields a new ArrayList.
     */
    @SuppressWarnings("unchecked")
    public static <T> T newInstance(Class<? extends T> cls) {
        if (cls == null) return null;
        try {
            return accessible(cls.getDeclaredConstructor()).newInstance();
        } catch (Exception e) {
            if (List.class.isAssignableFrom(cls)) return (T) new ArrayList<>();
            if (Set.class.isAssignableFrom(cls)) return (T) new LinkedHashSet<>();
            if (Map.class.isAssignableFrom(cls)) return (T) new LinkedHashMap<>();
            return null;
        }
    }

    /**
     * With a null arg there is no type to match, so each one-parameter constructor is tried in
     * turn and the first that does not throw wins. A constructor with a primitive parameter
     * rejects null and is skipped.
     */
    public static <T> T newInstance(Class<? extends T> cls, Object arg) {
        if (arg == null) {
            for (Constructor<?> constructor : cls.getDeclaredConstructors()) {
                if (constructor.getParameterCount() == 1) {
                    try {
                        @SuppressWarnings("unchecked")
                        T t = (T) accessible(constructor).newInstance((Object) null);
                        return t;
                    } catch (Exception ignored) {
                    }
                }
            }
            return null;
        }

        // The runtime class is matched with isAssignableFrom, which never holds between a
        // primitive and its wrapper. A constructor taking int is therefore never picked for an
        // Integer arg.
        final Class<?> paramType = arg.getClass();

        Constructor<?> bestMatch = null;

        for (Constructor<?> constructor : cls.getDeclaredConstructors()) {
            if (constructor.getParameterCount() == 1) {
                Class<?> parameterType = constructor.getParameterTypes()[0];

                //完全相同
                if (parameterType == paramType) {
                    // An exact parameter match ends the search at once, whatever the order of
                    // constructors.
                    bestMatch = constructor;
                    break;
                }

                //重载
                if (bestMatch == null) {
                    if (parameterType.isAssignableFrom(paramType)) {
                        bestMatch = constructor;
                    }

                } else {
                    // A later candidate replaces the current best only if its parameter is a
                    // subtype of the best's and still accepts arg. Example: arg Integer with
                    // (Object) then (Number): Object is taken first, then Number replaces it.
                    final Class<?> preParameterType = bestMatch.getParameterTypes()[0];

                    //最匹配
                    if (preParameterType.isAssignableFrom(parameterType) && parameterType.isAssignableFrom(paramType)) {
                        bestMatch = constructor;
                    }
                }
            }
        }

        if (bestMatch == null) return null;

        try {
            @SuppressWarnings("unchecked")
            T t = (T) accessible(bestMatch).newInstance(arg);
            return t;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A call with exactly one non-array argument binds to the single-arg overload at compile time,
     * so this overload handles zero, two or more arguments, or an explicit array.
     */
    public static <T> T newInstance(Class<? extends T> cls, Object... args) {

        List<Constructor<?>> constructors = new ArrayList<>();

        for (Constructor<?> constructor : cls.getDeclaredConstructors()) {
            if (constructor.getParameterCount() == args.length) {
                constructors.add(constructor);
            }
        }

        if (constructors.isEmpty()) {
            return null;
        }

        final Constructor<?> constructor;

        if (constructors.size() == 1) {
            // A lone candidate is used without checking types, and any mismatch surfaces as a
            // caught exception and a null result.
            constructor = constructors.get(0);
        } else {
            final Class<?>[][] psa = constructors.stream()
                    .map(Constructor::getParameterTypes)
                    .toArray(Class<?>[][]::new);

            // A null argument has no runtime class, so Object.class stands in for it when scoring
            // candidates.
            final Class<?>[] paramTypes = Arrays.stream(args)
                    .map(it -> it == null ? Object.class : it.getClass())
                    .toArray(Class<?>[]::new);

            // TypeHelp.bestMatchParamTypes returns an index into psa, and psa is in the same order
            // as constructors.
            constructor = constructors.get(TypeHelp.bestMatchParamTypes(psa, paramTypes));
        }

        try {
            @SuppressWarnings("unchecked")
            T t = (T) accessible(constructor).newInstance(args);
            return t;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * getReturnType runs inside the try, so a null method (as returned by a failed getMethod)
     * yields null instead of throwing. Exceptions thrown by the target method also end as null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T invoke(Method method, Object obj, Object... args) {
        try {
            if (method.getReturnType() == void.class) {
                accessible(method).invoke(obj, args);
                return null;
            }
            return (T) accessible(method).invoke(obj, args);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Reads the first field that matches, searching the class's own fields before those of its
     * superclasses.
     */
    public static <T> T getField(Object obj, Predicate<Field> filter) {
        if (obj == null) return null;
        List<Field> fields = fields(obj.getClass(), filter, 1);
        if (fields.isEmpty()) return null;
        return getField(fields.get(0), obj);
    }

    public static boolean setField(Object obj, Predicate<Field> filter, Object value) {
        if (obj == null) return false;
        List<Field> fields = fields(obj.getClass(), filter, 1);
        if (fields.isEmpty()) return false;
        return setField(fields.get(0), obj, value);
    }

    /**
     * func is applied to every field in the hierarchy, static fields included. Returning
     * NullConstant.OBJECT, compared by identity, skips a field, while a plain null is written. A
     * failed write skips only that field.
     */
    public static void setField(Object obj, Function<Field, Object> func) {
        if (obj == null || func == null) return;
        List<Field> fields = fields(obj.getClass());
        if (fields.isEmpty()) return;
        fields.forEach(f -> {
            Object value = func.apply(f);
            if (value == NullConstant.OBJECT) return;
            setField(f, obj, value);
        });
    }

    public static void setField(Object obj, BiFunction<Map<String, Field>, Field, Object> func) {
        if (obj == null || func == null) return;
        List<Field> fields = fields(obj.getClass());
        if (fields.isEmpty()) return;
        // The name map is built once and passed to every func call, so the value for one field can
        // be computed from other fields looked up by name.
        final Map<String, Field> nameMap = ToMap.explicitCollect(fields.stream(), Field::getName, Function.identity(), fields.size());
        fields.forEach(f -> {
            Object value = func.apply(nameMap, f);
            if (value == NullConstant.OBJECT) return;
            setField(f, obj, value);
        });
    }


    /**
     * Takes the first no-parameter method with this name, so a subclass declaration wins over a
     * superclass's.
     */
    public static Method getMethod(Class<?> cls, String methodName) {
        final List<Method> ms = methods(cls, m -> m.getName().equals(methodName)
                && m.getParameterCount() == 0
                , 1);
        return ms.isEmpty() ? null : ms.get(0);
    }

    /**
     * Candidates are methods with one parameter that accepts paramType. The loop keeps idx and
     * stops once that candidate's parameter equals paramType exactly. Otherwise it moves to any
     * later candidate whose parameter is a subtype. Example with paramType Integer and candidates
     * (Object), (Number), (Integer): idx goes 0→1→2.
     */
    public static Method getMethod(Class<?> cls, String methodName, Class<?> paramType) {
        final List<Method> ms = methods(cls,
                m -> {
                    if (!m.getName().equals(methodName)) return false;
                    Class<?>[] ptypes = m.getParameterTypes();
                    return ptypes.length == 1
                            && ptypes[0].isAssignableFrom(paramType);
                }, 0);
        if (ms.isEmpty()) return null;
        if (ms.size() == 1) return ms.get(0);

        final Class<?>[] pa = ms.stream().map(m -> m.getParameterTypes()[0]).toArray(Class<?>[]::new);
        int idx = 0;
        for (int i = 1; i < pa.length; i++) {
            if (pa[idx] == paramType) break;
            if (pa[idx].isAssignableFrom(pa[i]))
                idx = i;
        }
        return ms.get(idx);
    }

    /**
     * Same filtering as the single-parameter version. Ties among several accepting methods are
     * settled by the index from TypeHelp.bestMatchParamTypes.
     */
    public static Method getMethod(Class<?> cls, String methodName, Class<?> paramType1, Class<?> paramType2) {
        final List<Method> ms = methods(cls, m -> {
            if (!m.getName().equals(methodName)) return false;
            Class<?>[] ptypes = m.getParameterTypes();
            return ptypes.length == 2
                    && ptypes[0].isAssignableFrom(paramType1)
                    && ptypes[1].isAssignableFrom(paramType2);
        }, 0);
        if (ms.isEmpty()) return null;
        if (ms.size() == 1) return ms.get(0);

        final Class<?>[][] psa = ms.stream().map(Method::getParameterTypes).toArray(Class<?>[][]::new);

        return ms.get(TypeHelp.bestMatchParamTypes(psa, paramType1, paramType2));
    }

    /**
     * Each declared parameter must accept the given type at the same position. A call with no
     * paramTypes binds to the name-only overload instead.
     */
    public static Method getMethod(Class<?> cls, String methodName, Class<?>... paramTypes) {
        final List<Method> ms = methods(cls, m -> {
            if (!m.getName().equals(methodName)) return false;
            Class<?>[] pTypes = m.getParameterTypes();
            if (pTypes.length != paramTypes.length) return false;
            for (int i = 0; i < pTypes.length; i++) {
                if (!pTypes[i].isAssignableFrom(paramTypes[i])) {
                    return false;
                }
            }
            return true;
        }, 0);

        if (ms.isEmpty()) return null;

        if (ms.size() == 1) return ms.get(0);

        final Class<?>[][] psa = ms.stream().map(Method::getParameterTypes).toArray(Class<?>[][]::new);

        return ms.get(TypeHelp.bestMatchParamTypes(psa, paramTypes));
    }


    /**
     * obj is checked outside invoke's try, so a null obj throws NullPointerException, while a
     * missing method returns null.
     */
    public static <T> T invoke(Object obj, String methodName) {
        return invoke(getMethod(Objects.requireNonNull(obj).getClass(), methodName), obj);
    }

    public static <T> T invoke(Object obj, String methodName, Class<?> paramType, Object arg) {
        return invoke(getMethod(Objects.requireNonNull(obj).getClass(), methodName, paramType), obj, arg);
    }

    /**
     * The arrays are passed as they are, so paramTypes and args must line up by position.
     */
    public static <T> T invoke(Object obj, String methodName, Class<?>[] paramTypes, Object[] args) {
        return invoke(getMethod(Objects.requireNonNull(obj).getClass(), methodName, paramTypes), obj, args);
    }


    @SuppressWarnings("unchecked")
    public static <T> T invoke(Object obj, String methodName, String limit, Class<?> returnType) {
        // The handle stays null until the lookup succeeds. The catch relies on this: a lookup
        // failure falls back to reflection, while a failure during the call returns null without a
        // retry.
        MethodHandle methodHandle = null;
        try {
            // The lookup belongs to this class, so only members this class may access are found,
            // and the MethodType must match the return type exactly. A null returnType means void.
            // A failed lookup, including a missing or inaccessible method, falls back to reflective
            // lookup by name, and that lookup ignores returnType.
            methodHandle = getMethodHandle(limit, MethodHandles.lookup(), obj, methodName, MethodType.methodType(returnType == null ? void.class : returnType));
            // Both null and void.class mean the result is discarded and null is returned.
            if (returnType == null || returnType == void.class) {
                methodHandle.invokeWithArguments();
                return null;
            } else {
                return (T) methodHandle.invokeWithArguments();
            }
        } catch (Throwable t) {
            if (methodHandle != null) return null;
            return invoke(obj, methodName);
        }
    }

    /**
     * The lookup runs on obj's runtime class. Unless limit is "static", findVirtual is tried first
     * and bound to obj, so the handle takes no receiver. findVirtual reports a static method as
     * IllegalAccessException, which is why that branch retries with findStatic. Unrecovered lookup
     * errors are rethrown through PRException.of.
     */
    private static MethodHandle getMethodHandle(String limit, MethodHandles.Lookup lookup, Object obj, String name, MethodType type) {
        Objects.requireNonNull(obj);
        if ("static".equals(limit)) {
            try {
                return lookup.findStatic(obj.getClass(), name, type);
            } catch (NoSuchMethodException | IllegalAccessException e) {
                throw PRException.of(e);
            }
        } else {
            try {
                return lookup.findVirtual(obj.getClass(), name, type).bindTo(obj);
            } catch (NoSuchMethodException e) {
                throw PRException.of(e);
            } catch (IllegalAccessException e) {
                try {
                    return lookup.findStatic(obj.getClass(), name, type);
                } catch (NoSuchMethodException | IllegalAccessException ex) {
                    throw PRException.of(e);
                }
            }
        }
    }

    /**
     * An empty limit takes the virtual-first lookup path.
     */
    public static <T> T invoke(Object obj, String methodName, Class<?> returnType) {
        return invoke(obj, methodName, "", returnType);
    }

    @SuppressWarnings("unchecked")
    public static <T> T invoke(Object obj, String methodName, String limit, Class<?> returnType, Class<?> paramType, Object arg) {
        MethodHandle methodHandle = null;
        try {
            // MethodType matches the parameter type exactly. A method declared with a supertype
            // parameter is not found here and is reached only through the reflective fallback.
            methodHandle = getMethodHandle(limit, MethodHandles.lookup(), obj, methodName, MethodType.methodType(returnType == null ? void.class : returnType, paramType));
            if (returnType == null || returnType == void.class) {
                methodHandle.invokeWithArguments(arg);
                return null;
            } else {
                return (T) methodHandle.invokeWithArguments(arg);
            }
        } catch (Throwable t) {
            if (methodHandle != null) return null;
            return invoke(obj, methodName, paramType, arg);
        }
    }

    /**
     * A null limit behaves like an empty one, since only "static" is checked.
     */
    public static <T> T invoke(Object obj, String methodName, Class<?> returnType, Class<?> paramType, Object arg) {
        return invoke(obj, methodName, null, returnType, paramType, arg);
    }

    @SuppressWarnings("unchecked")
    public static <T> T invoke(Object obj, String methodName, String limit, Class<?> returnType, Class<?>[] paramTypes, Object[] args) {
        MethodHandle methodHandle = null;
        try {
            // The args array becomes the handle's arguments in order, and its length must match
            // paramTypes.
            methodHandle = getMethodHandle(limit, MethodHandles.lookup(), obj, methodName, MethodType.methodType(returnType == null ? void.class : returnType, paramTypes));
            if (returnType == null || returnType == void.class) {
                methodHandle.invokeWithArguments(args);
                return null;
            } else {
                return (T) methodHandle.invokeWithArguments(args);
            }
        } catch (Throwable t) {
            if (methodHandle != null) return null;
            return invoke(obj, methodName, paramTypes, args);
        }
    }

    /**
     * Uses the default lookup path with a null limit and an explicit parameter list.
     */
    public static <T> T invoke(Object obj, String methodName, Class<?> returnType, Class<?>[] paramTypes, Object[] args) {
        return invoke(obj, methodName, null, returnType, paramTypes, args);
    }
}
