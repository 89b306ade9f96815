/*
 * Serves as the ORM entry point that turns annotated repository interface methods into SQL calls
 * and provides higher-level routines built on the inherited query, insert, update and delete
 * primitives. A proxy call enters proxyExecute, picks a list/page/single or streaming ActionRunner
 * path, and builds SQL either from an annotation's text filled with @Param values or from a WHERE
 * clause derived from the method parameters. Parsed SQL segments and underline-converted SQL text
 * are cached in static tables shared by every instance, and interface proxies are cached per
 * interface class. The remaining methods combine these primitives to check uniqueness, diff and
 * apply datasets, report existing ids or column values, replace rows, and copy or upsert rows into
 * another OrmService.
 */
package shz.core.orm;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.function.Function;

import shz.core.AccessibleHelp;
import shz.core.Container;
import shz.core.InterfaceProxy;
import shz.core.NullHelp;
import shz.core.Runner;
import shz.core.ToList;
import shz.core.ToMap;
import shz.core.ToSet;
import shz.core.function.ActionRunner;
import shz.core.model.PageInfo;
import shz.core.orm.annotation.Delete;
import shz.core.orm.annotation.Fields;
import shz.core.orm.annotation.Param;
import shz.core.orm.annotation.Query;
import shz.core.orm.annotation.Repository;
import shz.core.orm.annotation.Update;
import shz.core.orm.enums.Condition;
import shz.core.orm.enums.ValueStrategy;
import shz.core.orm.param.OrmConsumer;
import shz.core.orm.param.OrmFilter;
import shz.core.orm.param.OrmMapActionRunner;
import shz.core.orm.param.OrmMapFilter;
import shz.core.orm.param.OrmMapping;
import shz.core.orm.param.OrmParam;
import shz.core.orm.sql.Sql;
import shz.core.orm.sql.WhereSql;
import shz.core.orm.sql.builder.SqlBuilder;
import shz.core.orm.sql.segment.Segment;
import shz.core.serializable.SerializableGetter;
import shz.core.serializable.Serializer;
import shz.core.st.tst.LTST;
import shz.core.structure.BloomFilter;
import shz.core.structure.FilterContainer;
import shz.core.structure.UnInfo;
import shz.core.structure.config.BigMapConfig;
import shz.core.structure.config.MapConfig;
import shz.core.structure.limiter.Limiter;
import shz.core.type.TypeHelp;

/**
 * 数据库操作入口
 */
public abstract class OrmService extends AbstractDefaultOrmService {

    /**
     * Returns the OrmService registered in Container; every static lookup below starts from this
     * default instance.
     */
    public static OrmService get() {
        return Container.get(OrmService.class);
    }

    /**
     * A null or empty data-source name keeps the default service; any other name is resolved
     * through the subclass's service(dsName).
     */
    public static OrmService get(String dsName) {
        OrmService service = get();
        return NullHelp.isEmpty(dsName) ? service : service.service(dsName);
    }

    /**
     * Subclasses map a data-source name to the service bound to that source; get(String) only
     * calls this for a non-empty name.
     */
    protected abstract OrmService service(String dsName);

    /**
     * Methods whose declared return type is an ActionRunner (or subtype) go to the streaming path;
     * every other return type is answered at once as an update/delete result, a page, a list or a
     * single row.
     */
    public final Object proxyExecute(Method method, Object[] args) {
        return ActionRunner.class.isAssignableFrom(method.getReturnType())
                ? proxyExecuteRunner(method, args)
                : proxyExecute0(method, args);
    }

