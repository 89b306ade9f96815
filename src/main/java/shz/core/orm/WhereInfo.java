/*
 * Builds parameterized WHERE fragments (WhereSql) for the entity described by a ClassInfo. Its
 * inputs can be a single field, parallel lists of names, values and conditions, an object whose
 * fields carry @Where, method parameters, or a set of unique fields. Each entry point maps
 * property names to columns with classInfo.toColumnName and throws OrmClassNoFieldException for
 * unknown names. Each condition is then appended by the private where(column, ...) step to a
 * builder that already holds WHERE 1=1, and its placeholder values are collected in append order.
 * The shared tail whereSql may add the logical-delete condition, then runs an optional order-by
 * callback and packs SQL and values together.
 */
package shz.core.orm;

import java.lang.reflect.Field;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import shz.core.AccessibleHelp;
import shz.core.NullHelp;
import shz.core.PRException;
import shz.core.ToMap;
import shz.core.ToSet;
import shz.core.model.PageInfo;
import shz.core.model.Range;
import shz.core.orm.annotation.Where;
import shz.core.orm.enums.Condition;
import shz.core.orm.enums.ValueStrategy;
import shz.core.orm.exception.OrmClassNoFieldException;
import shz.core.orm.exception.OrmClassNoFieldWhereException;
import shz.core.orm.param.OrmParam;
import shz.core.orm.sql.ValueType;
import shz.core.orm.sql.WhereSql;
import shz.core.orm.sql.builder.SqlBuilder;
import shz.core.structure.limiter.Limiter;
import shz.core.type.TypeHelp;

/**
 * WhereSql相关信息
 *
 */
final class WhereInfo {
    private static final class WhereFieldInfo {
        final Field field;
        /**
         * 列名
         */
        final String column;
        /**
         * 字段name
         */
        final String fieldName;
        /**
         * 条件
         */
        final Condition condition;
        /**
         * 值生效策略
         */
        final ValueStrategy strategy;

        WhereFieldInfo(Field field, String column, String fieldName, Condition condition, ValueStrategy strategy) {
            this.field = field;
            this.column = column;
            this.fieldName = fieldName;
            this.condition = condition;
            this.strategy = strategy;
        }

    }

    /**
     * A column already resolved together with its actual value, condition and strategy, ready to
     * be passed to where(column, ...).
     */
    private static final class WhereValueInfo {
        /**
         * 列名
         */
        final String column;
        /**
         * where值
         */
        Object val;
        /**
         * 条件
         */
        final Condition condition;
        /**
         * 值生效策略
         */
        final ValueStrategy strategy;

        WhereValueInfo(String column, Object val, Condition condition, ValueStrategy strategy) {
            this.column = column;
            this.val = val;
            this.condition = condition;
            this.strategy = strategy;
        }
    }

    private static Map<String, WhereFieldInfo> whereFields(final ClassInfo classInfo, Class<?> cls) {
        Map<String, WhereFieldInfo> map = ToMap.get().build();
        AccessibleHelp.fields(cls, f -> {
            Where where = f.getAnnotation(Where.class);
            if (where == null) {
                return false;
            }
            String fieldName = NullHelp.isBlank(where.value()) ? f.getName() : where.value();
            String columnName = classInfo.toColumnName(fieldName);
            if (columnName == null) {
                throw new OrmClassNoFieldException(classInfo.cls, fieldName);
            }
            map.put(columnName, new WhereFieldInfo(f, columnName, fieldName, where.condition(), where.strategy()));
            return false;
        });
        return map;
    }


