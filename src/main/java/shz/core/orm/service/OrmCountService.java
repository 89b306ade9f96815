package shz.core.orm.service;

import shz.core.orm.Tnp;
import shz.core.orm.enums.Condition;
import shz.core.orm.sql.WhereSql;
import shz.core.serializable.SerializableGetter;
import shz.core.serializable.Serializer;

/**
 * Aggregates over one entity's table or over a raw SQL statement. Each operation has one abstract
 * method that takes every argument. The default overloads only fill gaps with null and forward, so
 * implementing the abstract methods covers every overload.
 */
public interface OrmCountService {
    /**
     * 根据SQL统计个数
     *
     * @param sql
     * @param args
     * @return
     */
    int count(String sql, Object... args);

    /**
     * 根据条件统计个数
     *
     * @param tnp
     * @param entityClass
     * @param whereSql
     * @return
     */
    int count(Tnp tnp, Class<?> entityClass, WhereSql whereSql);

    /**
     * 根据条件统计个数
     *
     * @param entityClass
     * @param whereSql
     * @return
     */
    default int count(Class<?> entityClass, WhereSql whereSql) {
        // Passes null for tnp. What a null tnp selects is decided by the implementation of the
        // full method.
        return count(null, entityClass, whereSql);
    }

    /**
     * 根据原生列统计个数
     *
     * @param tnp
     * @param entityClass
     * @param fieldName
     * @param fieldValue
     * @param condition
     * @param logic
     * @return
     */
    int countByColumn(Tnp tnp, Class<?> entityClass, String fieldName, Object fieldValue, Condition condition, Boolean logic);

    /**
     * 根据Java对象列(Getter)统计个数
     *
     * @param tnp
     * @param entityClass
     * @param fieldName
     * @param fieldValue
     * @param condition
     * @param logic
     * @param <T>
     * @return
     */
    default <T> int countByColumn(Tnp tnp, Class<T> entityClass, SerializableGetter<T> fieldName, Object fieldValue, Condition condition, Boolean logic) {
        // Turns the getter into its field name before forwarding, so getter and string overloads
        // reach the same abstract method and handle the name the same way.
        return countByColumn(tnp, entityClass, Serializer.getFieldName(fieldName), fieldValue, condition, logic);
    }

    /**
     * 根据原生列统计个数
     *
     * @param entityClass
     * @param fieldName
     * @param fieldValue
     * @param condition
     * @param logic
     * @return
     */
    default int countByColumn(Class<?> entityClass, String fieldName, Object fieldValue, Condition condition, Boolean logic) {
        // Only tnp is filled with null; logic is passed through as given.
        return countByColumn(null, entityClass, fieldName, fieldValue, condition, logic);
    }

    /**
     * 根据Java对象列(Getter)统计个数
     *
     * @param entityClass
     * @param fieldName
     * @param fieldValue
     * @param condition
     * @param logic
     * @param <T>
     * @return
     */
    default <T> int countByColumn(Class<T> entityClass, SerializableGetter<T> fieldName, Object fieldValue, Condition condition, Boolean logic) {
        return countByColumn(null, entityClass, Serializer.getFieldName(fieldName), fieldValue, condition, logic);
    }

    /**
     * 根据原生列统计个数
     *
     * @param entityClass
     * @param fieldName
     * @param fieldValue
     * @param condition
     * @return
     */
    default int countByColumn(Class<?> entityClass, String fieldName, Object fieldValue, Condition condition) {
        // logic is passed as null, not true or false, so a caller who needs either value must use
        // the overload that takes it.
        return countByColumn(null, entityClass, fieldName, fieldValue, condition, null);
    }

    /**
     * 根据Java对象列(Getter)统计个数
     *
     * @param entityClass
     * @param fieldName
     * @param fieldValue
     * @param condition
     * @param <T>
     * @return
     */
    default <T> int countByColumn(Class<T> entityClass, SerializableGetter<T> fieldName, Object fieldValue, Condition condition) {
        return countByColumn(null, entityClass, Serializer.getFieldName(fieldName), fieldValue, condition, null);
    }

    /**
     * 根据条件统计最大值
     *
     * @param tnp
     * @param entityClass
     * @param fieldName
     * @param whereSql
     * @return
     */
    Double maxColumn(Tnp tnp, Class<?> entityClass, String fieldName, WhereSql whereSql);

    /**
     * 根据条件统计最大值
     *
     * @param tnp
     * @param entityClass
     * @param fieldName
     * @param whereSql
     * @param <T>
     * @return
     */
    default <T> Double maxColumn(Tnp tnp, Class<T> entityClass, SerializableGetter<T> fieldName, WhereSql whereSql) {
        // The only place in the max family where a getter becomes a field name; the shorter getter
        // overloads all route through here.
        return maxColumn(tnp, entityClass, Serializer.getFieldName(fieldName), whereSql);
    }

    /**
     * 根据条件统计最大值
     *
     * @param tnp
     * @param entityClass
     * @param fieldName
     * @param <T>
     * @return
     */
    default <T> Double maxColumn(Tnp tnp, Class<T> entityClass, SerializableGetter<T> fieldName) {
        // With a getter argument this resolves to the getter overload above, not the string one,
        // since a SerializableGetter is not a String. The null whereSql reaches the abstract
        // method unchanged.
        return maxColumn(tnp, entityClass, fieldName, null);
    }

    /**
     * 根据条件统计最大值
     *
     * @param entityClass
     * @param fieldName
     * @param whereSql
     * @param <T>
     * @return
     */
    default <T> Double maxColumn(Class<T> entityClass, SerializableGetter<T> fieldName, WhereSql whereSql) {
        return maxColumn(null, entityClass, fieldName, whereSql);
    }

