/*
 * Tests consistent-hash rings in two modes. NonStorageConsistentHash only maps keys to nodes; the
 * test checks a rough spread over three nodes, checks that a deletion moves only the deleted
 * node's keys, and checks that re-adding the node restores every key. StorageConsistentHash also
 * calls transfer hooks when the ring changes: transferForDelete gets a hash filter for each
 * receiving node, and transferForAdd gets a key predicate and a target. The tests replay those
 * hooks on a key map and require it to agree with get, including on the arc that wraps past the
 * top of the ring, and require that a failing transfer leaves its attempt message uncancelled.
 */
package shz.core.hash.consistent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

class ConsistentHashTest {

    /**
     * Maps 1000 fixed keys to their current owners, so two ring states can be compared key by key.
     */
    static Map<String, String> owners(ConsistentHash hash) {
        Map<String, String> owners = new HashMap<>();
        for (int i = 0; i < 1000; i++) owners.put("key" + i, hash.get("key" + i));
        return owners;
    }

    @Test
    void keysSpreadOverNodesAndOnlyTheDeletedNodesKeysMove() {
        NonStorageConsistentHash hash = new NonStorageConsistentHash();
        hash.setNodes(Set.of("A", "B", "C"));
        Map<String, String> before = owners(hash);
        for (String node : Set.of("A", "B", "C")) {
            long n = before.values().stream().filter(node::equals).count();
            // An even share is about 333 of 1000; the 200 to 470 bounds allow uneven spread while
            // catching a node that holds almost none or most of the keys.
            assertTrue(n > 200 && n < 470, node + " holds " + n);
        }
        hash.delete("B");
        owners(hash).forEach((key, node) -> {
            // Keys that were on B must leave it, and every other key keeps its owner; re-adding B
            // must then restore the original mapping exactly.
            if ("B".equals(before.get(key))) assertNotEquals("B", node);
            else assertEquals(before.get(key), node);
        });
        hash.add("B");
        assertEquals(before, owners(hash));

        // 存储模式: 删除节点时给出每个目标节点的哈希区间
        Map<String, ConsistentHash.Filter> moved = new HashMap<>();
        // Only records the filters passed on deletion; clear and transferForAdd do nothing here.
        StorageConsistentHash storage = new StorageConsistentHash() {
            @Override
            protected void transferForDelete(String src, Map<String, Filter> dest) {
                assertEquals("B", src);
                moved.putAll(dest);
            }

            @Override
            protected void clear(String node) {
            }

            @Override
            protected void transferForAdd(String src, Predicate<String> key, String dest) {
            }
        };
        storage.setNodes(Set.of("A", "B", "C"));
        storage.delete("B");
        assertTrue(Set.of("A", "C").containsAll(moved.keySet()));
        owners(storage).forEach((key, node) -> {
            long h = storage.hash(key);
            // Keys not owned by B must match no filter, and each key B owned must be accepted by
            // the filter of the node that now holds it, so the filters cover exactly the moved
            // hash ranges.
            if (!"B".equals(before.get(key))) assertTrue(moved.values().stream().noneMatch(f -> f.test(h)), key);
            else assertTrue(moved.get(node).test(h), key);
        });
    }

    @Test
    void storageMovesTheKeysOnTheArcThatWrapsPastTheTop() {
        Map<String, String> stored = new HashMap<>();
        StorageConsistentHash ring = new StorageConsistentHash() {
            @Override
            protected void transferForDelete(String src, Map<String, Filter> dest) {
                // Simulates a store: every key held by the removed node moves to the first
                // destination whose filter accepts the key's hash; a key that no filter accepts
                // keeps its old node, which the later equality check would catch.
                stored.replaceAll((k, n) -> n.equals(src) ? dest.entrySet().stream()
                        .filter(e -> e.getValue().test(hash(k))).map(Map.Entry::getKey).findFirst().orElse(n) : n);
            }

            @Override
            protected void clear(String node) {
            }

            @Override
            protected void transferForAdd(String src, Predicate<String> key, String dest) {
                // Moves the keys held by src that the predicate selects over to dest.
                stored.replaceAll((k, n) -> n.equals(src) && key.test(k) ? dest : n);
            }
        };
        ring.setNodes(Set.of("A", "B", "C"));
        for (int i = 0; i < 3000; i++) stored.put("key" + i, ring.get("key" + i));
        // The node at the lowest ring position also receives keys that hash above the highest
        // position, so removing it exercises the arc that wraps around.
        String first = ring.getLoop().firstEntry().getValue();
        ring.delete(first);
        // The simulated store must agree with get for all 3000 keys, both after the delete and
        // after the node is added back.
        stored.forEach((k, n) -> assertEquals(ring.get(k), n, k));
        ring.add(first);
        stored.forEach((k, n) -> assertEquals(ring.get(k), n, k));
    }

    @Test
    void aFailedMigrationKeepsItsMessagePending() {
        Set<String> pending = new HashSet<>();
        StorageConsistentHash ring = new StorageConsistentHash() {
            @Override
            protected void transferForDelete(String src, Map<String, Filter> dest) {
                throw new IllegalStateException("down");
            }

            @Override
            protected void clear(String node) {
            }

            @Override
            protected void transferForAdd(String src, Predicate<String> key, String dest) {
                throw new IllegalStateException("down");
            }

            // The four message hooks keep a set of pending operations: each attempt adds an entry
            // and each cancel removes one.
            @Override
            protected void attemptDeleteMsg(String node) {
                pending.add("delete " + node);
            }

            @Override
            protected void cancelDeleteMsg(String node) {
                pending.remove("delete " + node);
            }

            @Override
            protected void attemptAddMsg(String node) {
                pending.add("add " + node);
            }

            @Override
            protected void cancelAddMsg(String node) {
                pending.remove("add " + node);
            }
        };
        ring.setNodes(Set.of("A", "B"));
        assertThrows(IllegalStateException.class, () -> ring.delete("B"));
        assertThrows(IllegalStateException.class, () -> ring.add("C"));
        // Both transfers throw, the exception reaches the caller and neither message is cancelled,
        // so both stay pending.
        assertEquals(Set.of("delete B", "add C"), pending);
    }
}
