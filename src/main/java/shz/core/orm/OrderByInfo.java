/*
 * Appends an ORDER BY clause to a SqlBuilder from one of three sort descriptions: a map from field
 * names to direction flags, an object whose OrderBy-annotated fields carry the flags, or
 * OrderBy-annotated method parameters. Each entry is resolved to a column through ClassInfo, and
 * an unknown name throws OrmClassNoFieldException. A ZReference shared across one call makes the
 * first emitted entry write ORDER BY and each later entry a comma. A true flag gives DESC, any
 * other value ASC, and a null value is skipped.
 */
package shz.core.orm;

import java.lang.reflect.Field;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import shz.core.AccessibleHelp;
import shz.core.Help;
import shz.core.NullHelp;
import shz.core.ToString;
import shz.core.model.PageInfo;
import shz.core.model.Range;
import shz.core.orm.annotation.OrderBy;
import shz.core.orm.exception.OrmClassNoFieldException;
import shz.core.orm.param.OrmParam;
import shz.core.orm.sql.builder.SqlBuilder;
import shz.core.reference.ZReference;
import shz.core.structure.limiter.Limiter;
import shz.core.type.TypeHelp;

final class OrderByInfo {

    /**
     * One OrderBy-annotated field resolved to its entity column, with sort giving its position in
     * the clause.
     */
    private final static class OrderByFieldInfo {

        final Field field;
        final String columnName;
        final String fieldName;
        final int sort;

        OrderByFieldInfo(Field field, String columnName, String fieldName, int sort) {
            this.field = field;
            this.columnName = columnName;
            this.fieldName = fieldName;
            this.sort = sort;
        }

    }

    static void orderBy(final ClassInfo classInfo, final Object obj, final SqlBuilder builder) {
        if (NullHelp.isBlank(obj)) return;

        if (obj instanceof Map<?, ?>) {
            final Map<?, ?> map = (Map<?, ?>) obj;
            final ZReference mark = new ZReference(true);
            // Map keys are entity field names; the map's own iteration order decides the column
            // order.
            map.forEach((k, v) -> orderBy(classInfo, null, k, v, builder, mark));
            return;
        }

        final Class<?> cls;
        // Only model-like classes are inspected; any other object is ignored without error.
        if (!TypeHelp.likeModel(cls = obj.getClass())) return;
        // 没有标注@OrderBy的字段不进行排序
        final List<OrderByFieldInfo> orderByFields = orderByFields(classInfo, cls);
        if (orderByFields.isEmpty()) return;

        final ZReference mark = new ZReference(true);
        orderByFields.forEach(info -> orderBy(classInfo, info.columnName, null, AccessibleHelp.getField(info.field, obj), builder, mark));
    }

    private static void orderBy(final ClassInfo classInfo, final String column, final Object fieldName, final Object fieldValue, final SqlBuilder builder, final ZReference mark) {
        // A null value means "do not sort by this" and leaves mark unchanged, so {a:null, b:true}
        // still starts the clause at b, sorted descending.
        if (fieldValue == null) return;

        // Annotated fields arrive with their column already resolved; map keys and simple
        // parameters arrive as names that are resolved here.
        final String columnName = column == null ? classInfo.toColumnName(ToString.normal(fieldName)) : column;
        if (columnName == null) throw new OrmClassNoFieldException(classInfo.cls, ToString.normal(fieldName));

        if (mark.get()) {
            mark.set(false);
            builder.orderBy();
        } else builder.comma();

        builder.wrap(columnName).space();

        // Only what Help.isTrue accepts gives DESC; false and any other value give ASC.
        if (Help.isTrue(fieldValue)) builder.desc();
        else builder.asc();
    }

    private static List<OrderByFieldInfo> orderByFields(final ClassInfo classInfo, final Class<?> cls) {
        final List<OrderByFieldInfo> list = new ArrayList<>();
        // The filter always returns false and is used only to visit fields; the list is filled as
        // a side effect.
        AccessibleHelp.fields(cls, f -> {
            final OrderBy orderBy;
            if ((orderBy = f.getAnnotation(OrderBy.class)) == null) return false;

            // The annotation value, when present, names the target entity field instead of this
            // field's own name.
            final String fieldName = NullHelp.isBlank(orderBy.value()) ? f.getName() : orderBy.value();

            final String columnName = classInfo.toColumnName(fieldName);
            if (columnName == null) throw new OrmClassNoFieldException(classInfo.cls, fieldName);

            list.add(new OrderByFieldInfo(f, columnName, fieldName, orderBy.sort()));

            return false;
        });
        // Ascending by sort; List.sort is stable, so equal ranks keep the order in which fields
        // were visited.
        list.sort(Comparator.comparingInt(a -> a.sort));
        return list;
    }

    /**
     * parameters and args are matched by index, and one mark spans all parameters, so several
     * annotated parameters form a single clause.
     */
    static void orderBy(final ClassInfo classInfo, final Parameter[] parameters, final Object[] args, final SqlBuilder builder) {
        if (parameters.length == 0) return;

        final ZReference mark = new ZReference(true);
        for (int i = 0; i < parameters.length; i++) {
            final OrderBy orderBy = parameters[i].getAnnotation(OrderBy.class);
            if (orderBy == null) continue;
            final Class<?> pt = parameters[i].getType();

            if (PageInfo.class.isAssignableFrom(pt)
                    || Limiter.class.isAssignableFrom(pt)
                    || OrmParam.class.isAssignableFrom(pt)
                    /* 不支持对集合的处理 */
                    || Collection.class.isAssignableFrom(pt)
                    | Range.class.isAssignableFrom(pt) | pt.isArray()
            ) continue;

            // A non-null Map argument is handled entry by entry, like the map form of orderBy.
            if (args[i] != null && Map.class.isAssignableFrom(pt)) {
                ((Map<?, ?>) args[i]).forEach((k, v) -> orderBy(classInfo, null, k, v, builder, mark));
                continue;
            } else if (TypeHelp.likeCommon(pt)) { // 简单类型
                // For a simple-typed parameter, the annotation value names the field and the
                // argument is the flag, so @OrderBy("age") with true gives age DESC.
                orderBy(classInfo, null, orderBy.value(), args[i], builder, mark);
            } else { // 复杂类型
                for (final OrderByFieldInfo info : orderByFields(classInfo, pt))
                    orderBy(classInfo, info.columnName, null, AccessibleHelp.getField(info.field, args[i]), builder, mark);
            }
        }
    }

}
