/*
 * Pairs an id with an optional payload, built through the static factories or the setters; it is
 * Serializable as long as both parts are.
 */
package shz.core.id;

import java.io.Serializable;

/**
 * 带id的载荷
 *
 * @param <ID> id类型
 * @param <T>  载荷类型
 */
public class IdPayload<ID, T> implements Serializable {
    private static final long serialVersionUID = 5472619385410237416L;
    private ID id;
    private T payload;

    /**
     * Fills the fields directly, since the class has only the implicit no-argument constructor.
     */
    public static <ID, T> IdPayload<ID, T> of(ID id, T payload) {
        IdPayload<ID, T> idPayload = new IdPayload<>();
        idPayload.id = id;
        idPayload.payload = payload;
        return idPayload;
    }

    /**
     * Leaves the payload null, for cases where only the id matters.
     */
    public static <ID, T> IdPayload<ID, T> of(ID id) {
        return of(id, null);
    }

    public ID getId() {
        return id;
    }

    public void setId(ID id) {
        this.id = id;
    }

    public T getPayload() {
        return payload;
    }

    public void setPayload(T payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "IdPayload{" +
                "id=" + id +
                ", payload=" + payload +
                '}';
    }
}
