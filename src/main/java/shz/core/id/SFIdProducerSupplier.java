/*
 * Hands out one shared SFIdProducer per datacenterId and workerId pair, built from the IdInfo a
 * subclass derives from the parameter. Parameters that map to the same pair get the same instance
 * and so share its sequence; a later IdInfo for an existing pair is ignored.
 */
package shz.core.id;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SFIdProducerSupplier<P> implements IdProducerSupplier<P,Long,IdInfo> {
    // region fields
    /**
     * datacenterId -> workerId -> 生成器 缓存
     */
    protected volatile Map<Long,Map<Long,IdProducer<Long,IdInfo>>> CACHE=new ConcurrentHashMap<>();
    // endregion

    // region get
    @Override
    public final IdProducer<Long,IdInfo> apply(P p) {
        if(CACHE==null){
            synchronized (this){
                if(CACHE==null) {
                    CACHE=new ConcurrentHashMap<>();
                }
            }
        }
        IdInfo idInfo=idInfo(p);
        return CACHE.computeIfAbsent(idInfo.datacenterId,k->new ConcurrentHashMap<>())
                .computeIfAbsent(idInfo.workerId,k->new SFIdProducer(idInfo));
    }
    // endregion

    // region 抽象方法集
    protected abstract IdInfo idInfo(P p);
    // endregion
}
