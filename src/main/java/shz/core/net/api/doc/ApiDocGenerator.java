/*
 * Walks a source tree and, for each Java file that passes filter, loads the class named by the
 * file's package line and file name. It then scans the trimmed source lines for the class header
 * and for public method signatures, storing the Javadoc above each in the comment maps. Each
 * matched method that methodAndPath maps to an endpoint is passed to accept with a request model
 * and a response tree. The tree recurses through field types via type(); field descriptions come
 * from rescanning each class's source file, cached per class. Subclasses supply methodAndPath,
 * isFile, required, setRequest and accept.
 */
package shz.core.net.api.doc;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalAdjuster;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import shz.core.AccessibleHelp;
import shz.core.RegexHelp;
import shz.core.ToList;
import shz.core.cl.ClassLoaderHelp;
import shz.core.id.IdHelp;
import shz.core.io.FileHelp;
import shz.core.io.FileSearcher;
import shz.core.io.FileVisitor;
import shz.core.net.api.ApiIgnore;
import shz.core.net.api.ApiMethodAndPath;
import shz.core.reference.LReference;
import shz.core.type.TypeHelp;

/**
 * api文档生成器
 */
public abstract class ApiDocGenerator {
    /**
     * These four maps hold the comments of the file being processed. They are cleared at the start
     * of each file and read back through the comment getters while accept runs.
     */
    LReference<String> classComment = new LReference<>();
    Map<Method, String> methodComment = new HashMap<>();
    Map<Method, Map<String, String>> methodParamComment = new HashMap<>();
    Map<Method, String> methodReturnComment = new HashMap<>();

    /**
     * 生成Api文档
     *
     * @param f 项目源代码根目录
     */
    public final void generate(File f) {
        FileVisitor.visit(f, (d, file) -> {
            // The default filter keeps only files under a controller directory.
            if (!filter(d, file)) {
                return false;
            }
            String name = file.getName();
            if (!name.endsWith(".java")) {
                return false;
            }

            /* 清除数据 */
            classComment.set(null);
            methodComment.clear();
            methodParamComment.clear();
            methodReturnComment.clear();

            List<String> list = new ArrayList<>();
            FileHelp.readString(file, list);
            int size = list.size();
            if (size == 0) {
                return false;
            }

            // Trimming lets the prefix checks such as "package ", "* " and "public class " match
            // regardless of indentation.
            list = ToList.explicitCollect(list.stream().map(String::trim), size);
            // Strips ".java" (5 characters): "UserController.java" gives "UserController".
            String classSimpleName = name.substring(0, name.length() - 5);
            Class<?> cls = null;
            List<Method> allMethods = null;
            List<Method> methods = null;
            int min = 0;
            boolean mark = false;
            for (int i = 0; i < size; i++) {
                final String s = list.get(i);
                if (cls == null) {
                    final String packageName = getPackage(s);
                    if (packageName != null) {
                        // The class name is taken as the package plus the file name, so a file
                        // whose class cannot be loaded under that name is skipped.
                        cls = ClassLoaderHelp.load(packageName + '.' + classSimpleName);
                        if (cls == null) {
                            return false;
                        }
                        // Bridge and synthetic methods are excluded, so a generic override does
                        // not appear twice.
                        allMethods = new ArrayList<>(AccessibleHelp.methods(cls, m -> Modifier.isPublic(m.getModifiers()) && !m.isBridge() && !m.isSynthetic()));
                        if (allMethods.isEmpty()) {
                            return false;
                        }
                        methods = new ArrayList<>(allMethods.size());
                    }
                } else if (!mark) {
                    // Until the class header is found, no method is matched. The first text line
                    // of the class Javadoc becomes the class comment, and returning true stops
                    // reading further lines.
                    if (matchClassSimpleName(s, classSimpleName)) {
                        mark = true;
                        commit(min, i, list, line -> {
                            if (line.startsWith("* ") && line.length() > 2) {
                                classComment.set(line.substring(2));
                                return true;
                            }
                            return false;
                        });
                        // Moving min to the header keeps later Javadoc searches from reaching
                        // above it.
                        min = i;
                    }
                } else {
                    // Matched by name and the parameter types on the line; each method is taken
                    // once, so an overload never resolves to one already documented.
                    final Method method = matchMethodName(s, allMethods);
                    if (method != null) {
                        methods.add(method);
                        allMethods.remove(method);
                        // Returns false so that every Javadoc line is read. For example, "* @param
                        // id user id" stores id → "user id", "@return" text is kept, and only the
                        // first plain line becomes the method comment.
                        commit(min, i, list, line -> {
                            if (line.startsWith("* @param ")) {
                                if (line.length() > 9) {
                                    Pattern pattern = Pattern.compile("(\\w+)\\s+(.+)");
                                    Matcher matcher = pattern.matcher(line.substring(9));
                                    if (matcher.find()) {
                                        methodParamComment.computeIfAbsent(method, k -> new HashMap<>())
                                                .put(matcher.group(1), matcher.group(2));
                                    }
                                }
                            } else if (line.startsWith("* @return ")) {
                                if (line.length() > 10) {
                                    methodReturnComment.put(method, line.substring(10));
                                }
                            } else if (!methodComment.containsKey(method) && line.startsWith("* ") && line.length() > 2) {
                                methodComment.put(method, line.substring(2));
                            }
                            return false;
                        });
                        // The next search stops at this signature, so one method's Javadoc is
                        // never credited to the next method.
                        min = i;
                    }
                }
            }

            // A file without a package line is never loaded, so nothing is emitted for it.
            if (cls == null) {
                return false;
            }

            // Methods are emitted in source order, and those that methodAndPath rejects with null
            // are skipped.
            for (Method method : methods) {
                ApiMethodAndPath mp = methodAndPath(cls, method);
                if (mp == null) {
                    continue;
                }
                accept(classComment(cls), methodComment(method), request(method, mp), response(method));
            }

            return false;
        });
    }

