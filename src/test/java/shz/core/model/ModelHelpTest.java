/*
 * Tests the model helpers. Card and Identity check digits and field parsing are covered, along
 * with Range construction from values, arrays, lists and comma strings. TreeNode counting,
 * flattening, sorting and merging run on a small Node implementation, and TimeStatistics is timed
 * as well.
 */
package shz.core.model;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import shz.core.PRException;

class ModelHelpTest {
    @Test
    void cardAndIdentity() {
        // The digits ending in 3 pass and the same digits ending in 0 fail. compute on the first
        // ten digits returns that check digit, 3, and returns -1 when a non-digit is present.
        assertTrue(Card.check("79927398713"));
        assertFalse(Card.check("79927398710"));
        assertEquals(3, Card.compute("7992739871"));
        assertEquals(-1, Card.compute("12a4567"));
        assertThrows(PRException.class, () -> new Card("79927398710"));
        Card card = new Card("79927398713");
        assertTrue(card.create());
        // Non-digits are stripped from toString before checking, so the created number may be
        // printed with separators.
        assertTrue(Card.check(card.toString().replaceAll("\\D", "")));

        assertTrue(Identity.check("11010519491231002X"));
        assertFalse(Identity.check("110105194912310021"));
        assertFalse(Identity.check("1101051949"));
        Identity identity = new Identity("11010519491231002X");
        // The number ending in X is valid, and the same digits ending in 1 are not. The parsed
        // region is 北京, the birthday is 19491231 and the sex is 0.
        assertEquals(List.of("北京", "19491231", 0), List.of(identity.getRegion(), identity.getBirthday(), identity.getSex()));
        // Age depends on today's date, so the expected value is derived the same way instead of
        // being fixed.
        assertEquals(Period.between(LocalDate.of(1949, 12, 31), LocalDate.now()).getYears(), identity.getAge());
        assertThrows(PRException.class, () -> new Identity("110105194912310021"));
        // 校验位正确但出生月份、日期不存在或含非数字
        assertFalse(Identity.check("110105194913310021"));
        assertFalse(Identity.check("110105194902300020"));
        // A 15-character number with month 13 is rejected as well.
        assertFalse(Identity.check("110105491331002"));
        assertThrows(PRException.class, () -> new Identity("1101051949123a0021"));
    }

    @Test
    void ranges() {
        // The space after the comma is accepted when parsing into Integer bounds.
        Range<Integer> range = Range.of(Integer.class, "1, 10");
        assertEquals(List.of(1, 10), List.of(range.getMin(), range.getMax()));
        assertEquals(List.of("a", "b"), List.of(Range.of(List.of("a", "b")).getMin(), Range.of("a", "b").getMax()));
        // Three values are rejected, because a range takes exactly two.
        assertThrows(PRException.class, () -> Range.of(1, 2, 3));
        assertEquals(2, Range.asRange(new int[]{1, 2}).getMax());
        assertEquals("y", Range.asRange("x,y").getMax());
        assertEquals(4, Range.asRange(List.of(3, 4)).getMax());
        // A string with no comma yields null rather than a range.
        assertNull(Range.asRange("x"));
        assertTrue(new Range<>(null, " ").isEmpty());
        assertFalse(range.isEmpty());
    }

    /**
     * Leaf nodes store null children instead of an empty list.
     */
    static final class Node implements TreeNode<Integer, Node> {
        Integer id;
        List<Node> children;

        Node(Integer id, Node... children) {
            this.id = id;
            this.children = children.length == 0 ? null : new ArrayList<>(List.of(children));
        }

        public Integer getId() { return id; }
        public void setId(Integer id) { this.id = id; }
        public List<Node> getChildren() { return children; }
        public void setChildren(List<Node> children) { this.children = children; }
    }

    static List<Integer> ids(List<Node> nodes) {
        return nodes.stream().map(Node::getId).collect(Collectors.toList());
    }

    @Test
    void treeNodes() {
        Node root = new Node(1, new Node(3, new Node(5), new Node(4)), new Node(2));
        assertEquals(5, root.count());
        assertEquals(3, root.leafCount());
        // spread lists leaves depth-first: 5 and 4 under node 3, then 2.
        assertEquals(List.of(5, 4, 2), ids(root.spread()));
        assertTrue(root.hasChildren());
        List<Node> roots = new ArrayList<>(List.of(new Node(9), root));
        // Six nodes: the single-node root 9 plus the five under root 1.
        assertEquals(6, TreeNode.count(roots));
        // Sorting reorders the roots and every nested children list, so node 3's children become
        // 4, 5.
        TreeNode.sort(roots, Comparator.comparing(Node::getId));
        assertEquals(List.of(1, 9), ids(roots));
        assertEquals(List.of(2, 3), ids(root.getChildren()));
        assertEquals(List.of(4, 5), ids(root.getChildren().get(1).getChildren()));
        // 合并保持原有顺序, 另一树独有的节点排在其后
        List<Node> merged = TreeNode.merge(List.of(new Node(3, new Node(8), new Node(6)), new Node(1)),
                List.of(new Node(2), new Node(3, new Node(7), new Node(6))), (a, b) -> a);
        // Nodes are matched by id. Node 3 is in both lists and merges, and the first list's order
        // 3, 1 is kept, followed by 2, which only the second list has. Under 3, the children are 8
        // and 6, then 7, with 6 appearing once.
        assertEquals(List.of(3, 1, 2), ids(merged));
        assertEquals(List.of(8, 6, 7), ids(merged.get(0).getChildren()));
    }

    @Test
    void timeStatistics() {
        TimeStatistics statistics = TimeStatistics.two();
        long first = statistics.add1(() -> {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // The 20 ms sleep makes the returned time at least 20, and get1 reports the same total
        // after one run.
        assertTrue(first >= 20);
        assertEquals(first, statistics.get1());
        statistics.add2(() -> {
        });
        assertTrue(statistics.get2() < 20);
        // 每次不足1毫秒的运行也计入总时长
        TimeStatistics many = TimeStatistics.one();
        // 100 runs of a 0.3 ms busy-wait total about 30 ms. If each run were truncated to whole
        // milliseconds the sum would be 0, so a total of at least 20 shows that fractions
        // accumulate.
        for (int i = 0; i < 100; i++) {
            long end = System.nanoTime() + 300_000;
            many.add1(() -> {
                while (System.nanoTime() < end) ;
            });
        }
        assertTrue(many.get1() >= 20);
    }
}
