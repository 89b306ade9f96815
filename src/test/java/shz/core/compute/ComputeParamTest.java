/*
 * Checks that ComputeParam memoises results per instance and per ComputeEnum constant. A repeated
 * compute with the same constant returns the stored result without calling compute again, even
 * when that result is null, and clear drops what was stored.
 */
package shz.core.compute;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ComputeParamTest {

    static final class Order extends ComputeParam<Integer, Order> {
        final int price;
        /**
         * Counts real compute invocations, which is how the test tells a stored answer from a
         * recomputed one.
         */
        int runs;

        Order(int price) {
            this.price = price;
        }
    }

    enum Calc implements ComputeEnum<Integer, Order> {
        DOUBLE {
            @Override
            public Integer compute(Order o) {
                o.runs++;
                return o.price * 2;
            }
        },
        NOTHING {
            @Override
            public Integer compute(Order o) {
                o.runs++;
                return null;
            }
        };

        @Override
        public String getValue() {
            return name();
        }
    }

    @Test
    void computesOncePerParameterAndCachesNull() {
        Order a = new Order(3), b = new Order(5);
        assertEquals(6, a.compute(Calc.DOUBLE));
        assertEquals(6, a.compute(Calc.DOUBLE));
        assertNull(a.compute(Calc.NOTHING));
        assertNull(a.compute(Calc.NOTHING));
        // Four compute calls on a led to two real runs: one for DOUBLE and one for NOTHING.
        assertEquals(2, a.runs);
        assertEquals(10, b.compute(Calc.DOUBLE));
        a.clear();
        assertEquals(6, a.compute(Calc.DOUBLE));
        // After clear, DOUBLE runs again and runs rises to 3; b's results never touched a's.
        assertEquals(3, a.runs);
    }
}
