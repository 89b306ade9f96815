/*
 * Tests the id producers. For SFIdProducer it checks ordering, and that analyze recovers the
 * timestamp, datacenter and worker fields; it also checks the worker range. It further covers the
 * per-key producer cache in SFIdProducerSupplier, the layout of IntIdProducer ids and the format
 * of nanoId.
 */
package shz.core.id;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class IdProducerTest {
    @Test
    void producers() {
        long before = System.currentTimeMillis();
        Long a = SFIdProducer.DEFAULT.next(), b = SFIdProducer.DEFAULT.next();
        long after = System.currentTimeMillis();
        assertTrue(b > a);
        long timestamp = SFIdProducer.DEFAULT.analyze(a).timestamp;
        // The timestamp decoded from the first id must fall between the clock readings taken
        // before and after generation.
        assertTrue(timestamp >= before && timestamp <= after);

        IdInfo info = new IdInfo();
        info.datacenterId = 3;
        info.workerId = 7;
        SFIdProducer producer = new SFIdProducer(info);
        IdInfo back = producer.analyze(producer.next());
        assertEquals(3, back.datacenterId);
        assertEquals(7, back.workerId);
        IdInfo bad = new IdInfo();
        bad.workerId = 32;
        // workerId 32 is rejected, and the message states the allowed range 0-31.
        assertEquals("工作节点取值范围:0-31", assertThrows(IllegalArgumentException.class, () -> new SFIdProducer(bad)).getMessage());

        SFIdProducerSupplier<Integer> supplier = new SFIdProducerSupplier<>() {
            @Override
            protected IdInfo idInfo(Integer workerId) {
                IdInfo idInfo = new IdInfo();
                idInfo.workerId = workerId;
                return idInfo;
            }
        };
        // A repeated key returns the same producer instance.
        assertSame(supplier.apply(1), supplier.apply(1));
        assertEquals(2, supplier.apply(2).analyze(supplier.apply(2).next()).workerId);

        IntIdProducer ints = new IntIdProducer();
        int x = ints.next(), y = ints.next();
        // The first id here has its low two bits clear, and x >> 2 matches the current seconds
        // minus the fixed offset to within 1, allowing for a second boundary.
        assertEquals(0, x & 3);
        assertTrue(y > x);
        assertEquals(System.currentTimeMillis() / 1000 - 1604764800, x >> 2, 1);

        String nanoId = IdHelp.nanoId();
        // 21 characters from letters, digits, underscore and hyphen; two calls give different ids.
        assertTrue(nanoId.matches("[A-Za-z0-9_-]{21}"));
        assertNotEquals(nanoId, IdHelp.nanoId());
    }
}
