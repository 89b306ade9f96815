/*
 * Supplies the rules the ORM service uses to map entity fields to columns, fill audit fields,
 * assign ids, run work in transactions and read batch results. The field checks decide which
 * fields become columns, how they are named and which are id, logic-flag or version fields.
 * idProducer builds the id source once per table, and backId later uses it, or drops the id for
 * auto-increment keys. insertFill and updateFill edit a MetaObject before it is written. Every
 * transaction overload ends in the abstract apply(Supplier, TransactionDefinition), and the batch
 * helpers count any row result other than 1 as a failure.
 */
package shz.core.orm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import shz.core.AccessibleHelp;
import shz.core.Container;
import shz.core.FieldSetter;
import shz.core.NullHelp;
import shz.core.NumberHelp;
import shz.core.StringHelp;
import shz.core.ToList;
import shz.core.ToMap;
import shz.core.id.IdProducer;
import shz.core.orm.annotation.Column;
import shz.core.orm.annotation.Id;
import shz.core.orm.annotation.Logic;
import shz.core.orm.annotation.OrderBy;
import shz.core.orm.annotation.Version;
import shz.core.orm.enums.DataType;
import shz.core.orm.sql.builder.SqlBuilder;
import shz.core.orm.sql.handler.SqlHandler;
import shz.core.queue.a.IArrayQueue;
import shz.core.transaction.TransactionDefinition;
import shz.core.type.TypeHelp;

/**
 * 片段形式的orm方法
 */
abstract class OrmServiceHelper {

    /**
     * sql处理器, 默认MySQL
     */
    protected SqlHandler sqlHandler = new SqlHandler() {
    };

    public final SqlHandler getSqlHandler() {
        return sqlHandler;
    }

    /**
     * 设置sql处理器
     *
     * @param sqlHandler sql处理器
     */
    public final void setSqlHandler(SqlHandler sqlHandler) {
        this.sqlHandler = sqlHandler;
    }

    /**
     * 获取默认大小的构建器
     *
     * @return {@link SqlBuilder}
     */
    public final SqlBuilder builder() {
        // Each call returns a new builder bound to the handler held at call time.
        return new SqlBuilder(sqlHandler);
    }

    /**
     * 获取指定大小的构建器
     *
     * @param capacity 指定大小
     * @return {@link SqlBuilder}
     */
    public final SqlBuilder builder(int capacity) {
        return new SqlBuilder(sqlHandler, capacity);
    }

