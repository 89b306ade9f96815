/*
 * Defines two AbstractApiRequest subclasses whose URL comes from a ${...} placeholder, and sends
 * them to a local echo server. The echo reply exposes the HTTP method, sorted query, Content-Type
 * and body. That lets the test check how fields, annotations and the init/body/analysis hooks
 * shape each request. The base-URL system property is set before the requests and cleared in
 * finally.
 */
package shz.core.net.api;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class AbstractApiRequestTest {

    @ApiConfig(url = "${shz.net.api.base}/echo")
    static class Search extends AbstractApiRequest<String, String> {
        String q;
        /**
         * The property has no value, so the default after ":" applies and page=1 appears in the
         * query.
         */
        @ApiValue("${shz.net.api.page:1}")
        Integer page;
        /**
         * Ignored fields are left out of the request: the asserted query has no secret=s.
         */
        @ApiIgnore
        String secret = "s";

        @Override
        protected void init(String data, Map<String, Object> dataMap) {
            // The request argument "x" is sent as parameter q.
            dataMap.put("q", data);
            headers.put("Content-Type", "text/plain");
        }

        @Override
        protected String analysis(String response) {
            return response;
        }
    }

    @ApiConfig(url = "${shz.net.api.base}/echo", method = "POST")
    static class Create extends AbstractApiRequest<Void, String[]> {
        String name = "tom";

        @Override
        protected void init(Void data, Map<String, Object> dataMap) {
            headers.put("Content-Type", "application/json");
        }

        @Override
        protected byte[] body(Map<String, Object> dataMap) {
            return ("{\"name\":\"" + dataMap.get("name") + "\"}").getBytes(UTF_8);
        }

        @Override
        protected String[] analysis(String response) {
            // The echo joins its parts with "|", which must be escaped because split takes a
            // regex.
            return response.split("\\|");
        }
    }

    @Test
    void request() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // 回复 METHOD|排序后的query|Content-Type|body
        server.createContext("/echo", ex -> {
            String query = ex.getRequestURI().getRawQuery();
            // Sorting the query pairs makes the reply independent of parameter order. A missing
            // query prints as "null".
            byte[] out = (ex.getRequestMethod() + '|' + (query == null ? null : String.join("&", Arrays.stream(query.split("&")).sorted().toArray(String[]::new)))
                    + '|' + ex.getRequestHeaders().getFirst("Content-Type") + '|' + new String(ex.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        System.setProperty("shz.net.api.base", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            Search search = new Search();
            // rType is resolved from the subclass's generic argument R, which is String here.
            assertEquals(String.class, search.rType);
            // A GET sends no body, so the last segment after "|" is empty.
            assertEquals("GET|page=1&q=x|text/plain|", search.request("x"));
            // The POST carries its data in the body, so the query part reads "null".
            assertEquals("POST|null|application/json|{\"name\":\"tom\"}", String.join("|", new Create().request()));
        } finally {
            System.clearProperty("shz.net.api.base");
            server.stop(0);
        }
    }
}
