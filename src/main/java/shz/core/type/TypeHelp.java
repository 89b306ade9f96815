/*
 * Reflection helpers for three jobs. They erase Type objects to classes, find which concrete type
 * a subclass supplies for a generic parameter of a superclass or interface, and map a
 * parameterized type's generic fields to their substituted types. getParameterized climbs the
 * hierarchy through oneTopChild, and fieldType0 builds substituted types through the replace
 * overloads, which make a new type only when something changed. Both results can be kept in static
 * SimpleCache instances shared by all callers. Class scanning walks directories and jar entries,
 * loads each .class, and hands it to a ToIntFunction whose return value is taken from an optional
 * shared budget. The getClasses family supplies a counter that collects classes into a list.
 */
package shz.core.type;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.GenericDeclaration;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.net.URI;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalAdjuster;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import shz.core.NullHelp;
import shz.core.PRException;
import shz.core.ToMap;
import shz.core.ToSet;
import shz.core.cache.SimpleCache;
import shz.core.cl.ClassLoaderHelp;
import shz.core.constant.ArrayConstant;
import shz.core.io.FileHelp;
import shz.core.io.ZipHelp;
import shz.core.queue.a.IArrayQueue;
import shz.core.reference.IReference;
import shz.core.stack.a.CArrayStack;

public final class TypeHelp {

	/**
	 * Throws so that no instance can be made, even through reflection.
	 */
	private TypeHelp() {
		throw new IllegalStateException();
	}

	//--------------------Type转Class
	public static <T> Class<T> toClass(Type type) {
		// Gives the erased class of a Class, a ParameterizedType or a generic array of those, and
		// null for a type variable, a wildcard or an array of either. Example: List<String>[][]
		// counts two array layers (n = 2), unwraps to List and yields List[][].class.
		if (type == null)
			return null;
		if (type == Object.class)
			return (Class<T>) Object.class;
		// n counts the GenericArrayType layers wrapped around the component type.
		int n = 0;
		if (type instanceof GenericArrayType) {
			n++;
			while ((type = ((GenericArrayType) type).getGenericComponentType()) instanceof GenericArrayType)
				n++;
		}
		if (type instanceof ParameterizedType) {
			type = ((ParameterizedType) type).getRawType();
		}
		if (type instanceof Class<?>) {
			var cls = (Class<?>) type;
			if (n == 0)
				return (Class<T>) cls;
			// A zero-length array is made only to read its class; new int[n] holds n zero lengths,
			// so String with n = 3 yields String[][][].class.
			if (n == 1)
				return (Class<T>) Array.newInstance(cls, 0).getClass();
			return (Class<T>) Array.newInstance(cls, new int[n]).getClass();
		}
		return null;
	}

	public static Class<?>[] toClasses(Type[] types, int... indexs) {
		// Converts the types at the given positions with toClass. An empty types array, or one
		// shorter than indexs, gives an empty array. An index outside types leaves a null slot, so
		// types {String, Integer} with indexs {1, 5} give {Integer.class, null}.
		if (NullHelp.isEmpty(types) || types.length < indexs.length)
			return ArrayConstant.EMPTY_CLASS_ARRAY;
		Type[] toTypes = new Type[indexs.length];
		for (int i = 0; i < indexs.length; i++)
			if (indexs[i] >= 0 && indexs[i] < types.length)
				toTypes[i] = types[indexs[i]];
		return Arrays.stream(toTypes).map(TypeHelp::toClass).toArray(Class<?>[]::new);
	}

	public static URL toUrl(Class<?> cls) {
		if (cls == null)
			return null;
		// Prefers the code source location of the class. When there is none, it falls back to
		// getResource(""), which resolves relative to the class's own package.
		ProtectionDomain protectionDomain = cls.getProtectionDomain();
		URL url = null;
		if (protectionDomain != null) {
			CodeSource codeSource = protectionDomain.getCodeSource();
			if (codeSource != null)
				url = codeSource.getLocation();
		}
		return url == null ? cls.getResource("") : url;
	}

