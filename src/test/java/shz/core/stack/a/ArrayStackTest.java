/*
 * Tests the array-backed stacks for reversal, for growth and shrinkage over 20 pushes and pops,
 * for iteration order and for underflow, plus one Calculator expression.
 */
package shz.core.stack.a;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;

import org.junit.jupiter.api.Test;

import shz.core.structure.Calculator;

class ArrayStackTest {

    @Test
    void arrayStacks() {
        IArrayStack s = IArrayStack.of();
        s.push(1);
        s.push(2);
        s.push(3);
        // After reversing 1,2,3 the earliest push is on top.
        s.reverse();
        assertEquals(1, s.pop());
        assertEquals(2, s.peek());

        // 压入 0..19 会扩容, 依次弹出会减容
        LArrayStack<Object> l = LArrayStack.of();
        for (int i = 0; i < 20; i++) l.push(i);
        List<Object> visited = new ArrayList<>();
        l.forEach(visited::add);
        // Iteration starts at the top, the last value pushed.
        assertEquals(19, visited.get(0));
        int sum = 0;
        for (int i = 19; i >= 0; i--) {
            assertEquals(i, l.peek());
            sum += (Integer) l.pop();
        }
        assertEquals(190, sum);
        assertThrows(EmptyStackException.class, l::pop);

        // 1 + (-13.5 * 11) is -147.5; BigDecimal equals also compares scale, so the result must
        // carry two decimals.
        assertEquals(new BigDecimal("-147.50"), new Calculator().process("1 + (-13.5 * 11)"));
    }
}
