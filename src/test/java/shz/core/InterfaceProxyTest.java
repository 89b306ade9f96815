/*
 * Checks that InterfaceProxy implements an interface by sending every call to one executor and
 * converting its result to each method's return type.
 */
package shz.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class InterfaceProxyTest {

    interface Calls {
        Integer n();

        List<Long> ns();

        String echo(String s);
    }

    @Test
    void proxyConvertsExecutorResults() {
        // The executor returns text: "5" must become Integer 5, "1,2" must become List<Long> [1,
        // 2], and echo gets its argument back with "!".
        Calls c = InterfaceProxy.getProxy(Calls.class, p -> switch (p.method.getName()) {
            case "n" -> "5";
            case "ns" -> "1,2";
            default -> p.args[0] + "!";
        });
        assertEquals(5, c.n());
        assertEquals(List.of(1L, 2L), c.ns());
        assertEquals("hi!", c.echo("hi"));
        // equals is itself a call through the proxy, and the proxy must equal itself.
        assertEquals(c, c);
    }
}