    /**
     * 是否处理该文件
     *
     * @param d 上级文件夹
     * @param f 文件
     * @return <code>true</code>:处理该文件
     */
    protected boolean filter(File d, File f) {
        // For example, ".../src/main/java/app/controller/UserController.java" passes this check.
        return f.getAbsolutePath().contains(File.separatorChar + "controller" + File.separatorChar);
    }

    /**
     * 获取某行的包名
     *
     * @param s 某行
     * @return 包名。<code>null</code>:当前行不包含包名
     */
    protected String getPackage(String s) {
        /* package shz.core.net.api.doc; */
        return s.startsWith("package ") && s.endsWith(";") ? s.substring(8, s.length() - 1) : null;
    }

    /**
     * 判断某行是否是目标类名
     *
     * @param s               某行
     * @param classSimpleName 类名
     * @return <code>true</code>:当前行是目标类名
     * @see Class#getSimpleName()
     */
    protected boolean matchClassSimpleName(String s, String classSimpleName) {
        // The trailing space keeps "UserDto" from matching "User". Headers such as "public final
        // class" or "public abstract class" do not match either.
        return s.startsWith("public class " + classSimpleName + ' ');
    }

    /**
     * 判断某行是否是方法名
     *
     * @param s       某行
     * @param methods 所有方法
     * @return 返回符合的方法。<code>null</code>:当前行不包含方法名
     */
    protected Method matchMethodName(String s, List<Method> methods) {
        // "public Result<User> get(Long id) {" captures "get". Of several overloads, the one whose
        // parameter types read as on the line is taken, else the first of that name.
        String methodName = RegexHelp.find(s, Pattern.compile("public .+ (\\w+)\\((?:.+|$)"), 1);
        if (methodName != null) {
            // Passes the text after " name(" to paramTypes: "public Result<User> get(Long id) {"
            // yields "Long id) {" and so the types "Long".
            String types = paramTypes(s.substring(s.lastIndexOf(' ' + methodName + '(') + methodName.length() + 2));
            Method first = null;
            for (Method method : methods) {
                if (methodName.equals(method.getName())) {
                    // getSimpleName gives names such as "String[]", which is why paramTypes
                    // rewrites varargs "..." as "[]".
                    if (Arrays.stream(method.getParameterTypes()).map(Class::getSimpleName).collect(Collectors.joining(",")).equals(types)) {
                        return method;
                    }
                    if (first == null) {
                        first = method;
                    }
                }
            }
            // When the parameter list does not close on the line, types is null and this
            // first-by-name fallback is used.
            return first;
        }
        return null;
    }

