package shz.core.hash.consistent;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.function.LongPredicate;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import shz.core.NullHelp;
import shz.core.ToMap;
import shz.core.hash.MdHash;

/**
 * 一致性哈希。
 */
public abstract class ConsistentHash {

    /**
     * 构造
     *
     * @param num     虚拟节点数
     * @param storage 是否启用存储，启用时，添加 或 删除节点时，会在相关逻辑存储端或缓存中做相应的记录，包括数据迁移预案，并可以提供接口以便在相应时机进行数据迁移。
     */
    protected ConsistentHash(int num, boolean storage) {
        // num is how many points each node gets on the ring.
        if (num <= 0) {
            throw new IllegalArgumentException("虚拟节点数不能小于1");
        }
        this.num = num;
        this.storage = storage;
    }

    /**
     * 构造
     *
     * @param storage 是否启用存储，启用时，添加 或 删除节点时，会在相关逻辑存储端或缓存中做相应的记录，包括数据迁移预案，并可以提供接口以便在相应时机进行数据迁移。
     */
    protected ConsistentHash(boolean storage) {
        // By default each node gets 128 ring points.
        this(128, storage);
    }

    /**
     * 获取key对应的节点
     *
     * @param key 键
     * @return Node
     */
    public final String get(String key) {
        // Blank keys, and a ring that is not built or is empty, return null rather than a node.
        if (NullHelp.isBlank(key)) {
            return null;
        }
        return NullHelp.isEmpty(loop) ? null : ceiling(hash(key));
    }

    /**
     * 获取key的哈希值
     *
     * @param key 键
     * @return 哈希值
     */
    protected long hash(String key) {
        // A ring position is the first four MD5 bytes read little-endian as an unsigned 32-bit
        // value, from 0 to 2^32-1. For example, bytes 01 02 03 04 give 0x04030201.
        byte[] bytes = MdHash.MD5.hash(key.getBytes(StandardCharsets.UTF_8));
        long v = (long) (bytes[3] & 0xff) << 24
                | (bytes[2] & 0xff) << 16
                | (bytes[1] & 0xff) << 8
                | (bytes[0] & 0xff);
        return v & 0x00000000FFFFFFFFL;
    }

    /**
     * 设置节点集合
     *
     * @param nodes 节点集合
     */
    public final void setNodes(Set<String> nodes) {
        // Only the first call with at least one non-blank node builds the ring. Later calls change
        // nothing, so use add and delete after that.
        if (NullHelp.isEmpty(nodes)) {
            return;
        }
        nodes = nodes.stream().filter(NullHelp::nonBlank).collect(Collectors.toSet());
        if (NullHelp.isEmpty(nodes)) {
            return;
        }
        // Double-checked on the volatile loop, so concurrent first calls build the ring only once.
        if (loop == null) {
            synchronized (this) {
                if (loop == null) {
                    //noinspection AssignmentToNullableFieldFromParameter
                    this.nodes = nodes;
                    loop = new ConcurrentSkipListMap<>();
                    this.nodes.forEach(node -> {
                        for (int i = 0; i < num; i++) {
                            // Each node is placed num times, at hash("node-i") for i from 0 to
                            // num-1. If two points collide, the later put overwrites the earlier
                            // owner.
                            loop.put(hash(joint(node, i)), node);
                        }
                    });
                    // Retries unfinished migrations recorded by the hooks, deletions before
                    // additions.
                    transferForDelete();
                    transferForAdd();
                }
            }
        }
    }

    /**
     * 将删除迁移失败的节点迁移
     */
    public final void transferForDelete() {
        // The saved map is cancelled only after the transfer returns. The message is cancelled
        // even when no map was found.
        Set<String> nodes = getFailureNodesForDelete();
        if (NullHelp.nonEmpty(nodes)) {
            nodes.stream().filter(NullHelp::nonBlank).forEach(node -> {
                Map<String, Filter> map = getDeleteMap(node);
                if (NullHelp.nonEmpty(map)) {
                    transferForDelete(node, map);
                    cancelDeleteMap(node);
                }
                cancelDeleteMsg(node);
            });
        }
    }

