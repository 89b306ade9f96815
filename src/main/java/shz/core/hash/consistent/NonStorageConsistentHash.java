/*
 * A consistent hash that only maintains the ring and moves no data. The constructors pass
 * storage=false, so add and delete update nodes and virtual points without computing migration
 * arcs, and the transfer and clear hooks do nothing. Every optional hook is overridden as final
 * and delegates to the base default, so subclasses cannot add migration, persistence or messaging.
 * Because the failure-node getters return null, the retry passes run by setNodes do nothing.
 */
package shz.core.hash.consistent;

import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * 非存储一致性哈希
 */
public class NonStorageConsistentHash extends ConsistentHash {

    /**
     * num is the count of virtual points per node, and a value below 1 makes the base constructor
     * throw IllegalArgumentException.
     */
    public NonStorageConsistentHash(int num) {
        super(num, false);
    }

    /**
     * Uses the base default of 128 virtual points per node.
     */
    public NonStorageConsistentHash() {
        super(false);
    }

    @Override
    protected final void transferForDelete(String src, Map<String, Filter> dest) {
    }

    /**
     * delete still calls this when the last node is removed, even with storage off, and here it
     * does nothing.
     */
    @Override
    protected final void clear(String node) {
    }

    @Override
    protected final void transferForAdd(String src, Predicate<String> key, String dest) {
    }

    @Override
    protected final Set<String> getFailureNodesForDelete() {
        return super.getFailureNodesForDelete();
    }

    @Override
    protected final void saveDeleteMap(String node, Map<String, Filter> map) {
        super.saveDeleteMap(node, map);
    }

    @Override
    protected final Map<String, Filter> getDeleteMap(String node) {
        return super.getDeleteMap(node);
    }

    @Override
    protected final void cancelDeleteMap(String node) {
        super.cancelDeleteMap(node);
    }

    @Override
    protected final void attemptDeleteMsg(String node) {
        super.attemptDeleteMsg(node);
    }

    @Override
    protected final void cancelDeleteMsg(String node) {
        super.cancelDeleteMsg(node);
    }

    @Override
    protected final Set<String> getFailureNodesForAdd() {
        return super.getFailureNodesForAdd();
    }

    @Override
    protected final void saveAddMap(String node, Map<String, Filter> map) {
        super.saveAddMap(node, map);
    }

    @Override
    protected final Map<String, Filter> getAddMap(String node) {
        return super.getAddMap(node);
    }

    @Override
    protected final void cancelAddMap(String node) {
        super.cancelAddMap(node);
    }

    @Override
    protected final void attemptAddMsg(String node) {
        super.attemptAddMsg(node);
    }

    @Override
    protected final void cancelAddMsg(String node) {
        super.cancelAddMsg(node);
    }
}
