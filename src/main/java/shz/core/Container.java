package shz.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.function.Supplier;

/**
 * <b>保存app需要的对象.</b> <br>
 * 可能获取空对象（Get empty object may be）：<br>
 * 1、获取结果为null <br>
 * 2、传入类或名称为null<br>
 * <br>
 * return: <br>
 * 1、by name, {@link #get(String, Supplier)} <br>
 * 2、by class <br>
 * 	 2.1、equals <br>
 * 	 2.2、isAssignableFrom {@link Class#isAssignableFrom(Class)} (注意这里会导致不稳定行为，不建议使用) <br>
 * 3、as property, the same as {@link System#getProperty(String)} <br>
 */
public final class Container {
	private Container() {
		throw new IllegalStateException();
	}

	/** Container 接口 */
	public interface IContainer {
		/**
		 * 通过名称获取对象，若不存在则返回null
		 * @param name 名称
		 * @param <T> T
		 * @return 名为name的对象，可能为null
		 */
		<T> T get(String name);

		/**
		 * 通过名称获取对象，若不存在则放入名为name、值为supplier.get()
		 * @param name 名称
		 * @param supplier Supplier
		 * @param <T> T
		 * @return 名为name的对象，可能为null
		 */
		<T> T get(String name, Supplier<T> supplier);

		/**
		 * 通过类获取对象，若不存在则返回null
		 * @param cls Class
		 * @param <T> T
		 * @return 类为cls的对象，可能为null
		 */
		<T> T get(Class<? extends T> cls);

		/**
		 * 通过类获取对象，若不存在则放入类为cls(及obj.getClass())、值为supplier.get()
		 * 1、supplier.get() == null表示不放入对应关系(任何情况下)
		 * 2、放入的是supplier.get()。(表示若存在返回类型为子类也没问题)<br>
		 * @param cls Class
		 * @param supplier Supplier
		 * @param <T> T
		 * @return 类为cls的对象，可能为null
		 */
		<T> T get(Class<? extends T> cls, Supplier<T> supplier);

		/**
		 * 获取container property，一般指jvm property
		 * @param key key
		 * @return value
		 */
		String getProperty(String key);

		/**
		 * 表达式字符串属性替换
		 * @param expr 原字符串
		 * @return 以 getProperty 替换属性后的字符串
		 */
		default String getExprProperty(String expr) {
			return RegexHelp.transform(expr, this::getProperty);
		}
	}

	/**
	 * Both maps are static, so every DefaultContainer shares them. Access is synchronized on the single instance created by instance().
	 */
	private static final class DefaultContainer implements IContainer {
		// name
		private static final Map<String, Object> nameMap = new HashMap<>(128);

		@Override
		public synchronized <T> T get(String name) {
			if (NullHelp.isBlank(name)) return null;

			return (T) nameMap.get(name);
		}

		@Override
		public synchronized <T> T get(String name, Supplier<T> supplier) {
			if (NullHelp.isBlank(name)) return null;

			T t = get(name);
			if (t != null) return t;

			if (supplier != null) {
				t = supplier.get();

				// A null result is not stored, so the supplier runs again on the next call.
				if (t != null) nameMap.put(name, t);
			}

			return t;
		}

		// class
		private static final Map<Class<?>, Object> classMap = new HashMap<>(128);

		@Override
		public synchronized <T> T get(Class<? extends T> cls) {
			if (cls == null) return null;

			T t;
			// An exact class key wins. Otherwise the first subtype key found in HashMap iteration
			// is used, and with several subtypes which one wins is unspecified.
			if ((t = (T) classMap.get(cls)) != null) return t;

			for (Map.Entry<Class<?>, Object> entry : classMap.entrySet()) {
				// the entry key is a subtype of cls
				if (cls.isAssignableFrom(entry.getKey())) {
					t = (T) entry.getValue();
					break;
				}
			}
			// The match is cached under cls, so later calls return the same object.
			if (t != null) classMap.put(cls, t);

			return t;
		}

		@Override
		public synchronized <T> T get(Class<? extends T> cls, Supplier<T> supplier) {
			if (cls == null) return null;

			T t = get(cls);
			if (t != null) return t;

			if (supplier != null) {
				t = supplier.get();
				if (t != null) {
					classMap.put(cls, t);
					// Also registered under its runtime class so lookups by that class hit
					// directly.
					if (t.getClass() != cls) classMap.put(t.getClass(), t);
				}
			}

			return t;
		}

		@Override
		public String getProperty(String key) {
			return System.getProperty(key);
		}
	}

	private static volatile IContainer instance;
	/**
	 * Read only on first creation of instance, so it must be set before any get call.
	 */
	private static volatile boolean loadContainer = true;

	public static void setLoadContainer(boolean loadContainer) {
		Container.loadContainer = loadContainer;
	}

	private static IContainer instance() {
		// Double-checked locking. The volatile field makes the published instance visible to other
		// threads.
		if (instance == null) {
			synchronized (Container.class) {
				if (instance == null) {
					if (loadContainer) {
						final Iterator<IContainer> iterator = ServiceLoader.load(IContainer.class).iterator();
						if (iterator.hasNext()) {
							// Only the first ServiceLoader provider is used.
							instance = iterator.next();
						}
					}

					// Falls back to the built-in map container when loading is off or no provider
					// exists.
					if (instance == null) instance = new DefaultContainer();
				}
			}
		}
		return instance;
	}

	public static <T> T get(String name) {
		return instance().get(name);
	}

	public static <T> T get(String name, Supplier<T> supplier) {
		return instance().get(name, supplier);
	}

	public static <T> T get(Class<? extends T> cls) {
		return instance().get(cls);
	}

	public static <T> T get(Class<? extends T> cls, Supplier<T> supplier) {
		return instance().get(cls, supplier);
	}

	public static String getProperty(String key) {
		return instance().getProperty(key);
	}

	public static String getExprProperty(String expr) {
		return instance().getExprProperty(expr);
	}
}
