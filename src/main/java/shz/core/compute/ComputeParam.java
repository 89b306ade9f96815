/*
 * Per-instance memo cache for ComputeEnum results: a subclass instance passes itself to each
 * enum's compute, and the result is stored per enum so later calls reuse it until clear empties
 * the map.
 */
package shz.core.compute;

import java.util.HashMap;
import java.util.Map;

import shz.core.ToMap;

/**
 * 计算值载体参数
 * 此对象的算值对象必须为 {@link ComputeEnum}，并且计算结果的类型必须和当前对象的算值对象参数类型一致
 */
@SuppressWarnings("unchecked")
public abstract class ComputeParam<R, P extends ComputeParam<R, P>> {
    final int capacity;
    /**
     * Created lazily on the first compute call; a capacity above zero goes to ToMap, otherwise a
     * plain HashMap is used.
     */
    Map<ComputeEnum<R, P>, R> data;

    protected ComputeParam(int capacity) {
        this.capacity = capacity;
    }

    protected ComputeParam() {
        this.capacity = 0;
    }

    /**
     * 如果未曾计算过，将会执行算值并缓存
     *
     * @param e 算值对象
     * @return 算值结果
     */
    public final R compute(ComputeEnum<R, P> e) {
        if (data == null)
            if (capacity <= 0) data = new HashMap<>();
            else data = ToMap.get(capacity).build();
        R r;
        // The containsKey check lets a cached null result count as computed, so a null result is
        // not recomputed.
        if ((r = data.get(e)) != null || data.containsKey(e)) return r;
        r = e.compute((P) this);
        data.put(e, r);
        return r;
    }

    /**
     * 清空缓存
     */
    public final void clear() {
        if (data != null) data.clear();
    }
}
