/*
 * Sets reference strength: WEAK gives WeakReference, any other value gives SoftReference.
 */
package shz.core.cache;

public enum RefType {

    SOFT,
    WEAK,
    ;
}
