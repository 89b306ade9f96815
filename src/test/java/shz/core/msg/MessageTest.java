/*
 * Tests the message types. Enum constants and factory methods must report the expected code, ok
 * flag and text. FailureMsg.fail must map throwables to failure messages, and the require helpers
 * must throw PRException carrying the message.
 */
package shz.core.msg;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

import shz.core.PRException;

class MessageTest {
    static List<Object> of(Message m) {
        // String.valueOf keeps a null message from making List.of throw.
        return List.of(m.code(), m.isOk(), String.valueOf(m.msg()));
    }

    @Test
    void messages() {
        assertEquals(List.of(201, true, "已创建"), of(Success.CREATED));
        assertEquals(List.of(200, true, "done"), of(SuccessMsg.ok("done")));
        assertEquals(List.of(404, false, "未找到"), of(ClientFailure.NOT_FOUND));
        assertEquals(List.of(400, false, "bad x"), of(ClientFailureMsg.fail("bad %s", "x")));
        assertEquals(List.of(500, false, "oops"), of(ServerFailureMsg.fail("oops")));
        assertEquals(List.of(418, false, "teapot"), of(FailureMsg.fail(418, "teapot")));

        // Timeouts map to GATEWAY_TIMEOUT, security errors to FORBIDDEN and null to
        // INTERNAL_ERROR.
        assertSame(ServerFailure.GATEWAY_TIMEOUT, FailureMsg.fail(new TimeoutException()));
        assertSame(ClientFailure.FORBIDDEN, FailureMsg.fail(new SecurityException()));
        assertSame(ServerFailure.INTERNAL_ERROR, FailureMsg.fail((Throwable) null));
        // InvocationTargetException is unwrapped to the message carried by the PRException inside
        // it.
        assertSame(ClientFailure.CONFLICT, FailureMsg.fail(new InvocationTargetException(PRException.of(ClientFailure.CONFLICT))));
        assertEquals(List.of(500, false, "boom"), of(FailureMsg.fail(new IllegalStateException("boom"))));

        // The format arguments fill the placeholder, giving 缺少名称 with code 400.
        PRException e = assertThrows(PRException.class, () -> ClientFailureMsg.requireNonNull(null, "缺少%s", "名称"));
        assertEquals(List.of(400, false, "缺少名称"), of(e.msg()));
        assertSame(ClientFailure.NOT_FOUND, assertThrows(PRException.class, () -> ClientFailure.NOT_FOUND.requireNonBlank(" ")).msg());
        assertEquals("x", ServerFailure.UNAVAILABLE.requireNonNull("x"));
    }
}