	//-----------------------------------------------------根据泛型类获取真实类型
	/**
	 * 获取<code>cls</code>类中<code>typeParamName</code>泛型参数在父类或实现接口<code>superOrInterface</code>的真实类型<br>
	 * 例：获取ImplSubType<T>类中，T泛型参数声明在AbstractSuperType<T>父类上的实际类型<br>
	 * <code>class AbstractSuperType<T> {public abstract void merge(T t);}</code><br>
	 * <code>class ImplSubType<T> extends AbstractSuperType<Integer> {public void merge(Integer t){}}</code><br>
	 * <code>Class<Integer> integerClass = TypeHelp.getParameterizedType(ImplSubType.class,AbstractSuperType.class,"T");</code>
	 * 
	 * @param cls               泛型类所在类
	 * @param superOrInterface  泛型类声明在父类或实现的接口
	 * @param typeParamName     泛型类型字母
	 * @return 真实类型类
	 */
	public static Type getParameterized(Class<?> cls, Class<?> superOrInterface, String typeParamName) {
		// Each pass uses oneTopChild to find the class that directly extends or implements
		// superOrInterface and reads the argument it supplies. A concrete argument is returned as
		// it is. An argument that is itself a type variable of a class D restarts from cls, with D
		// and that variable's name. Example: with A<T>, B<U> extends A<U> and C extends B<String>,
		// asking (C, A, "T") finds B and sees U, then asks (C, B, "U") and returns String.
		Class<?> cur = cls;
		while ((cur = oneTopChild(cur, superOrInterface)) != null) {
			var idx = -1;
			TypeVariable<?>[] typeParams = superOrInterface.getTypeParameters();
			for (int i = 0; i < typeParams.length; i++)
				if (typeParamName.equals(typeParams[i].getName())) {// 判断泛型key是否在接口定义上
					idx = i;
					break;
				}
			// A name that superOrInterface does not declare can never be resolved.
			if (idx == -1)
				return Object.class;
			Type genericSuperType = null;
			// cur may implement several interfaces, so the generic entry is matched by its erased
			// class.
			if (superOrInterface.isInterface()) {
				for (Type type : cur.getGenericInterfaces())
					if (TypeHelp.toClass(type) == superOrInterface) {
						genericSuperType = type;
						break;
					}
			} else {
				genericSuperType = cur.getGenericSuperclass();
			}
			// A raw use, such as extending A without arguments, gives a plain Class here, so there
			// is no argument to read.
			if (!(genericSuperType instanceof ParameterizedType))
				return Object.class;
			Type[] actualTypeParams = ((ParameterizedType) genericSuperType).getActualTypeArguments();
			Type actualTypeParam = actualTypeParams[idx];
			if (!(actualTypeParam instanceof TypeVariable)) // 获取到了泛型值
				return actualTypeParam;
			@SuppressWarnings("unchecked")
			TypeVariable<Class<?>> v = (TypeVariable<Class<?>>) actualTypeParam;
			GenericDeclaration d;
			// Restarting from cls, the next pass looks for the class that extends the declaring
			// class of the variable.
			cur = cls;
			// A variable declared by a method or constructor cannot be traced through
			// superclasses.
			if (!((d = v.getGenericDeclaration()) instanceof Class))
				return Object.class;
			typeParamName = v.getName();
			if (!(superOrInterface = (Class<?>) d).isAssignableFrom(cls))
				return Object.class;
		}
		// Reached when no class links cls to superOrInterface, for example when cls is
		// superOrInterface itself or is unrelated to it.
		return Object.class;
	}

	/**
	 * Returns the type in c's hierarchy whose direct superclass or direct interface is p. It gives
	 * null when c is null, is Object or does not lead to p. It climbs superclasses while they stay
	 * subtypes of p, then checks the interfaces of the last class reached and recurses into the
	 * first one that leads to p. Example: with C extends B and B implements I, the call (C, I)
	 * stops climbing at B, whose interfaces contain I, so it returns B.
	 */
	private static Class<?> oneTopChild(Class<?> c, Class<?> p) {
		if (c == null || c == Object.class)
			return null;
		Class<?> cur = c, sup;
		while (true) {
			if ((sup = cur.getSuperclass()) == p)
				return cur;
			if (sup == null || !p.isAssignableFrom(sup))
				break;
			cur = sup;
		}
		// c is reused to hold the first interface that still leads to p.
		c = null;
		for (Class<?> cls : cur.getInterfaces()) {
			if (cls == p)
				return cur;
			if (c == null && p.isAssignableFrom(cls))
				c = cls;
		}
		return oneTopChild(c, p);
	}

	/**
	 * Keyed by the class name, the superOrInterface name and the parameter name, and shared by
	 * every caller that asks for caching.
	 */
	private static final SimpleCache<String, Class<?>> PARAMETERIZED_TYPE_CACHE = new SimpleCache<>();

	/**
	 * 获取<code>cls</code>类中<code>typeParamName</code>泛型参数存在父类或接口<code>superOrInterface</code>的真实类型<br>
	 * 例：获取ImplSubType<T>类中，T泛型参数在AbstractSuperType<T>父类定义的实际类型<br>
	 * <code>class AbstractSuperType<T> {public abstract void merge(T t);}</code><br>
	 * <code>class ImplSubType<T> extends AbstractSuperType<Integer> {public void merge(Integer t){}}</code><br>
	 * <code>Class<Integer> integerClass = TypeHelp.getParameterizedType(ImplSubType.class,AbstractSuperType.class,"T");</code>
	 * 
	 * @param cls              泛型类所在类
	 * @param superOrInterface 泛型类型所在父类或实现的接口
	 * @param typeParamName    泛型类型字母
	 * @return 对应的真实类型
	 */
	public static <T> Class<T> getParameterizedType(Class<?> cls, Class<?> superOrInterface, String typeParamName,
			boolean cache) {
		// With cache false the type is resolved on every call. Otherwise the lookup goes through
		// PARAMETERIZED_TYPE_CACHE, with getParameterizedType0 supplying the value. The cast to T
		// is unchecked.
		if (!cache)
			return (Class<T>) getParameterizedType0(cls, superOrInterface, typeParamName);
		return (Class<T>) PARAMETERIZED_TYPE_CACHE.get(
				cls.getName() + "-" + superOrInterface.getName() + "-" + typeParamName,
				() -> getParameterizedType0(cls, superOrInterface, typeParamName));
	}

	/**
	 * Wildcards and unresolved variables erase to null in toClass and are reported as
	 * Object.class, so the result is never null. Example: an argument ? extends Number gives
	 * Object.class, and List<String> gives List.class.
	 */
	private static Class<?> getParameterizedType0(Class<?> cls, Class<?> superOrInterface, String typeParamName) {
		Type type = getParameterized(cls, superOrInterface, typeParamName);
		Class<?> result = toClass(type);
		return result == null ? Object.class : result;
	}