    private <T> Object proxyExecute0(Method method, Object[] args) {
        Class<?> returnType = method.getReturnType();
        NullHelp.requireNon(returnType == void.class || returnType == Void.class);
        Parameter[] parameters = method.getParameters();

        // 更新
        Update update = method.getAnnotation(Update.class);
        if (update != null) {
            Sql sql = sql(parameters, args, update.value());
            return update(sql.value(), sql.toArray());
        }

        // 删除
        Delete delete = method.getAnnotation(Delete.class);
        if (delete != null) {
            Sql sql = sql(parameters, args, delete.value());
            return delete(sql.value(), sql.toArray());
        }

        // Only the first PageInfo parameter is used; its generic argument, e.g. PageInfo<User>
        // giving User, becomes the row type, so the method's return type is then ignored for
        // typing.
        PageInfo<T> pageInfo = null;
        Type type = null;
        for (int i = 0; i < parameters.length; i++) {
            if (PageInfo.class.isAssignableFrom(parameters[i].getType())) {
                pageInfo = (PageInfo<T>) args[i];
                Objects.requireNonNull(pageInfo);
                type = getType(parameters[i]);
                break;
            }
        }

        // Without a PageInfo parameter the row type comes from the return type, e.g. List<User>
        // gives User and a plain User return gives User.
        if (type == null) {
            type = getType(method);
        }

        Query query = method.getAnnotation(Query.class);

        // 自定义查询
        if (query != null) {
            // A custom query fills the annotation SQL with @Param values first; the same Sql feeds
            // all three result modes.
            Sql sql = sql(parameters, args, query.value());
            // 分页模式
            if (pageInfo != null) {
                return page(pageInfo, type, sql.value(), sql.toArray());
            }
            // 批量模式
            else if (List.class.isAssignableFrom(returnType)) {
                // Any List-assignable return type selects the list mode; other non-page returns
                // fall to the single-row mode with the annotation's unique flag.
                return selectList(type, sql.value(), sql.toArray());
            }
            // 单个模式
            else {
                return selectOne(type, query.unique(), sql.value(), sql.toArray());
            }
        }

        // 根据参数构造where条件
        Class<T> entityClass = TypeHelp.toClass(type);
        // Without @Query the row type must be an entity with class info, and every method
        // parameter is handed to WhereInfo to form the WHERE clause.
        WhereSql whereSql = whereSql(nonNullClassInfo(entityClass), parameters, args);

        // 查询字段
        Fields fa = method.getAnnotation(Fields.class);
        // An absent or empty @Fields annotation yields null rather than an empty list, so the
        // field choice is left to the called select method.
        java.util.List<String> fieldNames = (fa != null && fa.value().length > 0) ? Arrays.asList(fa.value()) : null;

        // 分页模式
        if (pageInfo != null) {
            return page(pageInfo, entityClass, fieldNames, whereSql);
        }
        // 批量模式
        else if (List.class.isAssignableFrom(returnType)) {
            return selectList(entityClass, fieldNames, whereSql);
        }
        // 单个模式
        else {
            // The parameter-derived single-row query always passes false for unique, unlike the
            // @Query path which uses the annotation's flag.
            return selectOne(entityClass, false, fieldNames, whereSql);
        }
    }

    /**
     * Builds executable SQL plus its ordered bind values from annotation text; named values are
     * gathered into input.map, then each cached segment writes its part into the builder and
     * appends its bind values to input.params.
     */
    private Sql sql(Parameter[] parameters, Object[] args, String sql) {
        if (parameters.length == 0) {
            // With no method parameters the text is only converted from camel case to underline
            // form, and no segment filling runs.
            return () -> humpToUnderlineSql(sql);
        }
        Segment.Input input = new Segment.Input();
        input.map = new HashMap<>();
        for (int i = 0; i < parameters.length; i++) {
            // Parameters without @Param contribute nothing to input.map even though they stay in
            // the args array.
            Param param = parameters[i].getAnnotation(Param.class);// 忽略没有注解的占位字段
            if (param != null) {
                ValueStrategy strategy = param.strategy();
                // NOT_NULL keeps the value when it is non-null, NOT_EMPTY when NullHelp reports it
                // non-empty, NOT_BLANK when it is not blank; any other strategy keeps the value
                // unconditionally, including null.
                boolean test = strategy == ValueStrategy.NOT_NULL ? args[i] != null
                        : strategy == ValueStrategy.NOT_EMPTY ? !NullHelp.isEmpty(args[i])
                        : strategy != ValueStrategy.NOT_BLANK || !NullHelp.isBlank(args[i]);
                if (test) {
                    String key = param.value();
                    Class<?> pt = parameters[i].getType();
                    // Collections, arrays and common-like types are stored under the @Param key
                    // itself, e.g. key "ids" holding a List.
                    if (Collection.class.isAssignableFrom(pt) || pt.isArray() || TypeHelp.likeCommon(pt)) {
                        input.map.put(key, args[i]);// 集合类型、common类型直接拼接
                    } else {
                        // Other objects are flattened into dotted keys, e.g. @Param("u") on an
                        // object with field name becomes "u.name".
                        fieldValueMap(input.map, args[i], key);// 拆分字段映射拼接
                    }
                }
            }
        }
        input.params = new LinkedList<>();
        SqlBuilder builder = builder();
        for (Segment segment : segments(sql)) {
            segment.fill(builder, input);
        }
        // An empty parameter list is replaced by Collections.emptyList so the Sql does not hold
        // the mutable LinkedList when nothing was bound.
        return Sql.of(builder.build(), input.params.isEmpty() ? Collections.emptyList() : input.params);
    }

    /**
     * Static, so converted SQL text is shared across every OrmService instance and data source.
     */
    private static final LTST<String> UNDERLINE_SQL_CACHE = LTST.of();

    /**
     * Returns the camel-to-underline form of the SQL, computing it through sqlHandler on the first
     * request for a given text and serving later requests from the cache.
     */
    private String humpToUnderlineSql(String sql) {
        char[] chars = sql.toCharArray();
        String underlineSql = UNDERLINE_SQL_CACHE.get(chars);
        if (underlineSql == null) {
            underlineSql = sqlHandler.humpToUnderlineSql(sql);// 字段名模式自动根据驼峰写法获取下划线模式
            UNDERLINE_SQL_CACHE.put(chars, underlineSql);
        }
        return underlineSql;
    }

    protected abstract Map<String, Set<String>> tableSchemaNameMap();

