/*
 * Checks that PRException carries a failure message with a code and text. Existing PRExceptions
 * pass through of unchanged, a TimeoutException maps to gateway timeout, and other exceptions map
 * to code 500.
 */
package shz.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

import shz.core.msg.ClientFailure;
import shz.core.msg.ServerFailure;

class PRExceptionTest {

    @Test
    void carriesFailureMessages() {
        PRException e = PRException.of(ClientFailure.FORBIDDEN);
        // FORBIDDEN carries code 403, and its text becomes the exception message.
        assertEquals(403, e.msg().code());
        assertEquals("未授权", e.getMessage());
        assertSame(e, PRException.of(e));
        // Wrapping a TimeoutException yields GATEWAY_TIMEOUT, while other exceptions and
        // impossible() get code 500.
        assertSame(ServerFailure.GATEWAY_TIMEOUT, PRException.of(new TimeoutException()).msg());
        assertEquals(500, PRException.of(new IllegalStateException("x")).msg().code());
        assertEquals(500, PRException.impossible().msg().code());
        PRException thrown = assertThrows(PRException.class, () -> PRException.requireNon(true, ClientFailure.FORBIDDEN));
        assertSame(ClientFailure.FORBIDDEN, thrown.msg());
        PRException.requireNon(false, ClientFailure.FORBIDDEN);
        // The stack trace text names this test class because the exception was created here.
        assertTrue(e.stackTrace().contains("PRExceptionTest"));
    }
}