	public static <T> Class<T> getParameterizedType(Class<?> cls, Class<?> superOrInterface, String typeParamName) {
		return getParameterizedType(cls, superOrInterface, typeParamName, true);
	}

	/**
	 * Splits a generic type name into the texts inside each bracket pair, innermost pair first,
	 * with the text outside all brackets as the last entry. Nested brackets are dropped from outer
	 * entries: Map<String,List<Integer>> gives Integer, then String,List, then Map. A null or
	 * empty name gives an empty list.
	 */
	public static List<String> getTypes(String typeName) {
		int len;
		if ((len = NullHelp.length(typeName)) == 0)
			return Collections.emptyList();
		CArrayStack advance = CArrayStack.of(), back = CArrayStack.of();
		List<String> result = new ArrayList<>();
		for (int i = 0; i < len; i++)
			if (typeName.charAt(i) == '>') {
				char pop;
				while (!advance.isEmpty() && (pop = advance.pop()) != '<')
					back.push(pop);
				StringBuilder sb = new StringBuilder(back.size());
				while (!back.isEmpty())
					sb.append(back.pop());
				result.add(sb.toString());
			} else {
				advance.push(typeName.charAt(i));
			}
		advance.reverse();
		StringBuilder sb = new StringBuilder(advance.size());
		while (!advance.isEmpty())
			sb.append(advance.pop());
		result.add(sb.toString());
		return result;
	}

	public static Type[] getActualTypeArguments(Type type) {
		if (type == null)
			return ArrayConstant.EMPTY_TYPE_ARRAY;
		// Array layers are stripped first, so List<String>[] yields {String}. Plain classes,
		// variables and wildcards yield an empty array.
		while (type instanceof GenericArrayType)
			type = ((GenericArrayType) type).getGenericComponentType();
		if (type instanceof ParameterizedType)
			return ((ParameterizedType) type).getActualTypeArguments();
		return ArrayConstant.EMPTY_TYPE_ARRAY;
	}

	/**
	 * Keyed by the Type passed in, so a Class and a ParameterizedType of the same class are
	 * separate entries.
	 */
	private static final SimpleCache<Type, Map<Field, Type>> FIELD_TYPE_CACHE = new SimpleCache<>();

	/**
	 * A null type gives an empty map. A cached map is handed to every later caller with the same
	 * key, so changing it would affect them all.
	 */
	public static Map<Field, Type> fieldType(Type type, boolean cache) {
		if (type == null)
			return Collections.emptyMap();
		if (cache) {
			return FIELD_TYPE_CACHE.get(type, () -> {
				final Map<Field, Type> fieldTypeMap = fieldType0(type);
				return fieldTypeMap.isEmpty() ? fieldTypeMap
						: ToMap.get(fieldTypeMap.size()).put(fieldTypeMap).build();
			});
		}
		return fieldType0(type);
	}

	/**
	 * Walks cls and its superclasses. At each level it maps the type parameter names to the
	 * arguments known there and records fields whose declared type mentions those parameters.
	 * Interfaces, arrays, Object and types that give no class return an empty map.
	 */
	private static Map<Field, Type> fieldType0(Type type) {
		Class<?> cls = toClass(type);
		if (cls == null || cls == Object.class || cls.isInterface() || cls.isArray())
			return Collections.emptyMap();
		Map<Field, Type> result = new HashMap<>();
		Type[] types;
		Map<String, Type> typeMap;
		while (true) {
			// Type parameter names of cls are paired with the arguments in order. Example:
			// Box<String> with class Box<T> gives {T=String}. A raw Box has no arguments, so
			// nothing is recorded at that level.
			if ((types = getActualTypeArguments(type)).length == 0) {
				typeMap = Collections.emptyMap();
			} else {
				typeMap = ToMap.get(types.length).build();
				TypeVariable<? extends Class<?>>[] typeParameters = cls.getTypeParameters();
				for (int i = 0; i < types.length; i++) {
					typeMap.put(typeParameters[i].getName(), types[i]);
				}
			}
			if (!typeMap.isEmpty())
				fieldType0(result, typeMap, cls);
			// The generic superclass is read before cls moves up, so it shows the parent as seen
			// from the current class.
			type = cls.getGenericSuperclass();
			if ((cls = cls.getSuperclass()) == null || cls == Object.class)
				break;
			// Without a mapping, the superclass arguments pass up as written, so variables of cls
			// can become values higher up. Example: Box<T> extends Base<List<T>> with {T=String}
			// lets the next level see Base<List<String>>, which maps Base's parameter to
			// List<String>.
			if (typeMap.isEmpty() || !(type instanceof ParameterizedType))
				continue;
			// 用当前类的泛型映射替换父类的泛型参数
			type = replace((ParameterizedType) type, typeMap);
		}
		return result.isEmpty() ? Collections.emptyMap() : result;
	}

