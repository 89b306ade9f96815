/*
 * Describes a remote call as a class name, a method name, parameter type names and argument
 * values. The arrays default to the shared empty arrays, so the getters never return null arrays.
 */
package shz.core.model;

import java.io.Serializable;

import shz.core.constant.ArrayConstant;

/**
 * 远程调用载荷(类名、方法名、参数类型名及参数)
 *
 * @see Request#invoke()
 */
public class RpcPayload implements Serializable {
    private static final long serialVersionUID = -1962038465917043255L;
    private String className;
    private String methodName;
    /**
     * Starting from the shared empty arrays means a payload built with null arrays still reports
     * zero parameters rather than null.
     */
    private String[] paramTypes = ArrayConstant.EMPTY_STRING_ARRAY;
    private Object[] args = ArrayConstant.EMPTY_OBJECT_ARRAY;

    public static RpcPayload of(String className, String methodName, String[] paramTypes, Object[] args) {
        RpcPayload rpcPayload = new RpcPayload();
        rpcPayload.className = className;
        rpcPayload.methodName = methodName;
        // A null argument keeps the empty default, but a given array is stored by reference, not
        // copied.
        if (paramTypes != null) rpcPayload.paramTypes = paramTypes;
        if (args != null) rpcPayload.args = args;
        return rpcPayload;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public String[] getParamTypes() {
        return paramTypes;
    }

    public Object[] getArgs() {
        return args;
    }
}
