/*
 * Writes controller and DTO Java sources into a temp dir, runs anonymous ApiDocGenerator
 * subclasses over that dir, and records each endpoint passed to accept as one line of text. The
 * first test checks that the class, method, @param and field Javadoc reach the request model and
 * response tree. The second test checks that overloaded methods each keep their own comment.
 * Classes with the same names are declared at the end of this file in the same package. The
 * overridden hooks fix the method and path, mark files and required fields, and fill the request
 * parameters.
 */
package shz.core.net.api.doc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import shz.core.net.api.ApiMethodAndPath;

class ApiDocGeneratorTest {

    @Test
    void generate(@TempDir Path dir) throws Exception {
        // The controller source sits under a plain controller/ directory rather than a path that
        // mirrors its package.
        Path controller = Files.createDirectories(dir.resolve("controller")).resolve("DocUserController.java");
        Files.writeString(controller, String.join("\n", "package shz.core.net.api.doc;", "", "/**", " * 用户接口", " */",
                "public class DocUserController {", "    /**", "     * 查询用户", "     *", "     * @param id 用户id", "     * @return 用户信息", "     */",
                "    public DocUser get(Long id) {", "        return null;", "    }", "}"));
        // The DTO source sits under a path that mirrors its package, so a lookup by qualified name
        // from the temp dir finds its field comments.
        Path dto = Files.createDirectories(dir.resolve("shz/core/net/api/doc")).resolve("DocUser.java");
        Files.writeString(dto, String.join("\n", "package shz.core.net.api.doc;", "", "public class DocUser {",
                "    /**", "     * 用户id", "     */", "    private Long id;", "    /**", "     * 用户名", "     */", "    private String name;",
                "    private List<String> tags;", "}"));

        List<String> out = new ArrayList<>();
        // 字段描述从user.dir起搜索DTO源码
        String userDir = System.getProperty("user.dir");
        // user.dir is a global property, so it is restored in finally.
        System.setProperty("user.dir", dir.toString());
        try {
            new ApiDocGenerator() {
                @Override
                protected ApiMethodAndPath methodAndPath(Class<?> cls, Method method) {
                    return new ApiMethodAndPath("GET", "/user/{id}");
                }

                @Override
                protected boolean isFile(Class<?> cls) {
                    return false;
                }

                @Override
                protected boolean required(Class<?> cls, Field field) {
                    // Only the id field is marked required, which shows as "!" in the output.
                    return field.getName().equals("id");
                }

                @Override
                protected void setRequest(Method method, ApiDocRequestModel request) {
                    // A single Long parameter named id, described by the method's @param id
                    // Javadoc.
                    request.setParams(List.of(tree(Long.class, Long.class, true, methodParamComment(method, "id"), "id", null)));
                }

                @Override
                protected void accept(String classComment, String methodComment, ApiDocRequestModel request, ApiDocTree response) {
                    out.add(classComment + ' ' + methodComment + ' ' + request.getMethod() + ' ' + request.getPath() + ' ' + request.getContentType()
                            + ' ' + show(request.getParams().get(0)) + " -> " + show(response));
                }
            }.generate(dir.toFile());
        } finally {
            System.setProperty("user.dir", userDir);
        }
        // Long is reported as integer and List<String> as array with a string child. tags has no
        // Javadoc, so its description is null. The content type defaults to application/json.
        assertEquals(List.of("用户接口 查询用户 GET /user/{id} application/json id:integer!(用户id) -> null:object!(用户信息)"
                + "[id:integer!(用户id), name:string(用户名), tags:array(null)[null:string(null)]]"), out);
    }

    @Test
    void overloadsKeepTheirOwnComments(@TempDir Path dir) throws Exception {
        Path controller = Files.createDirectories(dir.resolve("controller")).resolve("DocOverloadController.java");
        // The overloads use an annotation, a final modifier and a fully qualified generic type.
        // Matching each comment to its method must therefore look past these to the parameter
        // types.
        Files.writeString(controller, String.join("\n", "package shz.core.net.api.doc;", "public class DocOverloadController {",
                "    /**", "     * 按id查询", "     */", "    public String get(@Deprecated Long id) {", "        return null;", "    }",
                "    /**", "     * 按名查询", "     */", "    public String get(final String name) {", "        return null;", "    }",
                "    /**", "     * 按id和标签查询", "     */", "    public String get(Long id, java.util.List<java.util.Map<String, Long>> tags) {", "        return null;", "    }", "}"));
        List<String> out = new ArrayList<>();
        new ApiDocGenerator() {
            @Override
            protected ApiMethodAndPath methodAndPath(Class<?> cls, Method method) {
                // The path is the simple names of the parameter types, for example "Long,List" for
                // the third overload. This tells the overloads apart in the output.
                return new ApiMethodAndPath("GET", Arrays.stream(method.getParameterTypes()).map(Class::getSimpleName).collect(Collectors.joining(",")));
            }

            @Override
            protected boolean isFile(Class<?> cls) {
                return false;
            }

            @Override
            protected boolean required(Class<?> cls, Field field) {
                return false;
            }

            @Override
            protected void setRequest(Method method, ApiDocRequestModel request) {
            }

            @Override
            protected void accept(String classComment, String methodComment, ApiDocRequestModel request, ApiDocTree response) {
                out.add(methodComment + ' ' + request.getPath());
            }
        }.generate(dir.toFile());
        // Each overload must report its own Javadoc next to its own parameter list.
        assertEquals(List.of("按id查询 Long", "按名查询 String", "按id和标签查询 Long,List"), out);
    }

    /**
     * Format: field:type, then "!" only when required is TRUE, then (description), then children
     * in brackets, rendered recursively.
     */
    static String show(ApiDocTree t) {
        return t.getField() + ':' + t.getType() + (Boolean.TRUE.equals(t.getRequired()) ? "!" : "") + '(' + t.getDescription() + ')'
                + (t.getChildren() == null ? "" : t.getChildren().stream().map(ApiDocGeneratorTest::show).collect(Collectors.joining(", ", "[", "]")));
    }
}

/**
 * Same-named counterparts of the sources written in the tests.
 */
class DocUserController {
    public DocUser get(Long id) {
        return null;
    }
}

class DocOverloadController {
    public String get(Long id) {
        return null;
    }

    public String get(String name) {
        return null;
    }

    public String get(Long id, List<Map<String, Long>> tags) {
        return null;
    }
}

class DocUser {
    Long id;
    String name;
    List<String> tags;
}
