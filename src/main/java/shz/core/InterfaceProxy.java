/*
 * Creates JDK dynamic proxies in which every interface call is wrapped in a Param and handed to
 * one Function. The Function's result is dropped for void methods. Otherwise it is returned as-is
 * if it fits the declared return type, or passed through FieldSetter.create if it does not.
 * getProxy collects the interfaces of the given class and keeps only those the class's loader can
 * see. It can also turn on saving of generated proxy classes before building the proxy.
 */
package shz.core;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.Function;

import shz.core.cl.ClassLoaderHelp;
import shz.core.type.TypeHelp;

/**
 * 接口代理
 */
@SuppressWarnings("unchecked")
public final class InterfaceProxy implements InvocationHandler {

    /**
     * 参数
     */
    public final static class Param {

        public final Object proxy;

        public final Method method;

        /**
         * For an interface method with no parameters the proxy passes null here, not an empty
         * array.
         */
        public final Object[] args;

        Param(Object proxy, Method method, Object[] args) {
            this.proxy = proxy;
            this.method = method;
            this.args = args;
        }
    }

    /**
     * 执行器
     */
    private final Function<Param, ?> executor;

    private InterfaceProxy(Function<Param, ?> executor) {
        this.executor = executor;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        Class<?> dCls = method.getDeclaringClass();
        // hashCode, equals and toString are answered here and never reach the executor, so two
        // proxies are equal only when they are the same instance.
        if (dCls == Object.class) {
            //基础方法
            switch (method.getName()) {
                case "hashCode": {
                    return System.identityHashCode(proxy);
                }
                case "equals": {
                    return proxy == args[0];
                }
                case "toString": {
                    // Uses the executor's text, so a proxy prints as its Function.
                    return executor.toString();
                }
                default: {
                    return null;
                }
            }
        }

        //执行
        Object invoke = executor.apply(new Param(proxy, method, args));
        if (invoke == null) {
            return null;
        }

        //校验
        Class<?> rt = method.getReturnType();
        // The executor has already run at this point, so its side effects happen even for void
        // methods.
        if (rt == void.class || rt == Void.class) {
            return null;
        }

        //转换
        if (!rt.isInstance(invoke)) {
            // The generic return type is passed too, so type arguments such as the element type of
            // a List return are available to the conversion.
            invoke = FieldSetter.create(invoke, rt, method.getGenericReturnType());
        }

        return invoke;
    }

    /**
     * 获取代理
     *
     * @param cls      接口
     * @param executor 执行器
     * @param save     保存
     * @return T 代理实例
     */
    public static <T> T getProxy(Class<T> cls, Function<Param, ?> executor, boolean save) {
        NullHelp.requireNonNull(executor);
        List<Class<?>> interfaces = TypeHelp.getInterfaces(cls);
        NullHelp.requireNonEmpty(interfaces);
        ClassLoader cl = ClassLoaderHelp.get(cls);
        // Proxy.newProxyInstance needs every interface to be visible from the loader. Interfaces
        // defined by another loader are kept only if loading their name through cl gives back the
        // same Class.
        if (cl != null) {
            interfaces = ToList.explicitCollect(interfaces.stream()
                    .filter(c -> {
                        try {
                            return c.getClassLoader() == cl;
                        } catch (SecurityException e) {
                            //不能判定
                        }

                        try {
                            return c == cl.loadClass(c.getName());
                        } catch (ClassNotFoundException e) {
                            return false;
                        }
                    }), interfaces.size());
            NullHelp.requireNonEmpty(interfaces);
        }
        if (save) {
            // This sets a JVM-wide system property, so it stays on for every proxy generated
            // afterwards.
            System.getProperties().setProperty("sun.misc.ProxyGenerator.saveGeneratedFiles", "true");
        }

        return (T) Proxy.newProxyInstance(
                cl,
                interfaces.toArray(new Class[0]),
                new InterfaceProxy(executor)
        );
    }

    /**
     * 获取代理
     *
     * @param cls      接口
     * @param executor 执行器
     * @return T 代理实例
     */
    public static <T> T getProxy(Class<T> cls, Function<Param, ?> executor) {
        return getProxy(cls, executor, false);
    }

}