	/**
	 * Records a field only when its type mentions a mapped variable. A bare variable maps
	 * directly, and a parameterized or array type is recorded only when replace returns a new
	 * instance. Fields of plain class type are left out, so lookups fall back to the declared
	 * type.
	 */
	private static void fieldType0(Map<Field, Type> result, Map<String, Type> typeMap, Class<?> cls) {
		for (Field field : cls.getDeclaredFields()) {
			Type fType = field.getGenericType();
			if (fType instanceof TypeVariable) {
				result.put(field, typeMap.get(((TypeVariable<?>) fType).getName()));
			} else if (fType instanceof ParameterizedType) {
				ParameterizedType pt = (ParameterizedType) fType;
				ParameterizedType replace = replace(pt, typeMap);
				if (replace != pt) {
					result.put(field, replace);
				}
			} else if (fType instanceof GenericArrayType) {
				GenericArrayType at = (GenericArrayType) fType;
				GenericArrayType replace = replace(at, typeMap);
				if (replace != at)
					result.put(field, replace);
			}
		}
	}

	/**
	 * Substitutes mapped variables in the arguments, recursing into nested types, and returns pt
	 * itself when nothing changed; callers detect a change by comparing references. Example:
	 * Map<K, List<V>> with {V=Long} becomes Map<K, List<Long>>, keeping the raw and owner type.
	 */
	private static ParameterizedType replace(ParameterizedType pt, Map<String, Type> typeMap) {
		Type rawType = pt.getRawType();
		if (!(rawType instanceof Class<?>))
			return pt;
		Type[] temps = replace0(pt.getActualTypeArguments(), typeMap);
		if (temps == null)
			return pt;
		return ParameterizedTypeImpl.make((Class<?>) rawType, temps, pt.getOwnerType());
	}

	// 替换类型参数中的类型变量，无任何替换时返回null
	private static Type[] replace0(Type[] types, Map<String, Type> typeMap) {
		// An empty array, such as a wildcard's absent lower bounds, counts as unchanged.
		if (types.length == 0)
			return null;
		Type[] temps = new Type[types.length];
		for (int i = 0; i < types.length; i++) {
			Type temp = null;
			// A variable missing from typeMap also leaves temp null, so it stays as written.
			if (types[i] instanceof TypeVariable) {
				TypeVariable<?> v = (TypeVariable<?>) types[i];
				temp = typeMap.get(v.getName());
			} else if (types[i] instanceof ParameterizedType) {
				ParameterizedType pt = (ParameterizedType) types[i];
				ParameterizedType replace = replace(pt, typeMap);
				if (replace != pt)
					temp = replace;
			} else if (types[i] instanceof GenericArrayType) {
				GenericArrayType at = (GenericArrayType) types[i];
				GenericArrayType replace = replace(at, typeMap);
				if (replace != at)
					temp = replace;
			} else if (types[i] instanceof WildcardType) {
				WildcardType wt = (WildcardType) types[i];
				// A null result means the wildcard was unchanged. A non-null result is a new
				// wildcard with its bounds substituted.
				temp = replace(wt, typeMap);
			}
			temps[i] = temp;
		}
		// Null slots take back their original entry, and one changed slot is enough to return the
		// new array. Example: {T, String, List<T>} with {T=Integer} gives {Integer, String,
		// List<Integer>}.
		var replace = false;
		for (int i = 0; i < types.length; i++)
			if (temps[i] == null)
				temps[i] = types[i];
			else
				replace = true;
		return replace ? temps : null;
	}

	/**
	 * Substitutes inside the component type and returns at itself when nothing changed. Example:
	 * T[] with {T=String} gives an array type of String, which toClass erases to String[].class.
	 */
	private static GenericArrayType replace(GenericArrayType at, Map<String, Type> typeMap) {
		Type genericComponentType = at.getGenericComponentType();
		Type tempGenericComponentType = null;
		if (genericComponentType instanceof TypeVariable) {
			tempGenericComponentType = typeMap.get(((TypeVariable<?>) genericComponentType).getName());
		} else if (genericComponentType instanceof ParameterizedType) {
			ParameterizedType pt = (ParameterizedType) genericComponentType;
			ParameterizedType replace = replace(pt, typeMap);
			if (replace != pt)
				tempGenericComponentType = replace;
		} else if (genericComponentType instanceof GenericArrayType) {
			GenericArrayType cAt = (GenericArrayType) genericComponentType;
			GenericArrayType replace = replace(cAt, typeMap);
			if (replace != cAt)
				tempGenericComponentType = replace;
		}
		if (tempGenericComponentType == null)
			return at;
		return GenericArrayTypeImpl.make(tempGenericComponentType);
	}

	/**
	 * Like the other overloads, this one builds a new wildcard with the substituted bounds, and
	 * returns null when neither bound changed.
	 */
	private static WildcardType replace(WildcardType wt, Map<String, Type> typeMap) {
		// Example: ? extends T with {T=Number} gives ? extends Number, and the unchanged bound
		// array is reused as it is.
		Type[] upperBounds = wt.getUpperBounds();
		Type[] tempUpperBounds = replace0(upperBounds, typeMap);
		Type[] lowerBounds = wt.getLowerBounds();
		Type[] tempLowerBounds = replace0(lowerBounds, typeMap);
		if (tempUpperBounds == null && tempLowerBounds == null)
			return null;
		return WildcardTypeImpl.make(tempUpperBounds == null ? upperBounds : tempUpperBounds,
				tempLowerBounds == null ? lowerBounds : tempLowerBounds);
	}

	public static Map<Field, Type> fieldType(Type type) {
		return fieldType(type, true);
	}

