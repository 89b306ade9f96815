/*
 * Getter function that is also Serializable, so Serializer can read its SerializedLambda.
 */
package shz.core.serializable;

import java.io.Serializable;

/**
 * 可序列化的Getter
 *
 */
@FunctionalInterface
public interface SerializableGetter<T> extends Serializable {
    Object get(T t);
}