    /**
     * "@PathVariable Long id, final List<String> tags) {" reads "Long,List"; a list that does not
     * close on the line gives null.
     */
    private static String paramTypes(String params) {
        // Drops annotations, including those with arguments that contain no parentheses, and drops
        // "final ".
        String p = params.replace("...", "[]").replaceAll("@[\\w.]+(?:\\([^)]*\\))?|\\bfinal\\s", "");
        // Removes the innermost generic brackets repeatedly until nothing changes. "Map<String,
        // List<Long>> m" becomes "Map m", which also removes commas that would break the split.
        for (String q; !(q = p.replaceAll("<[^<>]*>", "")).equals(p); ) {
            p = q;
        }
        int end = p.indexOf(')');
        if (end < 0) {
            return null;
        }
        // Each parameter's type is its second-to-last token, with any package prefix cut off:
        // "java.util.List ids" gives "List". An empty "()" gives "".
        return p.substring(0, end).trim().isEmpty() ? "" : Arrays.stream(p.substring(0, end).split(","))
                .map(t -> t.trim().split("\\s+")).map(t -> t[Math.max(t.length - 2, 0)])
                .map(t -> t.substring(t.lastIndexOf('.') + 1)).collect(Collectors.joining(","));
    }

    /**
     * 判断某行是否是字段名
     *
     * @param s      某行
     * @param fields 所有字段
     * @return 返回符合的字段。<code>null</code>:当前行不包含字段名
     */
    protected Field matchFieldName(String s, List<Field> fields) {
        // Only a letters-only type token directly followed by the name and ";" matches. "private
        // String name;" matches, but "private List<String> tags;" and "int count = 0;" do not.
        String fieldName = RegexHelp.find(s, Pattern.compile("(?:(?:public|private|protected) )?[a-zA-Z]+ ([a-z][a-zA-Z]*);"), 1);
        if (fieldName != null) {
            for (Field field : fields) {
                if (fieldName.equals(field.getName())) {
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * 提交注释到{@code action}
     *
     * @param min    可提交的最小下标
     * @param i      方法定义下标
     * @param list   文件所有行
     * @param action 行处理函数
     */
    private void commit(int min, int i, List<String> list, Predicate<String> action) {
        // 向上寻找注释结束行
        int a = i;
        while (a > min) {
            if (list.get(--a).equals("*/")) {
                break;
            }
        }
        if (a > min) {
            // 向上寻找注释开始行，不越过文件首行
            int b = a;
            while (b > min - 2 && b > 0) {
                if (list.get(--b).equals("/**")) {
                    break;
                }
            }
            if (b > min - 2 && (b > 0 || list.get(0).equals("/**"))) {
                // 向下逐行处理注释
                for (b = b + 1; b < a; b++) {
                    if (action.test(list.get(b))) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * 获取api方法和访问地址
     *
     * @param cls    类
     * @param method 方法
     * @return api方法和访问地址。<code>null</code>:忽略该方法
     * @see AccessibleHelp#methods(Class, Predicate)
     */
    protected abstract ApiMethodAndPath methodAndPath(Class<?> cls, Method method);

    /**
     * 获取类注释
     *
     * @param cls 类
     * @return 类注释
     */
    protected String classComment(Class<?> cls) {
        // Returns the first Javadoc text line harvested from the file being processed; an override
        // can derive it from cls instead.
        return classComment.get();
    }

    /**
     * 获取方法注释
     *
     * @param method 方法
     * @return 方法注释
     */
    protected String methodComment(Method method) {
        return methodComment.get(method);
    }

    /**
     * 获取方法参数注释
     *
     * @param method 方法
     * @param name   参数名
     * @return 方法参数注释
     */
    protected String methodParamComment(Method method, String name) {
        Map<String, String> map = methodParamComment.get(method);
        return map == null ? null : map.get(name);
    }

    /**
     * 获取方法返回值注释
     *
     * @param method 方法
     * @return 方法返回值注释
     */
    protected String methodReturnComment(Method method) {
        return methodReturnComment.get(method);
    }

    /**
     * 类型是否是文件
     *
     * @param cls 类型
     * @return <code>true</code>:是文件类型
     */
    protected abstract boolean isFile(Class<?> cls);

    /**
     * 该类的字段是否必须
     * <p>
     * 包括:1.方法请求参数:2.方法返回值的某字段
     *
     * @param cls   类
     * @param field 字段
     * @return <code>true</code>:是必须的
     */
    protected abstract boolean required(Class<?> cls, Field field);

    /**
     * Cache keyed by enclosing class, never cleared between files, so each source file is scanned
     * at most once per generator. The empty map is stored before searching, so a class whose file
     * is not found also returns null on later calls without another search.
     */
    Map<Class<?>, Map<Field, String>> classFieldComment = new HashMap<>();

    /**
     * 获取类型字段的描述
     *
     * @param cls   类
     * @param field 字段
     * @return 描述
     */
    protected String description(Class<?> cls, Field field) {
        // A nested class has no source file of its own, so its fields are searched in the file of
        // its enclosing class.
        Class<?> enclosingClass = TypeHelp.getEnclosingClass(cls);
        cls = enclosingClass == null ? cls : enclosingClass;
        Map<Field, String> fieldStringMap = classFieldComment.get(cls);
        if (fieldStringMap == null) {
            fieldStringMap = new HashMap<>();
            classFieldComment.put(cls, fieldStringMap);

            // The path pattern is built from the class name, and the name-based filter below skips
            // directories such as target, test and resources during the search.
            File f = new FileSearcher("**/" + cls.getName().replace('.', '/') + ".java") {
                @Override
                protected boolean filenameFilter(File parent, String name) {
                    return ApiDocGenerator.this.filter(parent, name);
                }
            }.search();
            if (f == null) {
                return null;
            }

            List<String> list = new ArrayList<>();
            FileHelp.readString(f, list);
            final int size = list.size();
            if (size == 0) {
                return null;
            }

            list = ToList.explicitCollect(list.stream().map(String::trim), size);
            String className = cls.getName();
            // Matches a nested class header with at most one modifier, such as "public static
            // class Item ...".
            Pattern pattern = Pattern.compile("public (?:[a-z]+ )?class ([A-Z][a-zA-Z]*) .+");
            int min = 0;
            boolean mark = false;
            List<Field> fields = fields(cls);
            for (int i = 0; i < size; i++) {
                final String s = list.get(i);
                if (!mark) {
                    if (matchClassSimpleName(s, cls.getSimpleName())) {
                        mark = true;
                        min = i;
                    }
                } else {
                    String innerClassSimpleName = RegexHelp.find(s, pattern, 1);
                    if (innerClassSimpleName != null) {
                        // Entering a nested class appends "$Name", so the following field lines
                        // are matched against that nested class's fields.
                        className += '$' + innerClassSimpleName;
                        fields = fields(ClassLoaderHelp.load(className));
                        min = i;
                    } else if ("}".equals(s)) {
                        final int idx = className.indexOf('$');
                        if (idx == -1) {
                            break;
                        }
                        // Cuts at the first '$', which returns to the top-level class:
                        // "app.Order$Item" becomes "app.Order".
                        fields = fields(ClassLoaderHelp.load((className = className.substring(0, idx))));
                        min = i;
                    } else if (!fields.isEmpty()) {
                        Field matchField = matchFieldName(s, fields);
                        if (matchField != null) {
                            // Holds only the first Javadoc text line above the field. Returning
                            // true stops reading at that line.
                            LReference<String> classComment = new LReference<>();
                            commit(min, i, list, line -> {
                                if (line.startsWith("* ") && line.length() > 2) {
                                    classComment.set(line.substring(2));
                                    return true;
                                }
                                return false;
                            });
                            if (classComment.get() != null) {
                                fieldStringMap.put(matchField, classComment.get());
                            }
                            min = i;
                        }
                    }
                }
            }
        }
        return fieldStringMap.get(field);
    }

    /**
     * 文件是否过滤
     *
     * @param parent 父文件夹
     * @param name   文件名
     * @return <code>false</code>:过滤该文件
     */
    protected boolean filter(File parent, String name) {
        // A false result excludes an entry with any of these names from the search.
        switch (name) {
            case ".git":
            case ".idea":
            case "logs":
            case "target":
            case "test":
            case "resources":
            case "META-INF":
                return false;
        }
        return true;
    }

    private List<Field> fields(Class<?> cls) {
        // Static, synthetic and ApiIgnore fields are excluded, both from the documented trees and
        // from the comment scan.
        return AccessibleHelp.fields(cls, f -> !Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && !f.isAnnotationPresent(ApiIgnore.class));
    }

    /**
     * 获取字段示例值
     *
     * @param cls   类
     * @param field 字段
     * @return 字段示例值
     */
    protected Object value(Class<?> cls, Field field) {
        // Supplies no example values by default.
        return null;
    }

    /**
     * 获取请求数据
     *
     * @param method 方法
     * @param mp     api方法和访问地址
     * @return 请求数据
     */
    private ApiDocRequestModel request(Method method, ApiMethodAndPath mp) {
        ApiDocRequestModel request = new ApiDocRequestModel();
        request.setMethod(mp.getMethod());
        request.setPath(mp.getPath());
        // The content type defaults to JSON, and setRequest then fills in the rest of the request
        // model.
        request.setContentType(contentType(method));
        setRequest(method, request);
        return request;
    }

    /**
     * 获取请求数据类型
     *
     * @param method 方法
     * @return 请求数据类型
     */
    protected String contentType(Method method) {
        return "application/json";
    }

    /**
     * 设置请求数据
     *
     * @param method  方法
     * @param request 请求数据
     */
    protected abstract void setRequest(Method method, ApiDocRequestModel request);

    /**
     * 获取响应数据
     *
     * @param method 方法
     * @return 响应数据
     */
    private ApiDocTree response(Method method) {
        // The root node is marked required, described by the @return comment, has no field name
        // and starts at depth 0.
        return tree(method.getReturnType(), method.getGenericReturnType(), Boolean.TRUE, methodReturnComment(method), null, null, 0);
    }

    /**
     * 递归生成树
     *
     * @param cls         类型
     * @param type        泛型类型
     * @param required    字段是否必须
     * @param description 字段描述
     * @param field       字段属性名
     * @param value       字段示例值
     * @return 树
     */
    final protected ApiDocTree tree(Class<?> cls, Type type, Boolean required, String description, String field, Object value) {
        return tree(cls, type, required, description, field, value, 0);
    }

    /**
     * 递归生成树
     *
     * @param cls         类型
     * @param type        泛型类型
     * @param required    字段是否必须
     * @param description 字段描述
     * @param field       字段属性名
     * @param value       字段示例值
     * @param nested      嵌套的层数
     * @return 树
     */
    private ApiDocTree tree(Class<?> cls, Type type, Boolean required, String description, String field, Object value, int nested) {
        ApiDocTree apiDocTree = new ApiDocTree();
        // Each node gets a fresh nanoId, so ids differ between runs and between repeated nodes.
        apiDocTree.id = IdHelp.nanoId();
        apiDocTree.required = required;
        apiDocTree.description = description;
        apiDocTree.field = field;
        apiDocTree.value = value;

        ApiDocType apiDocType = type(cls);
        // Null, void and Map types produce a node with neither a type nor children, so maps are
        // never expanded.
        if (apiDocType == null) {
            return apiDocTree;
        }
        apiDocTree.type = apiDocType.getCode();
        // The type is set before this depth check. With maxNested 7, a node at depth 8 keeps its
        // type but gets no children, which stops self-referencing types from recursing forever.
        if (nested > maxNested()) {
            return apiDocTree;
        }

        if (apiDocType == ApiDocType.array) {
            Type[] types = TypeHelp.getActualTypeArguments(type);
            // An element child is added only when exactly one type argument is resolved, as for
            // List<User>.
            if (types.length == 1) {
                Class<Object> tCls = TypeHelp.toClass(types[0]);
                apiDocTree.setChildren(Collections.singletonList(tree(tCls, types[0], null, null, null, null, nested + 1)));
            }
        } else if (apiDocType == ApiDocType.object) {
            List<Field> fields = fields(cls);
            // Field types are resolved against this map, which is derived from the generic type,
            // so each field's class and type come from the parameterized form rather than the raw
            // declaration.
            Map<Field, Type> fieldTypeMap = TypeHelp.fieldType(type, false);
            apiDocTree.setChildren(ToList.explicitCollect(fields.stream().map(f -> {
                Class<?> fCls = TypeHelp.fieldClass(f, fieldTypeMap);
                return tree(fCls, TypeHelp.fieldType(f, fieldTypeMap), required(cls, f), description(cls, f), f.getName(), value(cls, f), nested + 1);
            }), fields.size()));
        }
        return apiDocTree;
    }

    /**
     * 获取类型
     *
     * @param cls 类型
     * @return api数据类型
     */
    final protected ApiDocType type(Class<?> cls) {
        // The branch order decides overlaps: Byte through Long map to integer, while any other
        // Number, such as Double or BigDecimal, falls through to number.
        if (cls == null || cls == void.class || cls == Void.class || Map.class.isAssignableFrom(cls)) {
            return null;
        } else if (cls == Character.class || cls == char.class || CharSequence.class.isAssignableFrom(cls)) {
            return ApiDocType.string;
        } else if (cls == Boolean.class || cls == boolean.class) {
            return ApiDocType.bool;
        } else if (cls == Byte.class || cls == byte.class || cls == Short.class || cls == short.class
                || cls == Integer.class || cls == int.class || cls == Long.class || cls == long.class) {
            return ApiDocType.integer;
        } else if (Number.class.isAssignableFrom(cls)) {
            return ApiDocType.number;
        } else if (TemporalAccessor.class.isAssignableFrom(cls) || TemporalAdjuster.class.isAssignableFrom(cls) || Date.class.isAssignableFrom(cls)) {
            return ApiDocType.date;
        } else if (Collection.class.isAssignableFrom(cls) || cls.isArray()) {
            return ApiDocType.array;
        } else if (isFile(cls)) {
            // Only types not matched above reach the isFile hook; anything it rejects is
            // documented as an object.
            return ApiDocType.file;
        }
        return ApiDocType.object;
    }

    /**
     * 树最大嵌套的层数
     *
     * @return 最大嵌套的层数
     */
    protected int maxNested() {
        // Depth limit used by tree; nodes deeper than this are left without children.
        return 7;
    }

    /**
     * 生成Api文档回调
     *
     * @param classComment  类注释
     * @param methodComment 方法注释
     * @param request       请求数据
     * @param response      响应数据树
     */
    protected abstract void accept(String classComment, String methodComment, ApiDocRequestModel request, ApiDocTree response);
}