    /**
     * 生成{@link WhereSql}
     *
     * @param classInfo      类信息
     * @param fieldName      name
     * @param fieldValue     对应值
     * @param condition      生成条件
     * @param builderSupplier {@link SqlBuilder}构造函数
     * @param logic          默认逻辑删除数据,true=是,false=否,null=默认
     */
    static WhereSql where(ClassInfo classInfo, String fieldName, Object fieldValue, Condition condition,
                          Supplier<SqlBuilder> builderSupplier, Boolean logic) {
        // The name is an entity property, not a column; it is converted here and rejected when the
        // entity has no such property.
        String column = classInfo.toColumnName(fieldName);
        if (column == null) {
            throw new OrmClassNoFieldException(classInfo.cls, fieldName);
        }
        // Starting with 1=1 lets every condition begin with and() the same way, and keeps the
        // WHERE well formed when no condition is added.
        final SqlBuilder builder = builderSupplier.get()
                .where().append("1=1");
        List<Object> values = new LinkedList<>();
        // True means an empty BETWEEN range or IN/NOT_IN set under the DEFAULT strategy; the whole
        // clause is then discarded and EMPTY returned.
        if (where(column, fieldValue, condition, ValueStrategy.DEFAULT, builder, values)) {
            return WhereSql.EMPTY;
        }
        return whereSql(classInfo, builder, values, logic, null);
    }

    /**
     * Runs in two phases: the strategy switch decides whether to skip the condition or normalize
     * the value, and the condition switch appends it. It returns true only for an empty range or
     * set under DEFAULT. A skipped condition returns false with nothing appended, e.g. NOT_NULL
     * with a null value drops that condition silently.
     */
    private static boolean where(String column, Object val, final Condition condition,
                                 ValueStrategy strategy, SqlBuilder builder, List<Object> values) {
        switch (strategy) {
            case DEFAULT: {
                // Under DEFAULT, EQ with null becomes IS NULL and returns before the second
                // switch, so no placeholder value is added.
                if (condition == Condition.EQ) {
                    if (val == null) {
                        builder.and().wrap(column).isNull();
                        return false;
                    }
                } else if (condition == Condition.BETWEEN) {
                    // Under DEFAULT a missing or empty range makes the caller return EMPTY. Under
                    // the other strategies the check at the BETWEEN case only skips the condition.
                    final Range<?> range = Range.asRange(val);
                    if (range == null || range.isEmpty()) {
                        return true;
                    }
                    val = range;
                } else if (condition == Condition.IN || condition == Condition.NOT_IN) {
                    // The value is replaced by the normalized set, so the second switch sees a Set
                    // even if a collection or array was passed.
                    final Set<?> set = ToSet.asSet(val);
                    if (set.isEmpty()) {
                        return true;
                    }
                    val = set;
                }
            }
            break;
            case NOT_NULL: {
                if (val == null) {
                    return false;
                }
            }
            break;
            case NOT_EMPTY: {
                if (NullHelp.isEmpty(val)) {
                    return false;
                }
            }
            break;
            case NOT_BLANK: {
                if (NullHelp.isBlank(val)) {
                    return false;
                }
            }
            break;
            default: {
                throw PRException.impossible();
            }
        }
        // IS_NULL and IS_NOT_NULL append no value. Every other case adds exactly the values for
        // the placeholders it appends, keeping values aligned with the SQL.
        switch (condition) {
            case IS_NULL: {
                builder.and().wrap(column).isNull();
            }
            break;
            case IS_NOT_NULL: {
                builder.and().wrap(column).isNotNull();
            }
            break;
            case EQ: {
                builder.and().wrap(column).eq();
                values.add(val);
            }
            break;
            case NEQ: {
                builder.and().wrap(column).neq();
                values.add(val);
            }
            break;
            case GT: {
                builder.and().wrap(column).gt();
                values.add(val);
            }
            break;
            case GE: {
                builder.and().wrap(column).ge();
                values.add(val);
            }
            break;
            case LT: {
                builder.and().wrap(column).lt();
                values.add(val);
            }
            break;
            case LE: {
                builder.and().wrap(column).le();
                values.add(val);
            }
            break;
            case BETWEEN: {
                // Reached with a non-DEFAULT strategy without the earlier emptiness check; an
                // empty range here just appends nothing and still returns false.
                Range<?> range = Range.asRange(val);
                if (range != null && !range.isEmpty()) {
                    builder.and().wrap(column).between(range, ValueType.PLACEHOLDER);
                    // Blank bounds are not added to values, so a range with only a minimum
                    // contributes one value.
                    if (NullHelp.nonBlank(range.getMin())) {
                        values.add(range.getMin());
                    }
                    if (NullHelp.nonBlank(range.getMax())) {
                        values.add(range.getMax());
                    }
                }
            }
            break;
            case IN: {
                // Being a Set, duplicates collapse: [1, 1, 2] gives two placeholders and values 1,
                // 2, in the set's iteration order.
                final Set<?> inSet = ToSet.asSet(val);
                if (!inSet.isEmpty()) {
                    builder.and().wrap(column).in(inSet.size());
                    values.addAll(inSet);
                }
            }
            break;
            case NOT_IN: {
                final Set<?> notInSet = ToSet.asSet(val);
                if (!notInSet.isEmpty()) {
                    builder.and().wrap(column).notIn(notInSet.size());
                    values.addAll(notInSet);
                }
            }
            break;
            case LIKE: {
                builder.and().wrap(column).like();
                values.add(val);
            }
            break;
            case LIKE_LEFT: {
                builder.and().wrap(column).likeLeft();
                values.add(val);
            }
            break;
            case LIKE_RIGHT: {
                builder.and().wrap(column).likeRight();
                values.add(val);
            }
            break;
            case REGEXP: {
                builder.and().wrap(column).regexp();
                values.add(val);
            }
            break;
            case NOT_LIKE: {
                builder.and().wrap(column).notLike();
                values.add(val);
            }
            break;
            case NOT_LIKE_LEFT: {
                builder.and().wrap(column).notLikeLeft();
                values.add(val);
            }
            break;
            case NOT_LIKE_RIGHT: {
                builder.and().wrap(column).notLikeRight();
                values.add(val);
            }
            break;
            case NOT_REGEXP: {
                builder.and().wrap(column).notRegexp();
                values.add(val);
            }
            break;
            default: {
                throw PRException.impossible();
            }
        }
        return false;
    }