    /**
     * 获取删除迁移失败的节点
     * </p>
     * 节点数据迁移
     * 1.尝试发送消息=→ 2.迁移数据逻辑自行实现=→3.取消发送消息
     * 以上任何一个环节发生异常都会导致迁移失败，迁移失败则需要再次迁移
     *
     * @return 删除迁移失败的节点集合
     */
    protected Set<String> getFailureNodesForDelete() {
        // Returning null means there is nothing to retry.
        return null;
    }

    /**
     * 保存删除映射，在程序异常的情况下，保存正常的映射数据，后续根据此映射数据进行迁移。
     *
     * @param node 节点
     * @param map  删除映射
     */
    @SuppressWarnings("EmptyMethod")
    protected void saveDeleteMap(String node, Map<String, Filter> map) {
    }

    /**
     * 获取删除映射
     * <p>
     * 目标节点 -> 哈希过滤器
     *
     * @param node 节点
     * @return 删除映射
     */
    protected Map<String, Filter> getDeleteMap(String node) {
        return null;
    }

    /**
     * 取消删除映射，迁移完成后，取消已保存的删除映射。
     *
     * @param node 被删除的节点
     */
    @SuppressWarnings("EmptyMethod")
    protected void cancelDeleteMap(String node) {
    }

    /**
     * 将src节点的数据转移到多个dest节点
     *
     * @param src  源节点
     * @param dest 目标节点->取相应的哈希值进行过滤
     */
    protected abstract void transferForDelete(String src, Map<String, Filter> dest);

    /**
     * 尝试发送删除消息，用于通知集群中的其他节点，主要是存储节点，让它们将此节点的数据迁移至哈希环上的目标节点中。
     *
     * @param node 被删除的节点
     */
    @SuppressWarnings("EmptyMethod")
    protected void attemptDeleteMsg(String node) {
    }

    /**
     * 取消发送删除消息，用于通知集群中的其他节点，主要是存储节点，删除操作已完成，可以将迁移的状态做相应的变更。
     *
     * @param node 被删除的节点
     */
    @SuppressWarnings("EmptyMethod")
    protected void cancelDeleteMsg(String node) {
    }

    /**
     * 删除节点
     *
     * @param node 节点
     */
    public final void delete(String node) {
        // Does nothing before setNodes has built the ring, or when the node isn't present.
        if (NullHelp.isBlank(node) || nodes == null || !nodes.contains(node)) {
            return;
        }
        // The delete message is sent before any change. The finally block cancels it on every
        // normal exit, including the early returns; after an exception it stays pending.
        attemptDeleteMsg(node);
        boolean failed = false;
        try {
            if (!nodes.remove(node)) {
                return;
            }
            // 只要最后一个节点没了，不管有没有数据都清掉，下次再添加节点时，会影响最终数据。
            if (nodes.isEmpty()) {
                loop.clear();
                clear(node);
                return;
            }
            // Points are removed first, so floorKey and ceiling below see only the surviving
            // neighbours.
            long[] hashes = new long[num];
            for (int i = 0; i < num; i++) {
                hashes[i] = hash(joint(node, i));
                loop.remove(hashes[i]);
            }
            // Without storage only the ring changes, and no migration map is built.
            if (!storage) {
                return;
            }
            Map<String, Filter> longPredicateMap = ToMap.get(nodes.size()).build();
            // Keys hashing into (floorKey, hash] go to the next surviving node clockwise. With
            // survivors at 100 and 500 and a removed point at 300, keys in (100, 300] go to the
            // node at 500. A removed point at 50 wraps past the top: keys above 500 or up to 50.
            for (int i = 0; i < num; i++) {
                long hash = hashes[i];
                long floorKey = floorKey(hash);
                Filter predicate = arc(floorKey, hash);
                String ceiling = ceiling(hash);
                // Several removed points can share a target node. Their ranges are OR-ed into one
                // filter.
                Filter oldPredicate = longPredicateMap.get(ceiling);
                longPredicateMap.put(ceiling, oldPredicate == null
                        ? predicate
                        : v -> oldPredicate.test(v) || predicate.test(v));
            }
            // Saved before the transfer, so a failed transfer can be retried through
            // transferForDelete().
            saveDeleteMap(node, longPredicateMap);
            transferForDelete(node, longPredicateMap);
        } catch (RuntimeException | Error e) {
            failed = true;
            throw e;
        } finally {
            if (!failed) {
                cancelDeleteMsg(node);
            }
        }
    }