    /**
     * 根据条件统计最大值
     *
     * @param entityClass
     * @param fieldName
     * @param <T>
     * @return
     */
    default <T> Double maxColumn(Class<T> entityClass, SerializableGetter<T> fieldName) {
        // Both tnp and whereSql are null here.
        return maxColumn(null, entityClass, fieldName, null);
    }

    /**
     * 根据条件统计最小值
     *
     * @param tnp
     * @param entityClass
     * @param fieldName
     * @param whereSql
     * @return
     */
    Double minColumn(Tnp tnp, Class<?> entityClass, String fieldName, WhereSql whereSql);

    /**
     * 根据条件统计最小值
     *
     * @param tnp
     * @param entityClass
     * @param fieldName
     * @param whereSql
     * @param <T>
     * @return
     */
    default <T> Double minColumn(Tnp tnp, Class<T> entityClass, SerializableGetter<T> fieldName, WhereSql whereSql) {
        // The single getter-to-name conversion point for the min family, as for max.
        return minColumn(tnp, entityClass, Serializer.getFieldName(fieldName), whereSql);
    }

    /**
     * 根据条件统计最小值
     *
     * @param tnp
     * @param entityClass
     * @param fieldName
     * @param <T>
     * @return
     */
    default <T> Double minColumn(Tnp tnp, Class<T> entityClass, SerializableGetter<T> fieldName) {
        return minColumn(tnp, entityClass, fieldName, null);
    }

    /**
     * 根据条件统计最小值
     *
     * @param entityClass
     * @param fieldName
     * @param whereSql
     * @param <T>
     * @return
     */
    default <T> Double minColumn(Class<T> entityClass, SerializableGetter<T> fieldName, WhereSql whereSql) {
        return minColumn(null, entityClass, fieldName, whereSql);
    }

    /**
     * 根据条件统计最小值
     *
     * @param entityClass
     * @param fieldName
     * @param <T>
     * @return
     */
    default <T> Double minColumn(Class<T> entityClass, SerializableGetter<T> fieldName) {
        return minColumn(null, entityClass, fieldName, null);
    }

    /**
     * 根据条件统计平均值
     *
     * @param tnp
     * @param entityClass
     * @param fieldName
     * @param whereSql
     * @return
     */
    Double avgColumn(Tnp tnp, Class<?> entityClass, String fieldName, WhereSql whereSql);

    /**
     * 根据条件统计平均值
     *
     * @param tnp
     * @param entityClass
     * @param fieldName
     * @param whereSql
     * @param <T>
     * @return
     */
    default <T> Double avgColumn(Tnp tnp, Class<T> entityClass, SerializableGetter<T> fieldName, WhereSql whereSql) {
        // The single getter-to-name conversion point for the avg family.
        return avgColumn(tnp, entityClass, Serializer.getFieldName(fieldName), whereSql);
    }

    /**
     * 根据条件统计平均值
     *
     * @param tnp
     * @param entityClass
     * @param fieldName
     * @param <T>
     * @return
     */
    default <T> Double avgColumn(Tnp tnp, Class<T> entityClass, SerializableGetter<T> fieldName) {
        return avgColumn(tnp, entityClass, fieldName, null);
    }

    /**
     * 根据条件统计平均值
     *
     * @param entityClass
     * @param fieldName
     * @param whereSql
     * @param <T>
     * @return
     */
    default <T> Double avgColumn(Class<T> entityClass, SerializableGetter<T> fieldName, WhereSql whereSql) {
        return avgColumn(null, entityClass, fieldName, whereSql);
    }

    /**
     * 根据条件统计平均值
     *
     * @param entityClass
     * @param fieldName
     * @param <T>
     * @return
     */
    default <T> Double avgColumn(Class<T> entityClass, SerializableGetter<T> fieldName) {
        return avgColumn(null, entityClass, fieldName, null);
    }

    /**
     * 根据条件随机获取列值
     *
     * @param tnp
     * @param entityClass
     * @param fieldName
     * @param whereSql
     * @return
     */
    Double randColumn(Tnp tnp, Class<?> entityClass, String fieldName, WhereSql whereSql);

    /**
     * 根据条件随机获取列值
     *
     * @param tnp
     * @param entityClass
     * @param fieldName
     * @param whereSql
     * @param <T>
     * @return
     */
    default <T> Double randColumn(Tnp tnp, Class<T> entityClass, SerializableGetter<T> fieldName, WhereSql whereSql) {
        // The single getter-to-name conversion point for the rand family.
        return randColumn(tnp, entityClass, Serializer.getFieldName(fieldName), whereSql);
    }

    /**
     * 根据条件随机获取列值
     *
     * @param tnp
     * @param entityClass
     * @param fieldName
     * @param <T>
     * @return
     */
    default <T> Double randColumn(Tnp tnp, Class<T> entityClass, SerializableGetter<T> fieldName) {
        return randColumn(tnp, entityClass, fieldName, null);
    }

    /**
     * 根据条件随机获取列值
     *
     * @param entityClass
     * @param fieldName
     * @param whereSql
     * @param <T>
     * @return
     */
    default <T> Double randColumn(Class<T> entityClass, SerializableGetter<T> fieldName, WhereSql whereSql) {
        return randColumn(null, entityClass, fieldName, whereSql);
    }

    /**
     * 根据条件随机获取列值
     *
     * @param entityClass
     * @param fieldName
     * @param <T>
     * @return
     */
    default <T> Double randColumn(Class<T> entityClass, SerializableGetter<T> fieldName) {
        return randColumn(null, entityClass, fieldName, null);
    }
}