    /**
     * where多条件生成条件
     *
     * @param classInfo        类信息
     * @param fieldNames       where字段(not null)
     * @param fieldValues      where字段对应值(not null)
     * @param conditions       where字段对应条件(not null)
     * @param builderSupplier  {@link SqlBuilder}构造函数
     * @param logicDeletedData 默认逻辑删除数据,true=是,false=否,null=默认
     */
    static WhereSql where(ClassInfo classInfo, List<String> fieldNames, List<Object> fieldValues,
                          List<Condition> conditions, Supplier<SqlBuilder> builderSupplier, Boolean logicDeletedData) {
        // The check requires at least one name and value and condition lists of the same length as
        // the names.
        final int size = NullHelp.size(fieldNames);
        NullHelp.requireNon(size == 0 || NullHelp.size(fieldValues) != size || NullHelp.size(conditions) != size);
        // The method reference adapts the list so this overload and the same-condition overload
        // share one loop.
        return where(classInfo, fieldNames, fieldValues, conditions::get, builderSupplier, logicDeletedData);
    }

    /**
     * Every pair uses the DEFAULT strategy, so one empty BETWEEN range or IN/NOT_IN set aborts the
     * whole result with EMPTY, even after earlier conditions were appended.
     */
    private static WhereSql where(ClassInfo classInfo, List<String> fieldNames, List<Object> fieldValues,
                                  IntFunction<Condition> conditionFunc, Supplier<SqlBuilder> builderSupplier,
                                  Boolean logicDeletedData) {
        final int size = NullHelp.size(fieldNames);
        final SqlBuilder builder = builderSupplier.get()
                .where().append("1=1");
        List<Object> values = new LinkedList<>();
        for (int i = 0; i < size; i++) {
            String column = classInfo.toColumnName(fieldNames.get(i));
            if (column == null) {
                throw new OrmClassNoFieldException(classInfo.cls, fieldNames.get(i));
            }
            if (where(column, fieldValues.get(i), conditionFunc.apply(i), ValueStrategy.DEFAULT, builder, values)) {
                return WhereSql.EMPTY;
            }
        }
        return whereSql(classInfo, builder, values, logicDeletedData, null);
    }