    /**
     * 清空节点，设置是否开启存储、删除最后一个节点时是否清除数据可能影响数据的最终一致性，在确定好集群拓扑、数据固定后，再启用存储，清空数据，以免影响最终数据的准确性。
     *
     * @param node 最后一个节点，直接清空对应节点的数据，不需要再考虑迁移。
     */
    protected abstract void clear(String node);

    /**
     * 删除多个节点
     *
     * @param nodes 节点集合
     */
    public final void delete(Set<String> nodes) {
        if (NullHelp.nonEmpty(nodes)) {
            nodes.forEach(this::delete);
        }
    }

    /**
     * 将新增迁移失败的节点迁移
     */
    public final void transferForAdd() {
        Set<String> nodes = getFailureNodesForAdd();
        if (NullHelp.nonEmpty(nodes)) {
            nodes.stream().filter(NullHelp::nonBlank).forEach(node -> {
                Map<String, Filter> map = getAddMap(node);
                if (NullHelp.nonEmpty(map)) {
                    // Each saved source is re-run with a key filter that rehashes keys with
                    // hash().
                    map.forEach((src, predicate) -> transferForAdd(src, key -> predicate.test(hash(key)), node));
                    cancelAddMap(node);
                }
                cancelAddMsg(node);
            });
        }
    }

    /**
     * 获取新增迁移失败的节点
     * </p>
     * 节点数据迁移
     * 1.尝试发送消息=→ 2.迁移数据逻辑自行实现=→3.取消发送消息
     * 以上任何一个环节发生异常都会导致迁移失败，迁移失败则需要再次迁移
     *
     * @return 新增迁移失败的节点集合
     */
    protected Set<String> getFailureNodesForAdd() {
        // Returning null means there is nothing to retry.
        return null;
    }

    /**
     * 保存新增映射，在程序异常的情况下，保存正常的映射数据，后续根据此映射数据进行迁移。
     *
     * @param node 节点
     * @param map  新增映射
     */
    @SuppressWarnings("EmptyMethod")
    protected void saveAddMap(String node, Map<String, Filter> map) {
    }

    /**
     * 获取新增映射
     * <p>
     * 源节点 -> 哈希过滤器
     *
     * @param node 节点
     * @return 新增映射
     */
    protected Map<String, Filter> getAddMap(String node) {
        return null;
    }

    /**
     * 取消新增映射，迁移完成后，取消已保存的新增映射。
     *
     * @param node 被新增的节点
     */
    @SuppressWarnings("EmptyMethod")
    protected void cancelAddMap(String node) {
    }

    /**
     * 将src节点的数据迁移至dest节点
     *
     * @param src  源节点
     * @param key  键过滤器->取相应的哈希值进行过滤
     * @param dest 目标节点
     */
    protected abstract void transferForAdd(String src, Predicate<String> key, String dest);

    /**
     * 尝试发送新增消息，用于通知集群中的其他节点，主要是存储节点，让它们将对应键过滤集合的数据迁移至目标节点中。
     *
     * @param node 被新增的节点
     */
    @SuppressWarnings("EmptyMethod")
    protected void attemptAddMsg(String node) {
    }

    /**
     * 取消发送新增消息，用于通知集群中的其他节点，主要是存储节点，新增操作已完成，可以将迁移的状态做相应的变更。
     *
     * @param node 被新增的节点
     */
    @SuppressWarnings("EmptyMethod")
    protected void cancelAddMsg(String node) {
    }