    /**
     * Recursively adds obj's values to map under mapField; null values add no entry at all, so a
     * null field leaves its dotted key absent rather than mapped to null.
     */
    private void fieldValueMap(Map<String, Object> map, Object obj, String mapField) {
        if (obj == null) {
            return;
        }
        Class<?> cls = obj.getClass();

        // Paging, limiter and ORM parameter objects are control arguments, not data, so they are
        // never flattened into SQL values.
        if (PageInfo.class.isAssignableFrom(cls) || Limiter.class.isAssignableFrom(cls) || OrmParam.class.isAssignableFrom(cls)) {
            return;
        }
        // 集合、数组、Common类型不递归拆分字段
        if (Collection.class.isAssignableFrom(cls) || cls.isArray() || TypeHelp.likeCommon(cls)) {
            // A Map value recurses per entry, e.g. mapField "m" with entry a=1 yields key "m.a"; a
            // plain object recurses per field returned by AccessibleHelp.fields.
            map.put(mapField, obj);
        } else if (Map.class.isAssignableFrom(cls)) {
            ((Map<?, ?>) obj).forEach((k, v) -> fieldValueMap(map, v, mapField + "." + k));
        } else {
            AccessibleHelp.fields(cls).forEach(f -> fieldValueMap(map, AccessibleHelp.getField(f, obj), mapField + "." + f.getName()));
        }
    }

    /**
     * Static cache of parsed segment lists keyed by the original (unconverted) SQL text, shared
     * across instances.
     */
    private static final LTST<List<Segment>> SQL_SEGMENTS_CACHE = LTST.of();

    /**
     * On a cache miss the SQL is first converted to underline form and then split into segments by
     * sqlHandler; only a non-empty result reaches the cache.
     */
    private List<Segment> segments(String sql) {
        char[] chars = sql.toCharArray();
        List<Segment> segments = SQL_SEGMENTS_CACHE.get(chars);
        if (segments == null) {
            segments = sqlHandler.segments(sqlHandler.humpToUnderlineSql(sql));// 字段名模式自动根据驼峰写法获取下划线模式
            NullHelp.requireNonEmpty(segments, "sql异常:%s", sql);
            SQL_SEGMENTS_CACHE.put(chars, segments);
        }
        return segments;
    }

    /**
     * Delegates to WhereInfo, passing this service's builder factory so the clause is produced in
     * this service's SQL dialect.
     */
    private WhereSql whereSql(ClassInfo classInfo, Parameter[] parameters, Object[] args) {
        return WhereInfo.where(classInfo, parameters, args, this::builder);
    }

    /**
     * Returns the first type argument of a generic parameter, e.g. OrmFilter<User> gives User; a
     * raw or non-generic parameter type is returned unchanged.
     */
    private Type getType(Parameter parameter) {
        Type type = parameter.getParameterizedType();
        if (type instanceof ParameterizedType) {
            Type[] actualTypeArguments = ((ParameterizedType) type).getActualTypeArguments();
            if (actualTypeArguments.length > 0) {
                return actualTypeArguments[0];
            }
        }
        return type;
    }

    /**
     * Same rule for the generic return type: ActionRunner<User> or List<User> gives User, while a
     * plain class return is returned as is.
     */
    private Type getType(Method method) {
        Type type = method.getGenericReturnType();
        if (type instanceof ParameterizedType) {
            Type[] actualTypeArguments = ((ParameterizedType) type).getActualTypeArguments();
            if (actualTypeArguments.length > 0) {
                return actualTypeArguments[0];
            }
        }
        return type;
    }

    private <T> ActionRunner<T> proxyExecuteRunner(Method method, Object[] args) {
        Class<?> returnType = method.getReturnType();
        Parameter[] parameters = method.getParameters();

        Limiter limiter = null;
        boolean limiterMark = false;// 存在Limiter类型参数
        OrmMapping mapping = null;
        boolean mappingMark = false;// 存在OrmMapping类型参数
        OrmMapFilter mapFilter = null;
        boolean mapFilterMark = false;// 存在OrmMapFilter类型参数
        OrmFilter<T> filter = null;
        boolean filterMark = false;// 存在OrmFilter类型参数
        int count = 0;// 已匹配的特殊参数个数
        Type type = null;
        // At most one parameter of each of the four special kinds is taken, first match wins, and
        // scanning stops once all four are found.
        for (int i = 0; i < parameters.length && count != 4; i++) {
            Class<?> pType = parameters[i].getType();
            if (!limiterMark && Limiter.class.isAssignableFrom(pType)) {
                limiter = (Limiter) args[i];
                limiterMark = true;
                count++;
            } else if (OrmParam.class.isAssignableFrom(pType)) {
                if (!mappingMark && OrmMapping.class.isAssignableFrom(pType)) {
                    mapping = (OrmMapping) args[i];
                    mappingMark = true;
                    count++;
                } else if (!mapFilterMark && OrmMapFilter.class.isAssignableFrom(pType)) {
                    mapFilter = (OrmMapFilter) args[i];
                    mapFilterMark = true;
                    count++;
                } else if (!filterMark && OrmFilter.class.isAssignableFrom(pType)) {
                    filter = (OrmFilter<T>) args[i];
                    filterMark = true;
                    count++;
                    // Only the OrmFilter parameter sets the row type from its generic argument;
                    // otherwise the return type's first argument is used.
                    type = getType(parameters[i]);
                }
            }
        }

        if (type == null) {
            type = getType(method);
        }

        Query query = method.getAnnotation(Query.class);

        // 自定义查询
        if (query != null) {
            Sql sql = sql(parameters, args, query.value());
            // An OrmMapActionRunner return type selects the overload without an entity filter, so
            // any OrmFilter parameter is not passed on that path.
            if (OrmMapActionRunner.class.isAssignableFrom(returnType)) {
                return (ActionRunner<T>) runner(mapping, type, limiter, mapFilter, query.fetchSize(), sql.value(), sql.toArray());
            } else {
                return runner(mapping, type, limiter, mapFilter, filter, query.fetchSize(), sql.value(), sql.toArray());
            }
        }

        // 根据参数构造where条件
        Class<T> entityClass = TypeHelp.toClass(type);
        WhereSql whereSql = whereSql(nonNullClassInfo(entityClass), parameters, args);

        // 查询字段
        Fields fa = method.getAnnotation(Fields.class);
        // As in proxyExecute0, an empty @Fields array is treated the same as no annotation.
        java.util.List<String> fieldNames = (fa != null && fa.value().length > 0) ? Arrays.asList(fa.value()) : null;

        if (OrmMapActionRunner.class.isAssignableFrom(returnType)) {
            // The parameter-derived path passes null instead of any OrmMapping parameter and a
            // fetch size of 0.
            return (ActionRunner<T>) runner(null, entityClass, limiter, mapFilter, 0, fieldNames, whereSql);
        } else {
            return runner(null, entityClass, limiter, mapFilter, filter, 0, fieldNames, whereSql);
        }
    }