	/**
	 * 如果无法根据cls获取<code>field</code>的泛型类型，则返回Field类型
	 */
	public static Type fieldType(Field field, Map<Field, Type> fieldTypeMap) {
		// A field missing from the map, or mapped to null, falls back to its declared generic
		// type.
		Type fType = fieldTypeMap.get(field);
		return fType == null ? field.getGenericType() : fType;
	}

	public static Type fieldType(Field field, Type type, boolean cache) {
		return fieldType(field, fieldType(type, cache));
	}

	public static Type fieldType(Field field, Type type) {
		return fieldType(field, fieldType(type, true));
	}

	/**
	 * An absent entry, or one that toClass cannot erase, falls back to the field's declared
	 * erasure. Example: a field T value gives String.class in Box<String> and Object.class in a
	 * raw Box.
	 */
	public static Class<?> fieldClass(Field field, Map<Field, Type> fieldTypeMap) {
		Type fType = fieldTypeMap.get(field);
		if (fType == null)
			return field.getType();
		Class<?> cls = toClass(fType);
		return cls == null ? field.getType() : cls;
	}

	public static Class<?> fieldClass(Field field, Type type, boolean cache) {
		return fieldClass(field, fieldType(type, cache));
	}

	public static Class<?> fieldClass(Field field, Type type) {
		return fieldClass(field, fieldType(type, true));
	}

	public static boolean isPrimitive(Class<?> cls) {
		// void.class reports isPrimitive as true, so it is excluded here.
		return cls != null && cls != void.class && cls.isPrimitive();
	}

	public static boolean isVoid(Class<?> cls) {
		return cls == void.class || cls == Void.class;
	}

	public static boolean likeCommon(Class<?> cls) {
		if (cls == null || cls == void.class || cls == Void.class)
			return false;
		// Matches types treated as one value rather than a structure: primitives, character
		// sequences, numbers, dates, java.time values, enums and a few single-value classes.
		return cls.isPrimitive() || cls == Boolean.class || cls == Character.class || cls == URI.class
				|| cls == URL.class || cls == Locale.class || cls == Class.class
				|| CharSequence.class.isAssignableFrom(cls) || Number.class.isAssignableFrom(cls)
				|| TemporalAccessor.class.isAssignableFrom(cls) || TemporalAdjuster.class.isAssignableFrom(cls)
				|| Date.class.isAssignableFrom(cls) || Enum.class.isAssignableFrom(cls);
	}

	public static boolean likeModel(Class<?> cls) {
		if (cls == null || cls == void.class || cls == Void.class)
			return false;
		// Anything else counts as a model, including Object and plain interfaces.
		return !Collection.class.isAssignableFrom(cls) && !Map.class.isAssignableFrom(cls) && !cls.isArray()
				&& !likeCommon(cls);
	}

	public static <T> List<Class<? super T>> getSuperClasses(Class<T> cls) {
		// Lists superclasses nearest first, without cls or Object; interfaces and primitives have
		// no superclass and give an empty list.
		if (cls == null || cls == Object.class)
			return Collections.emptyList();
		List<Class<? super T>> result = new LinkedList<>();
		Class<? super T> cur = cls.getSuperclass();
		while (cur != null && cur != Object.class) {
			result.add(cur);
			cur = cur.getSuperclass();
		}
		return result;
	}

	public static List<Class<?>> getInnerClasses(Class<?> cls) {
		if (cls == null || cls == Object.class)
			return Collections.emptyList();
		// Breadth-first: the direct members of cls come first, then their members, level by level;
		// each queue entry is one class's getDeclaredClasses array.
		Class<?>[] cs = cls.getDeclaredClasses();
		if (cs.length == 0)
			return Collections.emptyList();
		List<Class<?>> result = new LinkedList<>();
		Queue<Class<?>[]> queue = new LinkedList<>();
		queue.offer(cs);
		while (!queue.isEmpty())
			for (Class<?> c : queue.poll()) {
				result.add(c);
				cs = c.getDeclaredClasses();
				if (cs.length != 0)
					queue.offer(cs);
			}
		return result;
	}

	public static List<Class<?>> getInterfaces(Class<?> cls) {
		if (cls == null || cls == Object.class)
			return Collections.emptyList();
		// Breadth-first over every interface reachable from cls. A class node adds the direct
		// interfaces of itself and of each superclass below Object. An interface node is added to
		// the result and queues its super-interfaces. visited stops a diamond from listing an
		// interface twice, and an interface cls is itself the first element.
		List<Class<?>> result = new ArrayList<>();
		Queue<Class<?>> queue = new LinkedList<>();
		Set<Class<?>> visited = new HashSet<>();
		visited.add(cls);
		queue.offer(cls);
		while (!queue.isEmpty()) {
			Class<?> poll;
			if ((poll = queue.poll()).isInterface()) {
				result.add(poll);
				for (Class<?> cl : poll.getInterfaces())
					if (!visited.contains(cl)) {
						visited.add(cl);
						queue.offer(cl);
					}
			} else {
				Class<?> cur = poll;
				do {
					for (Class<?> cl : cur.getInterfaces())
						if (!visited.contains(cl)) {
							visited.add(cl);
							queue.offer(cl);
						}
				} while ((cur = cur.getSuperclass()) != null && cur != Object.class);
			}
		}
		return result.isEmpty() ? Collections.emptyList() : result;
	}

