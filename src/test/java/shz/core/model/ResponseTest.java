/*
 * Checks each Response factory's code, message, payload and ok flag. requireOk must throw
 * PRException carrying the failure's code and return normally on success.
 */
package shz.core.model;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import shz.core.PRException;
import shz.core.msg.ClientFailure;
import shz.core.msg.ServerFailure;
import shz.core.msg.Success;

class ResponseTest {
    static List<Object> of(Response<?> r) {
        // Arrays.asList is used instead of List.of because the payload may be null, which List.of
        // rejects.
        return java.util.Arrays.asList(r.getCode(), r.getMsg(), r.getPayload(), r.isOk());
    }

    @Test
    void responses() {
        assertEquals(java.util.Arrays.asList(200, "请求成功", "x", true), of(Response.ok("x")));
        assertEquals(java.util.Arrays.asList(200, "已创建", 1, true), of(Response.ok(Success.CREATED, 1)));
        assertEquals(java.util.Arrays.asList(404, "未找到", null, false), of(Response.fail(ClientFailure.NOT_FOUND)));
        assertEquals(java.util.Arrays.asList(500, "服务器内部错误", null, false), of(Response.fail()));
        // Wrapping a failure with a new payload keeps its 504 code and message and sets the
        // payload to 2.
        assertEquals(java.util.Arrays.asList(504, "网关超时", 2, false), of(Response.of(Response.fail(ServerFailure.GATEWAY_TIMEOUT), 2)));
        // The function is applied to the payload "abc", giving 3, and the ok status is kept.
        assertEquals(java.util.Arrays.asList(200, "请求成功", 3, true), of(Response.of(Response.ok("abc"), String::length)));
        assertTrue(Response.of(true).isOk());
        assertFalse(Response.of(false).isOk());
        PRException e = assertThrows(PRException.class, () -> Response.fail(ClientFailure.CONFLICT).requireOk());
        assertEquals(409, e.msg().code());
        Response.ok().requireOk();
    }
}