    /**
     * Proxies are cached per interface class, independent of the service; the service given on the
     * first request for an interface stays bound to its cached proxy.
     */
    private static final Map<Class<?>, Object> PROXY = new ConcurrentHashMap<>(128);

    /**
     * 获取接口代理
     */
    public static <T> T getProxy(Class<T> cls, OrmService service) {
        // Returns null for a null or non-interface class or a null service; otherwise every
        // interface method call on the proxy is routed to proxyExecute with its Method and
        // arguments.
        return (cls == null || !cls.isInterface() || service == null)
                ? null
                : (T) PROXY.computeIfAbsent(cls, k -> InterfaceProxy.getProxy(k, p -> service.proxyExecute(p.method, p.args)));
    }

    /**
     * 获取Repository注解指定数据源的接口代理
     */
    public static <T> T getProxy(Class<T> cls) {
        // Interfaces without @Repository yield null; the annotation's value names the data source,
        // and an empty value falls back to the default service through get(String).
        if (cls == null || !cls.isInterface()) {
            return null;
        }
        Repository repository = cls.getAnnotation(Repository.class);
        return repository == null ? null : getProxy(cls, get(repository.value()));
    }

    /**
     * 插入时判断唯一字段是否存在
     *
     * @param entity       插入的实体
     * @param uniqueFields 唯一字段
     * @return true存在
     */
    @SafeVarargs
    public final <T> boolean checkUniqueForInsert(T entity, SerializableGetter<T>... uniqueFields) {
        // The entity's runtime class supplies the class info; only the id column is selected, with
        // unique set to true.
        Class<T> cls = (Class<T>) entity.getClass();
        ClassInfo classInfo = nonNullClassInfo(cls);
        WhereSql whereSql = WhereInfo.uniqueWhere(classInfo, entity, this::builder, Serializer.getFieldNameArray(uniqueFields));
        // Any matching row on the given unique fields means the values are already taken.
        return selectOne(cls, true, Collections.singletonList(classInfo.idField.getName()), whereSql) != null;
    }

    /**
     * 更新时判断唯一字段是否存在
     *
     * @param entity       更新的实体
     * @param uniqueFields 唯一字段
     * @return true存在
     */
    @SafeVarargs
    public final <T> boolean checkUniqueForUpdate(T entity, SerializableGetter<T>... uniqueFields) {
        Class<T> cls = (Class<T>) entity.getClass();
        ClassInfo classInfo = nonNullClassInfo(cls);
        WhereSql whereSql = WhereInfo.uniqueWhere(classInfo, entity, this::builder, Serializer.getFieldNameArray(uniqueFields));
        T oldEntity = selectOne(cls, true, Collections.singletonList(classInfo.idField.getName()), whereSql);
        // A match is a conflict only when it belongs to another row; if the found id equals the
        // entity's own id, the entity is just matching itself, and the result is false.
        return oldEntity != null && !Objects.equals(classInfo.getId(entity), classInfo.getId(oldEntity));
    }

