/*
 * Holds a WHERE fragment with its parameters and builds one from field conditions. Builder records
 * each and() call as one entry in three index-aligned lists. build() then hands those lists, the
 * entity class and the logic flag to OrmService.whereSql, which produces the text. The no-argument
 * build() fetches that service from Container.
 */
package shz.core.orm.sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shz.core.Container;
import shz.core.NullHelp;
import shz.core.orm.OrmService;
import shz.core.orm.enums.Condition;
import shz.core.serializable.SerializableGetter;
import shz.core.serializable.Serializer;

@FunctionalInterface
public interface WhereSql {
    /**
     * Shared instance whose value() is null and whose params() is the empty default.
     */
    WhereSql EMPTY = () -> null;
    String value();

    default List<Object> params() {
        return Collections.emptyList();
    }

    /**
     * Works like Sql.of: an empty parameter list gives a lambda that keeps the empty params()
     * default.
     */
    static WhereSql of(String value, List<Object> params) {
        return NullHelp.isEmpty(params) ? () -> value : new WhereSql() {
            @Override
            public String value() {
                return value;
            }

            @Override
            public List<Object> params() {
                return params;
            }
        };
    }

    /**
     * logic may be null, as the one-argument overload passes it; it reaches whereSql unchanged.
     */
    static <T> Builder<T> builder(Class<T> entityClass, Boolean logic) {
        var builder = new Builder<T>();
        builder.entityClass = entityClass;
        builder.logic = logic;
        return builder;
    }

    static <T> Builder<T> builder(Class<T> entityClass) {
        return builder(entityClass, null);
    }

    final class Builder<T> {
        private Builder() {}

        Class<T> entityClass;
        Boolean logic;
        /**
         * The three lists stay the same length and share indices, since and() appends to each in
         * turn; entry i compares fieldNames[i] with fieldValues[i] by conditions[i].
         */
        List<String> fieldNames = new ArrayList<>();
        List<Object> fieldValues = new ArrayList<>();
        List<Condition> conditions = new ArrayList<>();

        /**
         * where 条件
         *
         * @param fieldName 字段名
         * @param condition 条件
         * @param fieldValue 字段值
         * @return this
         */
        public Builder<T> and(String fieldName, Object fieldValue, Condition condition) {
            fieldNames.add(fieldName);
            fieldValues.add(fieldValue);
            conditions.add(condition);
            return this;
        }

        /**
         * where 条件
         *
         * @param getter 字段名
         * @param condition 条件
         * @param fieldValue 字段值
         * @return this
         */
        public Builder<T> and(SerializableGetter<T> getter, Object fieldValue, Condition condition) {
            // Resolves the getter to a field name through Serializer, then records it exactly like
            // the string form.
            return and(Serializer.getFieldName(getter), fieldValue, condition);
        }

        /**
         * 构建
         *
         * @param service service
         * @return where sql
         */
        public WhereSql build(OrmService service) {
            return service.whereSql(entityClass, fieldNames, fieldValues, conditions, logic);
        }

        /**
         * 构建
         *
         * @return where sql
         */
        public WhereSql build() {
            return build(Container.get(OrmService.class));
        }
    }
}