	public static Class<?> getEnclosingClass(Class<?> cls) {
		if (cls == null)
			return null;
		// Follows enclosing classes to the outermost one: A.B.C gives A, and a top-level class
		// gives null.
		Class<?> cur = cls, enclosingClass;
		while ((enclosingClass = cur.getEnclosingClass()) != null)
			cur = enclosingClass;
		return cur == cls ? null : cur;
	}

	public static void consumerClasses(ClassLoader cl, ToIntFunction<Class<?>> counter, int limit, String packageName) {
		// counter receives each loaded class and returns how much of the limit it used. A limit of
		// zero or less means no budget at all.
		if (counter == null)
			return;
		consumerClasses0(cl, counter, limit > 0 ? new IReference(limit) : null, packageName);
	}

	private static void consumerClasses0(ClassLoader cl, ToIntFunction<Class<?>> counter, IReference count,
			String packageName) {
		// A blank package becomes the empty resource name, so every root the loader returns for it
		// is scanned.
		packageName = NullHelp.isBlank(packageName) ? "" : packageName;
		String entryName = packageName.replace('.', '/');
		Enumeration<URL> resources;
		try {
			resources = cl.getResources(entryName);
		} catch (IOException e) {
			throw PRException.of(e);
		}
		// The trailing dot lets simple class names be appended directly, as in a.b. plus Foo.
		if (!packageName.isEmpty())
			packageName = packageName + ".";
		while (resources.hasMoreElements()) {
			URL url = resources.nextElement();
			String protocol;
			// A file URL is scanned as a directory tree or a single file, and a jar URL by
			// entry-name prefix; other protocols are skipped.
			if ("file".equals(protocol = url.getProtocol())) {
				File file = FileHelp.fromUrl(url);
				if (file.isFile())
					consumerClassesFromFile0(cl, counter, count, file, packageName);
				else
					consumerClassesFromDir(cl, counter, count, file, packageName);
			} else if ("jar".equals(protocol)) {
				consumerClassesFromJar0(cl, counter, count, ZipHelp.getJarFile(url), entryName);
			}
			// Once the budget is spent, the remaining resources are skipped.
			if (count != null && count.get() <= 0)
				break;
		}
	}

	public static void consumerClassesFromFile(ClassLoader cl, ToIntFunction<Class<?>> counter, int limit, File file,
			String packageName) {
		if (file == null || !file.exists())
			return;
		// packageName must be the package of the classes directly in file; subdirectories extend
		// it by their own names.
		packageName = NullHelp.isBlank(packageName) ? "" : packageName + ".";
		IReference count = limit > 0 ? new IReference(limit) : null;
		if (file.isFile())
			consumerClassesFromFile0(cl, counter, count, file, packageName);
		else
			consumerClassesFromDir(cl, counter, count, file, packageName);
	}

	private static void consumerClassesFromFile0(ClassLoader cl, ToIntFunction<Class<?>> counter, IReference count,
			File file, String packageName) {
		// Checked before each load, so once the budget is spent later files are ignored, though
		// the directory walk still runs.
		if (count != null && count.get() <= 0)
			return;
		String name = file.getName();
		if (name.endsWith(".class")) {
			// Cuts the six characters of .class: Foo.class under a.b. loads a.b.Foo, and
			// Foo$Bar.class loads a.b.Foo$Bar. A null load result is skipped and costs nothing.
			Class<?> cls = ClassLoaderHelp.load(packageName + name.substring(0, name.length() - 6), false, cl);
			if (cls != null) {
				int delta = counter.applyAsInt(cls);
				// Only a positive delta lowers the budget, so a counter that returns zero rejects
				// a class without using the limit.
				if (count != null && delta > 0)
					count.addAndGet(-delta);
			}
		}
	}

	private static void consumerClassesFromDir(ClassLoader cl, ToIntFunction<Class<?>> counter, IReference count,
			File dir, String packageName) {
		// listFiles serves as a visitor: the filter does the work and returns false, so the
		// returned array is empty and discarded.
		dir.listFiles(file -> {
			if (file.isFile())
				consumerClassesFromFile0(cl, counter, count, file, packageName);
			else
				consumerClassesFromDir(cl, counter, count, file, packageName + file.getName() + ".");
			return false;
		});
	}

	public static void consumerClassesFromFile(ToIntFunction<Class<?>> counter, int limit, File file) {
		// Uses the default loader and the empty package, so file should be a class-path root.
		consumerClassesFromFile(ClassLoaderHelp.get(), counter, limit, file, "");
	}

	public static void consumerClassesFromJar(ClassLoader cl, ToIntFunction<Class<?>> counter, int limit, JarFile jar,
			String entryName) {
		if (jar == null)
			return;
		// A blank prefix matches every entry.
		if (NullHelp.isBlank(entryName))
			entryName = "";
		consumerClassesFromJar0(cl, counter, limit > 0 ? new IReference(limit) : null, jar, entryName);
	}