    /**
     * 按分类函数分类，比对差异后删除、更新、插入
     *
     * @param newDataset  新数据
     * @param oldDataset  旧数据
     * @param classifiers 分类函数,相同的分类函数返回值视为相同的分类
     * @return 是否失败
     */
    @SafeVarargs
    public final <T> boolean batchEdit(List<T> newDataset, List<T> oldDataset, Function<? super T, ?>... classifiers) {
        // The first element of the new list, or else of the old list, only supplies the entity
        // class; two empty lists return false without touching the database.
        T entity = null;
        if (NullHelp.nonEmpty(newDataset)) {
            entity = newDataset.get(0);
        } else if (NullHelp.nonEmpty(oldDataset)) {
            entity = oldDataset.get(0);
        }
        if (entity == null) {
            return false;
        }

        ClassInfo classInfo = nonNullClassInfo(entity.getClass());
        // UnInfo compares the two lists by id and the given classifiers to split them into rows to
        // delete, update and insert.
        UnInfo<T> unInfo = UnInfo.of(newDataset, oldDataset, classInfo::getId, classInfo::setId, classifiers);
        // Steps run in the order delete, update, insert and stop at the first batch judged failed
        // by batchFail, so a failed delete skips both update and insert and true is returned.
        return batchFail(batchDeleteById(unInfo.getDelete()))
                || batchFail(batchUpdateById(unInfo.getUpdate()))
                || batchFail(batchInsert(unInfo.getInsert()));
    }

    /**
     * 校验ID是否存在
     *
     * @return 存在的ID
     */
    public final <T, ID> Set<ID> existsId(Tnp tnp, Class<T> entityClass, Collection<? extends ID> ids, Boolean logic) {
        // An empty id collection returns an immutable empty set without querying.
        if (NullHelp.isEmpty(ids)) {
            return Collections.emptySet();
        }
        ClassInfo classInfo = nonNullClassInfo(entityClass);
        // The id field is matched with IN over all given ids; logic is passed through as the
        // logical-delete flag.
        WhereSql whereSql = whereSql(classInfo, classInfo.idField.getName(), ids, Condition.IN, logic);
        Set<ID> exists = ToSet.get(ids.size()).build();
        // Only the id column is fetched, and the result holds just the ids found in the database.
        // Raw rows are keyed by column label, so values are read by column name.
        query(tnp, entityClass, null, null, map -> exists.add((ID) map.get(classInfo.idName)),
                Integer.MAX_VALUE, Collections.singletonList(classInfo.idField.getName()), whereSql);
        return exists;
    }

    /**
     * 校验ID是否存在
     *
     * @return 存在的ID
     */
    public final <T, ID> Set<ID> existsId(Class<T> entityClass, Collection<? extends ID> ids, Boolean logic) {
        return existsId(null, entityClass, ids, logic);
    }

    /**
     * 校验ID是否存在
     *
     * @return 存在的ID
     */
    public final <T, ID> Set<ID> existsId(Class<T> entityClass, Collection<? extends ID> ids) {
        return existsId(null, entityClass, ids, null);
    }

    /**
     * 查询给出字段值数组已存在的Map
     *
     * @param tnp         事务
     * @param entityClass 查询实体类
     * @param fieldName   字段名
     * @param fieldValues 字段值数组
     * @param logic       逻辑删除标识
     * @param <V>         字段值类型
     * @return Map[给出字段值, ID]
     */
    public final <T, V, ID> Map<V, ID> existsColumn(Tnp tnp, Class<T> entityClass, String fieldName, Collection<? extends V> fieldValues, Boolean logic) {
        // A blank field name or empty value collection returns an immutable empty map without
        // querying.
        if (NullHelp.isBlank(fieldName) || NullHelp.isEmpty(fieldValues)) {
            return Collections.emptyMap();
        }
        ClassInfo classInfo = nonNullClassInfo(entityClass);
        WhereSql whereSql = whereSql(classInfo, fieldName, fieldValues, Condition.IN, logic);
        Map<V, ID> exists = ToMap.get(fieldValues.size()).build();
        // Rows come back keyed by column name, so the field name is converted before lookup; if
        // several rows share a value, the id read last for that value remains in the map.
        query(tnp, entityClass, null, null, map -> exists.put((V) map.get(classInfo.toColumnName(fieldName)), (ID) map.get(classInfo.idName)),
                Integer.MAX_VALUE, Arrays.asList(classInfo.idField.getName(), fieldName), whereSql);
        return exists;
    }

    /**
     * 查询给出字段值数组已存在的Map
     *
     * @param entityClass 查询实体类
     * @param fieldName   字段名
     * @param fieldValues 字段值数组
     * @param logic       逻辑删除标识
     * @param <V>         字段值类型
     * @return Map[给出字段值, ID]
     */
    public final <T, V, ID> Map<V, ID> existsColumn(Class<T> entityClass, String fieldName, Collection<? extends V> fieldValues, Boolean logic) {
        return existsColumn(null, entityClass, fieldName, fieldValues, logic);
    }

    /**
     * 查询给出字段值数组已存在的Map
     *
     * @param entityClass 查询实体类
     * @param fieldName   字段名
     * @param fieldValues 字段值数组
     * @param <V>         字段值类型
     * @return Map[给出字段值, ID]
     */
    public final <T, V, ID> Map<V, ID> existsColumn(Class<T> entityClass, String fieldName, Collection<? extends V> fieldValues) {
        return existsColumn(null, entityClass, fieldName, fieldValues, null);
    }