    /**
     * 添加节点
     *
     * @param node 节点
     */
    public final void add(String node) {
        // Does nothing before setNodes has built the ring, or when the node is already present.
        if (NullHelp.isBlank(node) || nodes == null || nodes.contains(node)) {
            return;
        }
        attemptAddMsg(node);
        boolean failed = false;
        try {
            long[] hashes = new long[num];
            for (int i = 0; i < num; i++) {
                hashes[i] = hash(joint(node, i));
            }
            Map<String, Filter> map = null;
            // Skipped when no nodes remain, because the ring is empty then and lastKey/firstKey
            // would throw NoSuchElementException.
            if (storage && !nodes.isEmpty()) {
                // 注意，先存储，算出需要迁移的区间，在数据迁移时，再替换为新的节点，此处不可先添加节点，否则会影响后续区间的获取。
                map = ToMap.get(nodes.size()).build();
                for (int i = 0; i < num; i++) {
                    long hash = hashes[i];
                    // Taken before the new points exist. With points at 100 and 500 and a new
                    // point at 300, keys in (100, 300] move from the node at 500 to the new node.
                    // A new point at 50 wraps past the top: keys above 500 or up to 50 move.
                    long floorKey = floorKey(hash);
                    Filter predicate = arc(floorKey, hash);
                    String ceiling = ceiling(hash);
                    Filter oldPredicate = map.get(ceiling);
                    map.put(ceiling, oldPredicate == null
                            ? predicate
                            : v -> oldPredicate.test(v) || predicate.test(v));
                }
                // Saved before the ring changes, so a failed transfer can be retried through
                // transferForAdd().
                saveAddMap(node, map);
            }
            nodes.add(node);
            for (int i = 0; i < num; i++) {
                loop.put(hashes[i], node);
            }
            if (map != null) {
                // Runs after the node is on the ring. The key filter uses hash(), so overriding
                // hash changes which keys move.
                map.forEach((src, predicate) -> transferForAdd(src, key -> predicate.test(hash(key)), node));
            }
        } catch (RuntimeException | Error e) {
            failed = true;
            throw e;
        } finally {
            if (!failed) {
                cancelAddMsg(node);
            }
        }
    }

    /**
     * 添加多个节点
     *
     * @param nodes 节点集合
     */
    public final void add(Set<String> nodes) {
        if (NullHelp.nonEmpty(nodes)) {
            nodes.forEach(this::add);
        }
    }

    /**
     * 获取当前哈希值往后的一个节点
     *
     * @param hash 哈希值
     * @return 节点
     */
    private String ceiling(long hash) {
        // An exact hit returns that node. Otherwise it returns the next point clockwise, wrapping
        // to the first key: with points 100 and 500, hash 600 gives the node at 100.
        String node = loop.get(hash);
        if (node == null && !loop.containsKey(hash)) {
            Long ceilingKey = loop.ceilingKey(hash);
            return loop.get(ceilingKey == null ? loop.firstKey() : ceilingKey);
        }
        return node;
    }

    /**
     * 获取当前哈希值前一个哈希环的尾结点。
     *
     * @param hash 哈希值
     * @return 尾结点的key
     */
    private long floorKey(long hash) {
        // Falls back to the largest key when none is at or below hash: with points 100 and 500,
        // hash 50 gives 500. On an empty ring this throws NoSuchElementException.
        Long floorKey = loop.floorKey(hash);
        return floorKey == null ? loop.lastKey() : floorKey;
    }

    /**
     * 拼接：name-i
     *
     * @param name 名称
     * @param i    索引
     * @return 拼接结果
     */
    private String joint(String name, int i) {
        // For example, node "a" with index 0 gives "a-0".
        return name + "-" + i;
    }

    /**
     * 虚拟节点数
     */
    private final int num;

    /**
     * 是否启用存储
     */
    private final boolean storage;

    /**
     * 节点列表
     */
    private Set<String> nodes;

    /**
     * 哈希环
     */
    private volatile ConcurrentSkipListMap<Long, String> loop;

    // -------------------------------------------------------- getter

    /**
     * 获取num
     *
     * @return num
     */
    @SuppressWarnings("unused")
    public final int getNum() {
        return num;
    }

    /**
     * 获取storage
     *
     * @return storage
     */
    @SuppressWarnings("unused")
    public final boolean isStorage() {
        return storage;
    }

    /**
     * 获取nodes
     *
     * @return nodes
     */
    @SuppressWarnings("unused")
    public final Set<String> getNodes() {
        return nodes;
    }

    /**
     * 获取loop
     *
     * @return loop
     */
    @SuppressWarnings("unused")
    public final ConcurrentSkipListMap<Long, String> getLoop() {
        return loop;
    }

    /**
     * 环上(floorKey, hash]的区间, floorKey不小于hash时区间跨越环的首尾
     */
    private static Filter arc(long floorKey, long hash) {
        return floorKey < hash ? v -> v > floorKey && v <= hash : v -> v > floorKey || v <= hash;
    }

    /**
     * 过滤
     */
    @FunctionalInterface
    public interface Filter extends LongPredicate, Serializable {
    }

}