	private static void consumerClassesFromJar0(ClassLoader cl, ToIntFunction<Class<?>> counter, IReference count,
			JarFile jar, String entryName) {
		Enumeration<JarEntry> entries = jar.entries();
		while (entries.hasMoreElements() && (count == null || count.get() > 0)) {
			JarEntry entry = entries.nextElement();
			String name = entry.getName();
			// Entry names use '/' and the test is a plain string prefix, so a/b also matches
			// a/bc/X.class.
			if (name.startsWith(entryName) && name.endsWith(".class")) {
				try {
					// a/b/Foo.class becomes a.b.Foo.
					Class<?> cls = ClassLoaderHelp.load(name.substring(0, name.length() - 6).replace('/', '.'), false,
							cl);
					if (cls == null)
						continue;
					int delta = counter.applyAsInt(cls);
					// Stops as soon as this class uses up the rest of the budget.
					if (count != null && delta > 0 && count.addAndGet(-delta) <= 0)
						break;
				} catch (Exception e) {
					// 跳过加载或处理失败的类
					continue;
				}
			}
		}
	}

	public static void consumerClassesFromJar(ToIntFunction<Class<?>> counter, int limit, JarFile jar) {
		consumerClassesFromJar(ClassLoaderHelp.get(), counter, limit, jar, "");
	}

	public static void consumerClasses(ToIntFunction<Class<?>> counter, int limit) {
		consumerClasses(ClassLoaderHelp.get(), counter, limit, "");
	}

	public static void consumerClasses(ClassLoader cl, ToIntFunction<Class<?>> counter, int limit,
			String... packageNames) {
		if (counter == null)
			return;
		// One budget is shared across all packages, so limit caps the total rather than each
		// package's count.
		IReference count = limit > 0 ? new IReference(limit) : null;
		for (String packageName : ToSet.asSet(packageNames)) {
			consumerClasses0(cl, counter, count, packageName);
			if (count != null && count.get() <= 0)
				break;
		}
	}

	public static void consumerClasses(ToIntFunction<Class<?>> counter, int limit, String... packageNames) {
		consumerClasses(ClassLoaderHelp.get(), counter, limit, packageNames);
	}

	private static ToIntFunction<Class<?>> childCounter(Class<?> cls, ToIntFunction<Class<?>> counter) {
		// Rejects abstract types and interfaces by their modifier bits, and non-subtypes through
		// isAssignableFrom.
		return t -> {
			int mod = t.getModifiers();
			// Rejected classes return 0 so they use none of the limit, and cls itself passes when it
			// is concrete.
			if ((mod & Modifier.ABSTRACT) != 0 // 抽象
					|| (mod & Modifier.INTERFACE) != 0 // 接口
					|| !cls.isAssignableFrom(t))
				return 0;
			return counter.applyAsInt(t);
		};
	}

	public static void consumerChildClasses(ClassLoader cl, Class<?> cls, ToIntFunction<Class<?>> counter, int limit,
			String packageName) {
		// A null cls or counter does nothing.
		if (cls == null || counter == null)
			return;
		consumerClasses(cl, childCounter(cls, counter), limit, packageName);
	}

	public static void consumerChildClasses(Class<?> cls, ToIntFunction<Class<?>> counter, int limit) {
		consumerChildClasses(ClassLoaderHelp.get(), cls, counter, limit, "");
	}

	public static void consumerChildClasses(ClassLoader cl, Class<?> cls, ToIntFunction<Class<?>> counter, int limit,
			String... packageNames) {
		if (cls == null || counter == null)
			return;
		consumerClasses(cl, childCounter(cls, counter), limit, packageNames);
	}

	public static void consumerChildClasses(Class<?> cls, ToIntFunction<Class<?>> counter, int limit,
			String... packageNames) {
		consumerChildClasses(ClassLoaderHelp.get(), cls, counter, limit, packageNames);
	}

	private static ToIntFunction<Class<?>> counter(Predicate<Class<?>> filter, List<Class<?>> result) {
		// Each accepted class is appended to result and costs 1, so limit caps the list length; a
		// null filter accepts all. Example: with limit 3 the scan ends after the third accepted
		// class.
		return t -> {
			if (filter != null && !filter.test(t))
				return 0;
			result.add(t);
			return 1;
		};
	}

	public static List<Class<?>> getClasses(Predicate<Class<?>> filter, int limit) {
		return getClasses(ClassLoaderHelp.get(), filter, limit, "");
	}

	public static List<Class<?>> getClasses(ClassLoader cl, Predicate<Class<?>> filter, int limit, String packageName) {
		List<Class<?>> result = new LinkedList<>();
		consumerClasses(cl, counter(filter, result), limit, packageName);
		// The result is an immutable empty list when nothing matched and a mutable LinkedList
		// otherwise.
		return result.isEmpty() ? Collections.emptyList() : result;
	}

	public static List<Class<?>> getClassesFromFile(ClassLoader cl, Predicate<Class<?>> filter, int limit, File file,
			String packageName) {
		List<Class<?>> result = new LinkedList<>();
		consumerClassesFromFile(cl, counter(filter, result), limit, file, packageName);
		return result.isEmpty() ? Collections.emptyList() : result;
	}

	public static List<Class<?>> getClassesFromFile(Predicate<Class<?>> filter, int limit, File file,
			String packageName) {
		return getClassesFromFile(ClassLoaderHelp.get(), filter, limit, file, packageName);
	}

	public static List<Class<?>> getClassesFromJar(ClassLoader cl, Predicate<Class<?>> filter, int limit, JarFile jar,
			String entryName) {
		List<Class<?>> result = new LinkedList<>();
		consumerClassesFromJar(cl, counter(filter, result), limit, jar, entryName);
		return result.isEmpty() ? Collections.emptyList() : result;
	}