    /**
     * 根据主键或唯一键匹配字段替换插入，删除多余数据
     *
     * @param tnp              事务
     * @param entities         替换的源数据
     * @param insertFieldNames 插入字段名
     * @param mapFilter        Map过滤
     * @param filter           实体过滤
     * @param existed          数据库已存在回调
     * @param beforeDelete     删除前回调
     * @param fetchSize        预存取条数
     * @param executor         异步数据参与执行的线程池
     * @param fieldNames       实体字段名
     * @param whereSql         按条件删除
     * @param logic            逻辑删除标识
     * @param uniqueFields     唯一字段
     */
    @SafeVarargs
    public final <T> void replace(Tnp tnp, List<T> entities, List<String> insertFieldNames,
                                  OrmMapFilter mapFilter, OrmFilter<? super T> filter, OrmConsumer<? super T> existed, OrmConsumer<? super T> beforeDelete,
                                  int fetchSize, Executor executor, List<String> fieldNames,
                                  WhereSql whereSql, Boolean logic, SerializableGetter<T>... uniqueFields) {
        // The entity class is taken from the first element, so every element is expected to share
        // that class for the id reads below.
        if (NullHelp.isAnyNull(entities)) {
            return;
        }
        Class<T> cls = (Class<T>) entities.get(0).getClass();
        ClassInfo classInfo = nonNullClassInfo(cls);
        // All given entities are first inserted or updated by the unique fields, and only then are
        // their ids collected.
        batchInsertOrUpdate(tnp, entities, insertFieldNames, logic, 0, Serializer.getFieldNameArray(uniqueFields));
        // The collected ids mark rows to keep; a database row matching whereSql whose id is in
        // this set is kept and reported to existed.
        Set<?> ids = ToSet.explicitCollect(entities.stream().map(classInfo::getId), entities.size());
        // The row filter decides deletion: a row rejected by the caller's filter is kept silently,
        // a kept-id row triggers existed, and every other row triggers beforeDelete and is
        // deleted.
        ActionRunner<T> runner = runner(tnp, cls, null, mapFilter, entity -> {
            if (filter != null && !filter.test(entity)) {
                return false;
            }
            if (ids.contains(classInfo.getId(entity))) {// 数据库仍然保持原有ID
                if (existed != null) {
                    existed.accept(entity);
                }
                return false;
            } else {
                if (beforeDelete != null) {
                    beforeDelete.accept(entity);
                }
                return true;
            }
        }, fetchSize, fieldNames, whereSql);
        // The deletion consumes the runner lazily, so existed and beforeDelete fire while rows are
        // streamed, and executor is passed on to delete.
        delete(tnp, runner, logic, executor);
    }

    /**
     * 见{@link OrmService#replace(Tnp, List, List, OrmMapFilter, OrmFilter, OrmConsumer, OrmConsumer, int, Executor, List, WhereSql, Boolean, SerializableGetter[])}
     */
    @SafeVarargs
    public final <T> void replace(List<T> entities, List<String> insertFieldNames,
                                  OrmMapFilter mapFilter, OrmFilter<? super T> filter, OrmConsumer<? super T> existed, OrmConsumer<? super T> beforeDelete,
                                  int fetchSize, Executor executor, List<String> fieldNames, WhereSql whereSql, Boolean logic,
                                  SerializableGetter<T>... uniqueFields) {
        // Same replace without a transaction handle.
        replace(null, entities, insertFieldNames, mapFilter, filter, existed, beforeDelete, fetchSize, executor, fieldNames, whereSql, logic, uniqueFields);
    }

    /**
     * 见{@link OrmService#replace(Tnp, List, List, OrmMapFilter, OrmFilter, OrmConsumer, OrmConsumer, int, Executor, List, WhereSql, Boolean, SerializableGetter[])}
     */
    @SafeVarargs
    public final <T> void replace(List<T> entities, List<String> insertFieldNames,
                                  OrmMapFilter mapFilter, OrmFilter<? super T> filter, OrmConsumer<? super T> existed, OrmConsumer<? super T> beforeDelete,
                                  WhereSql whereSql, SerializableGetter<T>... uniqueFields) {
        // Runs without a transaction, with fetch size 0, no executor, no field list and no
        // logical-delete flag.
        replace(null, entities, insertFieldNames, mapFilter, filter, existed, beforeDelete, 0, null, null, whereSql, null, uniqueFields);
    }

    /**
     * 见{@link OrmService#replace(Tnp, List, List, OrmMapFilter, OrmFilter, OrmConsumer, OrmConsumer, int, Executor, List, WhereSql, Boolean, SerializableGetter[])}
     */
    @SafeVarargs
    public final <T> void replace(List<T> entities,
                                  OrmMapFilter mapFilter, OrmFilter<? super T> filter, OrmConsumer<? super T> existed, OrmConsumer<? super T> beforeDelete,
                                  WhereSql whereSql, SerializableGetter<T>... uniqueFields) {
        // As above, also without an insert field list.
        replace(null, entities, null, mapFilter, filter, existed, beforeDelete, 0, null, null, whereSql, null, uniqueFields);
    }

