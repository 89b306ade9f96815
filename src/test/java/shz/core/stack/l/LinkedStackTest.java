/*
 * Tests the linked stacks: reverse and iteration on a double stack, and last-in first-out order
 * down to empty on a generic stack.
 */
package shz.core.stack.l;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class LinkedStackTest {

    @Test
    void linkedStacks() {
        DLinkedStack d = DLinkedStack.of();
        d.push(1.5);
        d.push(2.5);
        d.push(3.5);
        d.reverse();
        List<Double> seen = new ArrayList<>();
        d.forEach(seen::add);
        // After reverse the first push, 1.5, is on top, and forEach walks from the top down.
        assertEquals(Arrays.asList(1.5, 2.5, 3.5), seen);
        assertEquals(1.5, d.pop());

        LLinkedStack<String> l = LLinkedStack.of();
        l.push("x");
        l.push("y");
        assertEquals("y", l.peek());
        assertEquals("y", l.pop());
        assertEquals("x", l.pop());
        assertTrue(l.isEmpty());
    }
}