	public static List<Class<?>> getClassesFromJar(Predicate<Class<?>> filter, int limit, JarFile jar) {
		return getClassesFromJar(ClassLoaderHelp.get(), filter, limit, jar, "");
	}

	public static List<Class<?>> getClasses(ClassLoader cl, Predicate<Class<?>> filter, int limit,
			String... packageNames) {
		List<Class<?>> result = new LinkedList<>();
		consumerClasses(cl, counter(filter, result), limit, packageNames);
		return result.isEmpty() ? Collections.emptyList() : result;
	}

	public static List<Class<?>> getClasses(Predicate<Class<?>> filter, int limit, String... packageNames) {
		return getClasses(ClassLoaderHelp.get(), filter, limit, packageNames);
	}

	public static List<Class<?>> getChildClasses(ClassLoader cl, Class<?> cls, Predicate<Class<?>> filter, int limit,
			String packageName) {
		List<Class<?>> result = new LinkedList<>();
		// Keeps concrete subtypes of cls that also pass filter; a null cls gives an empty list.
		consumerChildClasses(cl, cls, childCounter(cls, counter(filter, result)), limit, packageName);
		return result.isEmpty() ? Collections.emptyList() : result;
	}

	public static List<Class<?>> getChildClasses(Class<?> cls, int limit) {
		return getChildClasses(ClassLoaderHelp.get(), cls, null, limit, "");
	}

	public static List<Class<?>> getChildClasses(ClassLoader cl, Class<?> cls, Predicate<Class<?>> filter, int limit,
			String... packageNames) {
		List<Class<?>> result = new LinkedList<>();
		consumerChildClasses(cl, cls, childCounter(cls, counter(filter, result)), limit, packageNames);
		return result.isEmpty() ? Collections.emptyList() : result;
	}

	public static List<Class<?>> getChildClasses(Class<?> cls, Predicate<Class<?>> filter, int limit,
			String... packageNames) {
		return getChildClasses(ClassLoaderHelp.get(), cls, filter, limit, packageNames);
	}

	/**
	 * 获取[psa]中与[paramTypes]参数类型最匹配的索引<br>
	 * <code>Method m = Test.class.getMethod("call", long.class, char.class, Number.class);</code>
	 * <code>int idx = TypeHelp.bestMatchParamTypes(
	 * 	new Class<?>[][]{
	 * 		m.getParameterTypes(),
	 * 		new Class<?>[]{long.class, char.class, Object.class}
	 * 	}, long.class,long.class,char.class);</code>
	 * <code>System.out.println(m.equals(Test.class.getMethods()[idx]));
	 * //0:"public void Test.call(long,char,Number)"
	 * //1:"public void Test.call(Number,long,Object)"</code>
	 * 
	 * @param psa 方法参数类型列表数组
	 * @param paramTypes 待匹配参数类型
	 * @return 最匹配方法的索引
	 */
    public static int bestMatchParamTypes(Class<?>[][] psa, Class<?>... paramTypes) {
        // Rows of psa are compared with paramTypes position by position using ==, so int and
        // Integer never match exactly. Each row must be at least as long as paramTypes. ia holds
        // the row indexes still in the running.
        int mlen = psa.length;
        int j = 0;
        IArrayQueue ia = IArrayQueue.of(mlen);
        for (int i = 0; i < mlen; i++)
        	ia.offer(i);
        // Each position but the last narrows the candidates. Exact matches are re-queued on ia,
        // which holds only them after mlen polls, and the rest go to nia. A single survivor wins
        // at once.
        for (; j < paramTypes.length - 1; j++) {
        	IArrayQueue nia = IArrayQueue.of(mlen);
            for (int k = 0; k < mlen; k++) {
            	var i = ia.poll();
                if (psa[i][j] == paramTypes[j])
                	ia.offer(i);
                else
                	nia.offer(i);
            }
            mlen = ia.size();
            if (mlen == 1)
                return ia.poll();
            // With no exact match, cls starts as the first row's type and moves to each later type
            // that is cls or a subtype of it; only rows whose type equals the final cls stay.
            // Example: rows {Object,int}, {Number,int} and {Number,long} with arguments (Long,
            // int) keep rows 1 and 2, and position 1 then returns row 1.
            if (mlen == 0) {
                int nmlen = nia.size();
                Class<?> cls = psa[nia.head()][j];
                nia.offer(nia.poll());
                for (int k = 1; k < nmlen; k++) {
                    var i = nia.poll();
                    if (cls.isAssignableFrom(psa[i][j])) {
                        nia.offer(i);
                        cls = psa[i][j];
                    }
                }
                if (nia.size() == 1)
                    return nia.poll();
                while (!nia.isEmpty()) {
                	var i=nia.poll();
                    if (psa[i][j] == cls)
                    	ia.offer(i);
                }
                mlen = ia.size();
                if (mlen == 1)
                    return ia.poll();
            }
        }
        // At the last position the first exact match wins. Otherwise idx moves to each later row
        // whose type is a subtype of the current pick. Example: rows {Object}, {Number} and
        // {String} with argument Long move from Object to Number and ignore String, so the result
        // is 1.
        var idx = ia.poll();
        if (psa[idx][j] == paramTypes[j])
            return idx;
        while (!ia.isEmpty()) {
            var i = ia.poll();
            if (psa[i][j] == paramTypes[j])
                return i;
            if (psa[idx][j].isAssignableFrom(psa[i][j]))
                idx = i;
        }
        return idx;
    }

}