    /**
     * 复制到另一个数据库
     *
     * @param mapping        映射
     * @param desTnp         目标事务
     * @param desEntityClass 目标类
     * @param limiter        查询限制
     * @param mapFilter      Map过滤
     * @param filter         实体过滤
     * @param fetchSize      prefetch size
     * @param executor       异步执行器
     * @param hasId          按源数据主键去重，丢弃主键为空的数据
     * @param srcSql         源数据SQL
     */
    public final <T> void copyTo(OrmMapping mapping, OrmService desService, Tnp desTnp, Class<T> desEntityClass, List<String> desFieldNames, Limiter limiter, OrmMapFilter mapFilter, OrmFilter<? super T> filter, int fetchSize, Executor executor, boolean hasId, String srcSql, Object... params) {
        // Class info comes from the destination service, so id and column names are those of the
        // destination entity.
        ClassInfo classInfo = desService.nonNullClassInfo(desEntityClass);
        // The source SQL is wrapped as a count query first; a count below 1 returns before any
        // destination work.
        int count = count(builder().append(srcSql).count(), params);
        if (count < 1) {
            return;
        }
        OrmMapFilter mapFilter0;
        // With hasId, rows are de-duplicated by source id: a null id drops the row, an id already
        // seen drops it, and only the first occurrence goes on to the caller's map filter.
        if (hasId) {
            FilterContainer container;
            Class<?> type = classInfo.idField.getType();
            // Long ids use BigMapConfig, Integer ids use MapConfig, and any other id type uses a
            // BloomFilter sized by the row count, e.g. 5000 rows gives BloomFilter.of(5000).
            if (type == Long.class || type == long.class) {
                container = new BigMapConfig();
            } else if (type == Integer.class || type == int.class) {
                container = new MapConfig();
            } else {
                container = BloomFilter.of(count);
            }
            mapFilter0 = map -> {
                Object id = map.get(classInfo.idName);
                if (id == null) {
                    return false;
                }
                if (container.contain(id)) {
                    return false;
                } else {
                    container.push(id);
                    return mapFilter == null || mapFilter.test(map);
                }
            };
        } else {
            mapFilter0 = mapFilter;
        }

        // A non-empty destination field list switches on the force flag for every batch insert.
        boolean force = NullHelp.nonEmpty(desFieldNames);
        // The whole read-and-insert run happens inside desService.accept, while the source rows
        // are read by this service's runner.
        desService.accept(() -> {
            ActionRunner<T> runner = runner(mapping, desEntityClass, limiter, mapFilter0, filter, fetchSize, srcSql, params);
            // Each batch of entities from the runner is inserted into the destination through
            // MetaObject with the destination class info and field list.
            Runner.run(runner, entities -> desService.batchInsert(desTnp, MetaObject.of(entities, classInfo, desFieldNames), -1, force), null, -1, executor);
        });
    }

    /**
     * 见{@link OrmService#copyTo(OrmMapping, OrmService, Tnp, Class, List, Limiter, OrmMapFilter, OrmFilter, int, Executor, boolean, String, Object...)}
     */
    public final <T> void copyTo(OrmMapping mapping, OrmService desService, Tnp desTnp, Class<T> desEntityClass, List<String> desFieldNames, Limiter limiter, OrmMapFilter mapFilter, OrmFilter<? super T> filter, Tnp srcTnp, Class<?> srcEntityClass, int fetchSize, Executor executor, boolean hasId, List<String> srcFieldNames, WhereSql srcWhereSql) {
        // Builds the source SELECT from entity, field list and WHERE clause; a null result copies
        // nothing.
        Sql sql = querySql(srcTnp, nonNullClassInfo(srcEntityClass), srcFieldNames, srcWhereSql);
        if (sql != null) {
            copyTo(mapping, desService, desTnp, desEntityClass, desFieldNames, limiter, mapFilter, filter, fetchSize, executor, hasId, sql.value(), sql.toArray());
        }
    }

