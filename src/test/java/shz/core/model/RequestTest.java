/*
 * Tests Request.invoke. It calls the method named in an RpcPayload and wraps the outcome in a
 * Response whose IdPayload carries the request id and the result. The no-argument invoke is used
 * for StringBuilder and Clock, and invoke with a function supplies the target object for the
 * class. The tests also cover the failure codes and messages for a blank id, a non-RpcPayload
 * payload, a missing target, a timeout and an unknown method.
 */
package shz.core.model;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

import shz.core.id.IdPayload;

class RequestTest {
    @Test
    void invoke() {
        RpcPayload append = RpcPayload.of("java.lang.StringBuilder", "append", new String[]{"java.lang.String"}, new Object[]{"hi"});
        Response<IdPayload<String, Object>> response = Request.of("r1", append).invoke();
        assertEquals(200, response.getCode());
        assertEquals("r1", response.getPayload().getId());
        assertEquals("hi", response.getPayload().getPayload().toString());

        // Null types and arguments describe a no-argument method. The supplied "abcd" is the
        // target, so length returns 4.
        Response<IdPayload<String, Object>> bean = Request.of("r3", RpcPayload.of("java.lang.String", "length", null, null)).invoke(cls -> "abcd");
        assertEquals(4, bean.getPayload().getPayload());

        assertEquals("缺少id", Request.of(" ", append).invoke().getMsg());
        // A plain string payload is rejected with 400, and the response still carries the request
        // id.
        Response<IdPayload<String, Object>> illegal = Request.of("r4", "text").invoke();
        assertEquals(400, illegal.getCode());
        assertEquals("非法调用", illegal.getMsg());
        assertEquals("r4", illegal.getPayload().getId());
        assertEquals("缺少实例", Request.of("r5", RpcPayload.of("java.lang.String", "length", null, null)).invoke(cls -> null).getMsg());
    }

    public static class Clock {
        public void await() throws TimeoutException {
            // The test expects this TimeoutException to become a 504 response.
            throw new TimeoutException();
        }
    }

    @Test
    void invokeFailures() {
        assertEquals(504, Request.of("r6", RpcPayload.of(Clock.class.getName(), "await", null, null)).invoke().getCode());
        assertFalse(Request.of("r7", RpcPayload.of("java.lang.String", "missing", null, null)).invoke(cls -> "x").isOk());
    }

    @Test
    void invokePrimitiveParameter() {
        // The parameter type is given as the name "int", and the boxed 3 must be accepted for the
        // primitive parameter.
        Response<IdPayload<String, Object>> response = Request.of("r8", RpcPayload.of("java.lang.String", "repeat", new String[]{"int"}, new Object[]{3})).invoke(cls -> "ab");
        assertEquals("ababab", response.getPayload().getPayload());
    }
}