    /**
     * where多条件生成条件(条件相同)
     *
     * @param classInfo        类信息
     * @param fieldNames       where字段(not null)
     * @param fieldValues      where字段对应值(not null)
     * @param condition        where字段对应条件(not null)
     * @param builderSupplier  {@link SqlBuilder}构造函数
     * @param logicDeletedData 默认逻辑删除数据,true=是,false=否,null=默认
     */
    static WhereSql where(ClassInfo classInfo, List<String> fieldNames, List<Object> fieldValues, Condition condition,
                          Supplier<SqlBuilder> builderSupplier, Boolean logicDeletedData) {
        final int size = NullHelp.size(fieldNames);
        NullHelp.requireNon(size == 0 || NullHelp.size(fieldValues) != size);
        // The lambda returns the same condition for every index.
        return where(classInfo, fieldNames, fieldValues, i -> condition, builderSupplier, logicDeletedData);
    }


    /**
     * where多条件生成条件
     *
     * @param classInfo        类信息
     * @param fieldNames       where字段(not null)
     * @param obj              where字段对应值对象(not null)
     * @param conditions       where字段对应条件(not null)
     * @param builderSupplier  {@link SqlBuilder}构造函数
     * @param logicDeletedData 默认逻辑删除数据,true=是,false=否,null=默认
     * @param orderBy          是否根据对象排序
     */
    static WhereSql where(ClassInfo classInfo, Object obj, List<Condition> conditions,
                          Supplier<SqlBuilder> builderSupplier, Boolean logicDeletedData, boolean orderBy,
                          String... fieldNames) {
        Objects.requireNonNull(obj);
        final int len = NullHelp.length(fieldNames);
        // Requires at least one field name and exactly one condition per name.
        NullHelp.requireNon(len == 0 || NullHelp.size(conditions) != len);
        return where(classInfo, obj, conditions::get, builderSupplier, logicDeletedData, orderBy, fieldNames);

    }