    /**
     * 复制(或更新)到另一个数据库
     *
     * @param mapping           映射
     * @param desService        目标service
     * @param desTnp            目标事务
     * @param desEntityClass    目标类
     * @param desFieldNames     更新字段名
     * @param desLogic          目标数据逻辑删除标识
     * @param limiter           源数据查询限制
     * @param mapFilter         Map过滤
     * @param filter            实体过滤
     * @param desMatchFieldName 匹配字段名(为空则匹配ID字段)
     * @param fetchSize         预加载
     * @param executor          异步执行器
     * @param srcSql            源数据SQL
     */
    public final <T> void copyOrUpdateTo(OrmMapping mapping, OrmService desService, Tnp desTnp, Class<T> desEntityClass, List<String> desFieldNames, Boolean desLogic,
                                         Limiter limiter, OrmMapFilter mapFilter, OrmFilter<? super T> filter, String desMatchFieldName, int fetchSize, Executor executor, String srcSql,
                                         Object... params) {
        // Class info is again taken from the destination service, since matching and id handling
        // happen on the destination rows.
        ClassInfo classInfo = desService.nonNullClassInfo(desEntityClass);
        int count = count(builder().append(srcSql).count(), params);
        if (count < 1) {
            return;
        }
        // A blank match field name matches on the id field and id column; otherwise the named
        // field and its column must both resolve.
        boolean hasId = NullHelp.isBlank(desMatchFieldName);
        Field matchField;
        String matchColumn;
        if (hasId) {
            matchField = classInfo.idField;
            matchColumn = classInfo.idName;
        } else {
            matchField = classInfo.getFieldByName(desMatchFieldName);
            matchColumn = classInfo.toColumnName(desMatchFieldName);
            NullHelp.requireNon(matchField == null || matchColumn == null, "匹配的域:%s不存在", desMatchFieldName);
        }

        boolean force = NullHelp.nonEmpty(desFieldNames);
        desService.accept(() -> {
            // Source rows whose match column is null are dropped before the caller's map filter,
            // so every entity reaching a batch has a match value.
            ActionRunner<T> runner = runner(mapping, desEntityClass, limiter, map -> {
                Object matchValue = map.get(matchColumn);
                if (matchValue == null) {
                    return false;
                }
                return mapFilter == null || mapFilter.test(map);
            }, filter, fetchSize, srcSql, params);
            Runner.run(runner, entities -> {
                // Each batch is keyed by the entity's match value so existing destination rows can
                // be found with one query per batch.
                Map<?, T> map = ToMap.explicitCollect(entities.stream(), entity -> AccessibleHelp.getField(matchField, entity), Function.identity(), entities.size());
                if (hasId) {
                    Set<?> ids = desService.existsId(desTnp, desEntityClass, map.keySet(), desLogic);
                    if (ids.isEmpty()) {
                        desService.batchInsert(desTnp, MetaObject.of(entities, classInfo, desFieldNames), -1, force);
                    } else {
                        // Entities whose ids already exist are updated by id; the rest are
                        // inserted. For example 10 keyed entities with 7 found ids give 7 updates
                        // and delta 3 inserts.
                        desService.batchUpdateById(desTnp, MetaObject.of(ToList.explicitCollect(ids.stream().map(map::get), ids.size()), classInfo, desFieldNames), -1, force);
                        int delta = map.size() - ids.size();
                        if (delta > 0) {
                            desService.batchInsert(desTnp, MetaObject.of(ToList.explicitCollect(map.keySet().stream().filter(id -> !ids.contains(id)).map(map::get), delta), classInfo, desFieldNames), -1, force);
                        }
                    }
                } else {
                    // Non-id matching asks the destination which match values exist and which
                    // destination id each one has.
                    Map<?, ?> columnIds = desService.existsColumn(desTnp, desEntityClass, desMatchFieldName, map.keySet(), desLogic);
                    if (columnIds.isEmpty()) {
                        desService.batchInsert(desTnp, MetaObject.of(entities, classInfo, desFieldNames), -1, force);
                    } else {
                        desService.batchUpdateById(desTnp, MetaObject.of(ToList.explicitCollect(columnIds.keySet().stream().map(column -> {
                            T entity = map.get(column);
                            // Each matched source entity gets the destination row's id before
                            // updating, so update-by-id hits the row that holds the same match
                            // value.
                            classInfo.setId(entity, columnIds.get(column));
                            return entity;
                        }), columnIds.size()), classInfo, desFieldNames), -1, force);
                        // Entities whose match value was not found are inserted; e.g. 8 keyed
                        // entities with 5 found values insert 3.
                        int delta = map.size() - columnIds.size();
                        if (delta > 0) {
                            desService.batchInsert(desTnp, MetaObject.of(ToList.explicitCollect(map.keySet().stream().filter(column -> !columnIds.containsKey(column)).map(map::get), delta), classInfo, desFieldNames), -1, force);
                        }
                    }
                }
            }, null, -1, executor);
        });
    }

    /**
     * 见{@link OrmService#copyOrUpdateTo(OrmMapping, OrmService, Tnp, Class, List, Boolean, Limiter, OrmMapFilter, OrmFilter, String, int, Executor, String, Object...)}
     */
    public final <T> void copyOrUpdateTo(OrmMapping mapping, OrmService desService, Tnp desTnp, Class<T> desEntityClass,
                                         List<String> desFieldNames, Boolean desLogic, Limiter limiter, OrmMapFilter mapFilter, OrmFilter<? super T> filter,
                                         String desMatchFieldName, Tnp srcTnp, Class<?> srcEntityClass, int fetchSize, Executor executor,
                                         List<String> srcFieldNames, WhereSql srcWhereSql) {
        // Builds the source SELECT from entity, fields and WHERE clause and delegates to the
        // SQL-based overload; a null result does nothing.
        Sql sql = querySql(srcTnp, nonNullClassInfo(srcEntityClass), srcFieldNames, srcWhereSql);
        if (sql != null) {
            copyOrUpdateTo(mapping, desService, desTnp, desEntityClass, desFieldNames, desLogic, limiter, mapFilter, filter, desMatchFieldName, fetchSize, executor, sql.value(), sql.toArray());
        }
    }
}