    /**
     * 字段是否存在
     * <p>static/final/标注{@link OrderBy}/标注{@link Column#exist()}为false,都不存在
     *
     * @param f 字段
     * @return true, 存在
     */
    protected boolean existField(Field f) {
        // Static and final fields are excluded before the annotations are read, so a Column with
        // exist true cannot bring them back.
        if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
            return false;
        }
        if (f.isAnnotationPresent(OrderBy.class)) {
            return false;
        }
        // A field with no Column annotation counts as a column by default.
        Column column = f.getAnnotation(Column.class);
        return column == null || column.exist();
    }

    /**
     * 获取字段名
     * <p>没有获取到{@link Id}/{@link Column#value()},则默认按照驼峰转下划线
     *
     * @param f 字段
     * @return 字段名
     */
    protected String columnName(Field f) {
        // An Id annotation takes precedence over Column, and a blank value in either falls back to
        // humpToUnderline on the Java field name.
        Id id = f.getAnnotation(Id.class);
        if (id != null) {
            return NullHelp.isBlank(id.value()) ? humpToUnderline(f.getName()) : id.value();
        }
        Column column = f.getAnnotation(Column.class);
        String columnName = column == null ? null : column.value();
        return NullHelp.isBlank(columnName) ? humpToUnderline(f.getName()) : columnName;
    }

    /**
     * 字段名驼峰转下划线
     * <p>可重写该方法, 自定义转变规则
     *
     * @param name 字段名
     * @return 字段名
     */
    protected String humpToUnderline(String name) {
        return StringHelp.humpToUnderlineLowerCase(name);
    }

    /**
     * 是否为id字段
     *
     * @param f 字段
     * @return true, id字段
     */
    protected boolean isIdField(Field f) {
        // A field named exactly "id" counts as the id even without an annotation, and the match is
        // case-sensitive.
        return f.isAnnotationPresent(Id.class) || "id".equals(f.getName());
    }

    /**
     * 是否db自增
     *
     * @param f 字段
     * @return 是, 则true
     */
    protected boolean auto(Field f) {
        Id id = f.getAnnotation(Id.class);
        // Only an Id annotation with auto set makes a field auto-increment, so a field that is an
        // id only by its name is never auto.
        return id != null && id.auto();
    }

    /**
     * id生成器
     *
     * @param f id字段
     * @return 生成器
     */
    protected IdProducer<Long, ?> idProducer(Tnp tnp, Field f) {
        // A null producer means the database assigns the id, and backId relies on this to strip
        // the id from the insert.
        if (auto(f)) {
            return null;
        }

        Id id = f.getAnnotation(Id.class);
        // A missing Id annotation, or a generate left at the base supplier class, selects the
        // default supplier.
        Class<? extends OrmIdProducerSupplier> generate = id == null ? OrmIdProducerSupplier.class : id.generate();

        // The lambda is lazy: it selects the column's max value as a Double and turns it into a
        // Long only when a producer calls get(). It also casts this to OrmService, so the concrete
        // subclass must be one.
        Supplier<Long> maxId = () -> NumberHelp.getLong(((OrmService) this).selectOne(Double.class, true, builder().max(tnp, columnName(f)).build()));
        if (generate == OrmIdProducerSupplier.class) {
            return defaultIdProducerSupplier().apply(new OrmIdProducerSupplier.Param(tnp, maxId));
        }

        // The supplier instance comes from Container and is created by reflection when Container
        // has none; a null result makes the next line throw with the class name.
        OrmIdProducerSupplier<?> supplier = Container.get(generate, () -> AccessibleHelp.newInstance(generate));
        NullHelp.requireNonNull(supplier, "id生成提供类:%s无法实例化", generate.getName());

        return supplier.apply(new OrmIdProducerSupplier.Param(tnp, maxId));
    }

    /**
     * 默认id生成器提供
     *
     * @return 默认id生成器提供
     */
    protected OrmIdProducerSupplier<?> defaultIdProducerSupplier() {
        return OrmSFIdProducerSupplier.DEFAULT;
    }

    /**
     * 是否标识字段
     *
     * @param f 字段
     * @return true, 标识字段
     */
    protected boolean isLogicField(Field f) {
        return f.isAnnotationPresent(Logic.class);
    }

    /**
     * 标识值
     *
     * @param f 字段
     * @return 标识值
     */
    protected Object logicVal(Field f) {
        Logic logic = f.getAnnotation(Logic.class);
        String val = logic == null ? null : logic.value();
        // The annotation text is cast to the field's type. A blank value gives null, meaning no
        // logic value. A non-blank value that cannot be cast makes requireNonNull throw.
        return !NullHelp.isBlank(val) ? Objects.requireNonNull(FieldSetter.cast(val, f.getType())) : null;
    }

    /**
     * 删除标识值
     *
     * @param f 字段
     * @return 删除标识值
     */
    protected Object logicDelVal(Field f) {
        Logic logic = f.getAnnotation(Logic.class);
        String val = logic == null ? null : logic.delValue();
        // Converts the delete marker the same way as logicVal, from delValue instead of value.
        return !NullHelp.isBlank(val) ? Objects.requireNonNull(FieldSetter.cast(val, f.getType())) : null;
    }

    /**
     * 是否版本字段
     *
     * @param f 字段
     * @return true, 版本字段
     */
    protected boolean isVersionField(Field f) {
        return f.isAnnotationPresent(Version.class);
    }

    /**
     * 插入填充
     * <p>可重写, 自定义填充规则
     *
     * @param mo 元对象
     */
    protected void insertFill(MetaObject mo) {
        // An existing createBy is kept. currentUser is asked only when the field is empty, and a
        // null user leaves it unset.
        Object val = mo.getFieldValByName("createBy");
        if (val == null) {
            Long currentUser = currentUser();
            if (currentUser != null) {
                mo.setFieldValByName("createBy", currentUser);
            }
        }
        val = mo.getFieldValByName("createTime");
        if (val == null) {
            mo.setFieldValByName("createTime", LocalDateTime.now());
        }
        // The update-side, delete-flag and version fields are removed from the meta object, so an
        // insert does not carry them.
        mo.removeFieldByName("updateBy");
        mo.removeFieldByName("updateTime");
        mo.removeFieldByName("delFlag");
        mo.removeFieldByName("version");
    }

    /**
     * 当前用户
     * <p>用于审计信息
     * <p>可重写, 自定义当前用户
     *
     * @return 当前用户
     */
    protected Long currentUser() {
        // The default 0L means createBy and updateBy are always filled with 0 unless a subclass
        // overrides this; returning null skips that filling.
        return 0L;
    }

    /**
     * 更新填充
     *
     * @param mo 元对象
     */
    protected void updateFill(MetaObject mo) {
        Object val = mo.getFieldValByName("updateBy");
        if (val == null) {
            Long currentUser = currentUser();
            if (currentUser != null) {
                mo.setFieldValByName("updateBy", currentUser);
            }
        }
        val = mo.getFieldValByName("updateTime");
        if (val == null) {
            mo.setFieldValByName("updateTime", LocalDateTime.now());
        }
        // Unlike insertFill, this keeps version and removes only the creation fields and delFlag.
        mo.removeFieldByName("createBy");
        mo.removeFieldByName("createTime");
        mo.removeFieldByName("delFlag");
    }

    /**
     * 返回生成的id
     *
     * @param mo 元对象
     */
    protected void backId(MetaObject mo) {
        // For auto-increment keys the id is removed from cp so the database assigns it. Otherwise,
        // with a producer, a new id is made only when none is given, and it is written both to cp
        // and to the object through setId. Without a producer nothing changes.
        if (mo.classInfo.auto) {
            mo.cp.remove(mo.classInfo.idName);
        } else if (mo.classInfo.idProducer != null) {
            Object id = mo.cp.get(mo.classInfo.idName);
            if (id == null) {
                id = mo.classInfo.idProducer.next();
                mo.cp.put(mo.classInfo.idName, id);
                mo.setId(id);
            }
        }
    }

    /**
     * 获取数据类型
     *
     * @param t 类型
     * @return 数据类型
     */
    protected DataType dataType(Type t) {
        // The order matters: a null class or a Map gives MAP, then Collection, array and common
        // types are checked before any fields are scanned.
        Class<?> cls = TypeHelp.toClass(t);
        if (cls == null || Map.class.isAssignableFrom(cls)) {
            return DataType.MAP;
        }
        if (Collection.class.isAssignableFrom(cls)) {
            return DataType.LIST;
        }
        if (cls.isArray()) {
            return DataType.ARRAY;
        }
        if (TypeHelp.likeCommon(cls)) {
            return DataType.COMMON;
        }

        boolean nested = false;
        for (Field f : AccessibleHelp.fields(cls)) {
            Column column = f.getAnnotation(Column.class);
            // Fields marked ignoreNested play no part in the classification.
            if (column != null && column.ignoreNested()) {
                continue;
            }

            Class<?> fCls = TypeHelp.fieldClass(f, t);
            // A single map, collection or array field returns MERGE at once. Otherwise any
            // non-common field gives NESTED. For example, {String name; Address addr} is NESTED,
            // and adding List tags makes it MERGE.
            if (Map.class.isAssignableFrom(fCls) || Collection.class.isAssignableFrom(fCls) || fCls.isArray()) {
                return DataType.MERGE;
            }

            // Once nested turns true it is never reset, but the loop goes on to look for a MERGE
            // field.
            if (!nested) {
                nested = !TypeHelp.likeCommon(fCls);
            }
        }

        return nested ? DataType.NESTED : DataType.DEFAULT;
    }

    /**
     * 批量操作大小
     *
     * @param size 外部指定
     * @return 大小
     */
    protected int batchSize(int size) {
        // 0 gives the default 2000, negatives and values over 6000 are capped to 6000, and 500
        // stays 500.
        return size == 0 ? 2000 : size < 0 || size > 6000 ? 6000 : size;
    }

    /**
     * 在事务下执行操作
     *
     * @param supplier java.util.function.Supplier
     * @param td       td {@link TransactionDefinition}
     * @param <T>      执行结果参数类型
     * @return 执行结果
     */
    public abstract <T> T apply(Supplier<? extends T> supplier, TransactionDefinition td);

    /**
     * 在默认事务下执行操作
     *
     * @param supplier java.util.function.Supplier
     * @param <T>      执行结果参数类型
     * @return 执行结果
     */
    public final <T> T apply(Supplier<? extends T> supplier) {
        return apply(supplier, TransactionDefinition.withDefaults());
    }

    /**
     * 在事务下执行操作
     *
     * @param runnable java.lang.Runnable
     * @param td       td {@link TransactionDefinition}
     */
    public final void accept(Runnable runnable, TransactionDefinition td) {
        // The runnable is wrapped in a supplier that returns null, so the one abstract apply
        // handles both forms.
        apply(() -> {
            runnable.run();
            return null;
        }, td);
    }

    /**
     * 在默认事务下执行操作
     *
     * @param runnable java.lang.Runnable
     */
    public final void accept(Runnable runnable) {
        accept(runnable, TransactionDefinition.withDefaults());
    }

    /**
     * 判断操作结果是否失败
     *
     * @param row 操作结果
     * @return 是否失败
     */
    public static boolean fail(int row) {
        // Only exactly one affected row counts as success, so both 0 and 2 are failures.
        return row != 1;
    }

    /**
     * 判断批量操作结果是否失败
     *
     * @param rows 操作结果
     * @return 是否失败
     */
    public static boolean batchFail(int[] rows) {
        // An empty array reports no failure.
        return Arrays.stream(rows).anyMatch(row -> row != 1);
    }

    /**
     * 批量操作获取失败下标集合
     *
     * @param rows 操作结果集合
     * @return 下标集合
     */
    public static int[] batchFailIdx(int[] rows) {
        // Indexes are collected in ascending order, and groupBatchResult's single pass depends on
        // that.
        IArrayQueue queue = IArrayQueue.of();
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != 1) {
                queue.offer(i);
            }
        }
        return queue.toArray();
    }

    /**
     * 解析批量操作结果
     *
     * @param entities 实体集合
     * @param mapper   映射器
     * @param rows     操作结果集合
     * @param <T>      实体参数类型
     * @param <R>      新实体参数类型
     * @return &lt;是否成功, 实体集合&gt;
     */
    public static <T, R> Map<Boolean, List<R>> groupBatchResult(List<T> entities, int[] rows, Function<? super T, ? extends R> mapper) {
        // rows must line up index by index with entities.
        int[] failIdx = batchFailIdx(rows);

        int size = entities.size();
        // With no failures the map has only the TRUE key, so get(Boolean.FALSE) returns null.
        if (failIdx.length == 0) {
            return ToMap.get(1).put(Boolean.TRUE, ToList.explicitCollect(entities.stream().map(mapper), size)).build();
        }

        // Once there is a failure both keys are present, even if the success list ends up empty.
        Map<Boolean, List<R>> result = ToMap.get(2).build();

        List<R> successList = new ArrayList<>(size - failIdx.length), failList = new ArrayList<>(failIdx.length);
        result.put(Boolean.TRUE, successList);
        result.put(Boolean.FALSE, failList);

        // A two-pointer walk: j follows the sorted failIdx. For rows [1,0,1,2], failIdx is [1,3],
        // which gives success [e0,e2] and fail [e1,e3]. mapper runs once per entity, in the
        // original order.
        for (int i = 0, j = 0; i < size; i++) {
            if (j >= failIdx.length) {
                successList.add(mapper.apply(entities.get(i)));
            } else if (i == failIdx[j]) {
                failList.add(mapper.apply(entities.get(i)));
                j++;
            } else {
                successList.add(mapper.apply(entities.get(i)));
            }
        }
        return result;
    }
}
