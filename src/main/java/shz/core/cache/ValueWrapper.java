/*
 * Boxes one value. LocalCache wraps null in it to make its shared null marker.
 */
package shz.core.cache;

final class ValueWrapper<V> {

    final V value;

    ValueWrapper(V value) {
        this.value = value;
    }
}
