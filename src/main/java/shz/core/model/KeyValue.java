/*
 * A mutable key-value pair whose equality and hash use both parts, so it can serve as a map key or
 * set member while neither part changes.
 */
package shz.core.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * 键值对
 */
public class KeyValue<K, V> implements Serializable {
    private static final long serialVersionUID = 2417935618402561874L;
    private K key;
    private V value;

    public KeyValue() {
    }

    public KeyValue(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public void setKey(K key) {
        this.key = key;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance is never equal
        // to a plain KeyValue, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        KeyValue<?, ?> keyValue = (KeyValue<?, ?>) o;
        return Objects.equals(key, keyValue.key) && Objects.equals(value, keyValue.value);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal pairs always hash alike; null parts
        // are allowed.
        return Objects.hash(key, value);
    }

    @Override
    public String toString() {
        return "KeyValue{" +
                "key=" + key +
                ", value=" + value +
                '}';
    }
}