    private static WhereSql where(ClassInfo classInfo, final Object obj, IntFunction<Condition> conditionFunc,
                                  Supplier<SqlBuilder> builderSupplier, Boolean logicDeletedData, boolean orderBy,
                                  String... fieldNames) {
        // Maps and classes that TypeHelp does not treat as models are rejected, since values are
        // read from annotated fields.
        NullHelp.requireNon(obj instanceof Map);
        Class<?> cls;
        NullHelp.requireNon(!TypeHelp.likeModel(cls = obj.getClass()));
        Map<String, WhereFieldInfo> whereFields = whereFields(classInfo, cls);
        // An object without any @Where field cannot serve a list of named conditions, so it is
        // rejected instead of producing EMPTY.
        NullHelp.requireNonEmpty(whereFields);
        final int len = NullHelp.length(fieldNames);
        List<WhereValueInfo> infoList = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            String columnName = classInfo.toColumnName(fieldNames[i]);
            if (columnName == null) {
                throw new OrmClassNoFieldException(classInfo.cls, fieldNames[i]);
            }
            WhereFieldInfo info = whereFields.get(columnName);
            if (info == null) {
                // The property exists on the entity, but obj's class has no @Where field that maps
                // to its column.
                throw new OrmClassNoFieldWhereException(cls, fieldNames[i]);
            }
            infoList.add(new WhereValueInfo(columnName, AccessibleHelp.getField(info.field, obj),
                    conditionFunc.apply(i), info.strategy));
        }
        // Ordering is passed as a callback so whereSql can apply it after all conditions,
        // including the logic-delete one.
        return where(classInfo, infoList, builderSupplier, logicDeletedData,
                orderBy ? (builder -> OrderByInfo.orderBy(classInfo, obj, builder)) : null);
    }

    /**
     * Shared loop for the object, parameter and unique-field paths; each info keeps its own
     * strategy, and the first empty DEFAULT range or set returns EMPTY.
     */
    private static WhereSql where(ClassInfo classInfo, List<WhereValueInfo> infoList,
                                  Supplier<SqlBuilder> builderSupplier, Boolean logicDeletedData,
                                  Consumer<SqlBuilder> orderBys) {
        final SqlBuilder builder = builderSupplier.get().where().append("1=1");
        List<Object> values = new LinkedList<>();
        for (WhereValueInfo info : infoList) {
            if (where(info.column, info.val, info.condition, info.strategy, builder, values)) {
                return WhereSql.EMPTY;
            }
        }
        return whereSql(classInfo, builder, values, logicDeletedData, orderBys);
    }

    /**
     * Adds the logic condition only when the entity has a logic field and the flag is null or
     * true; false turns it off, so logically deleted rows are not filtered out. The logic value is
     * appended after the others, matching where its placeholder sits in the SQL.
     */
    private static WhereSql whereSql(ClassInfo classInfo, SqlBuilder builder, List<Object> values, Boolean logicDeletedData,
                                     Consumer<SqlBuilder> orderBys) {
        if (classInfo.logicField != null && (logicDeletedData == null || logicDeletedData)) {
            builder.and().wrap(classInfo.logicName).eq();
            values.add(classInfo.logicVal);
        }
        // Runs last so any ordering follows every condition in the built SQL.
        if (orderBys != null) {
            orderBys.accept(builder);
        }
        return WhereSql.of(builder.build(), values);
    }

    /**
     * where多条件生成条件(条件相同)
     *
     * @param classInfo        类信息
     * @param fieldNames       where字段(not null)
     * @param obj              fieldNames对应值
     * @param condition        条件
     * @param builderSupplier  {@link SqlBuilder}构造函数
     * @param logicDeletedData 默认逻辑删除数据,true=是,false=否,null=默认
     * @param orderBy          是否根据对象排序
     */
    static WhereSql where(ClassInfo classInfo, Object obj, Condition condition, Supplier<SqlBuilder> builderSupplier,
                          Boolean logicDeletedData, boolean orderBy, String... fieldNames) {
        Objects.requireNonNull(obj);
        // At least one field name is required; unlike the list overload there is no count to
        // match.
        NullHelp.requireNonEmpty(fieldNames);
        return where(classInfo, obj, i -> condition, builderSupplier, logicDeletedData, orderBy, fieldNames);

    }

    /**
     * 根据对象生成条件
     *
     * @param classInfo        类信息
     * @param obj              条件
     * @param builderSupplier  {@link SqlBuilder}构造函数
     * @param logicDeletedData 默认逻辑删除数据,true=是,false=否,null=默认
     * @param orderBy          是否排序
     * @return obj为null时返回null
     */
    static WhereSql where(ClassInfo classInfo, Object obj, Supplier<SqlBuilder> builderSupplier,
                          Boolean logicDeletedData, boolean orderBy) {
        // Null yields null, which callers can tell apart from EMPTY, the result for an object with
        // no @Where fields.
        if (obj == null) {
            return null;
        }
        NullHelp.requireNon(obj instanceof Map);
        Class<?> cls;
        NullHelp.requireNon(!TypeHelp.likeModel(cls = obj.getClass()));
        Map<String, WhereFieldInfo> whereFields = whereFields(classInfo, cls);
        if (whereFields.isEmpty()) {
            return WhereSql.EMPTY;
        }
        List<WhereValueInfo> infoList = new ArrayList<>(whereFields.size());
        // The iteration order of the whereFields map decides the order of conditions and values;
        // each field's own condition and strategy apply.
        whereFields.forEach((k, v) -> infoList.add(new WhereValueInfo(k, AccessibleHelp.getField(v.field, obj),
                v.condition, v.strategy)));
        return where(classInfo, infoList, builderSupplier, logicDeletedData,
                orderBy ? (builder -> OrderByInfo.orderBy(classInfo, obj, builder)) : null);

    }

    /**
     * 根据方法参数生成条件
     *
     * @param classInfo    类信息
     * @param parameters   方法参数
     * @param args         参数值
     * @param builderSupplier {@link SqlBuilder}构造函数
     * @return 无参数时返回null
     */
    static WhereSql where(ClassInfo classInfo, Parameter[] parameters, final Object[] args,
                          Supplier<SqlBuilder> builderSupplier) {
        // No parameters yields null rather than EMPTY.
        if (parameters.length == 0) {
            return null;
        }
        List<WhereValueInfo> infoList = new LinkedList<>();
        for (int i = 0; i < parameters.length; i++) {
            final Class<?> pt = parameters[i].getType();
            // Parameters of these types (and their subtypes) never produce conditions.
            if (Map.class.isAssignableFrom(pt) || PageInfo.class.isAssignableFrom(pt) || Limiter.class.isAssignableFrom(pt) ||
                    OrmParam.class.isAssignableFrom(pt)) {
                //跳过分页等非条件参数
                continue;
            }
            // A simple, collection, range or array parameter needs @Where with a property name;
            // one without the annotation is ignored. Unlike fields, the name is not defaulted from
            // the parameter, so a blank value goes to toColumnName as it is.
            if (Collection.class.isAssignableFrom(pt) || Range.class.isAssignableFrom(pt) || pt.isArray() || TypeHelp.likeCommon(pt)) {
                Where where = parameters[i].getAnnotation(Where.class);
                if (where != null) {
                    String columnName = classInfo.toColumnName(where.value());
                    if (columnName == null) {
                        throw new OrmClassNoFieldException(classInfo.cls, where.value());
                    }
                    infoList.add(new WhereValueInfo(columnName, args[i], where.condition(), where.strategy()));
                }
                continue;
            }
            // Any other parameter is treated as a model: each of its @Where fields becomes a
            // condition, with the value read from args[i].
            Map<String, WhereFieldInfo> whereFields = whereFields(classInfo, pt);
            for (Map.Entry<String, WhereFieldInfo> entry : whereFields.entrySet()) {
                WhereFieldInfo v = entry.getValue();
                infoList.add(new WhereValueInfo(entry.getKey(), AccessibleHelp.getField(v.field, args[i]),
                        v.condition, v.strategy));
            }
        }
        // A null flag applies the default logic-delete filter, and ordering is derived from the
        // same parameters and arguments.
        return where(classInfo, infoList, builderSupplier, null,
                builder -> OrderByInfo.orderBy(classInfo, parameters, args, builder));
    }

    /**
     * 获取唯一条件添加{@link WhereSql}
     *
     * @param classInfo   类信息
     * @param entity      数据
     * @param builderSupplier {@link SqlBuilder}构造函数
     * @param fieldNames  待判定字段
     */
    static WhereSql uniqueWhere(final ClassInfo classInfo, Object entity, Supplier<SqlBuilder> builderSupplier,
                                String... fieldNames) {
        // Builds an equality per named property, e.g. to look for an existing row with the same
        // values; at least one name is required.
        int len = NullHelp.length(fieldNames);
        NullHelp.requireNon(len == 0, "未指定唯一字段");
        List<WhereValueInfo> infoList = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            String columnName = classInfo.toColumnName(fieldNames[i]);
            if (columnName == null) {
                throw new OrmClassNoFieldException(classInfo.cls, fieldNames[i]);
            }
            // The value is read through classInfo by property name, not through @Where fields.
            Object val = classInfo.getByName(fieldNames[i], entity);
            // A single blank value makes the whole result EMPTY.
            if (NullHelp.isBlank(val)) {
                //属性为空
                return WhereSql.EMPTY;
            }
            // Blank values have already returned above, so the NOT_BLANK strategy never skips a
            // condition here.
            infoList.add(new WhereValueInfo(columnName, val, Condition.EQ, ValueStrategy.NOT_BLANK));
        }
        // A null flag applies the default logic-delete filter, and no ordering is added.
        return where(classInfo, infoList, builderSupplier, null, null);
    }

}
