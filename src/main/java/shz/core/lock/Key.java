/*
 * A lock key with a required non-blank name, a value, and a wait time that defaults to 0
 * milliseconds. Locker joins identity, name and value into the lock's string key.
 */
package shz.core.lock;

import java.util.concurrent.TimeUnit;

import shz.core.NullHelp;
import shz.core.model.KeyValue;

/**
 * key
 */
public final class Key extends KeyValue<String, String> {
    private long time;
    private TimeUnit unit = TimeUnit.MILLISECONDS;

    /**
     * Leaves the key unset; setKey enforces the non-blank rule.
     */
    public Key() {
    }

    public Key(final String key, final String value) {
        super(NullHelp.requireNonBlank(key), value);
    }

    public static Key of(final String key, final String value) {
        return new Key(key, value);
    }

    @Override
    public void setKey(final String key) {
        super.setKey(NullHelp.requireNonBlank(key));
    }

    public long getTime() {
        return time;
    }

    public void setTime(final long time) {
        this.time = time;
    }

    public TimeUnit getUnit() {
        return unit;
    }

    public void setUnit(final TimeUnit unit) {
        this.unit = unit;
    }

    /**
     * These fluent setters allow Key.of("user", "42").time(500) for a 500 ms wait limit.
     */
    public Key time(final long time) {
        this.time = time;
        return this;
    }

    public Key unit(final TimeUnit unit) {
        this.unit = unit;
        return this;
    }
}
