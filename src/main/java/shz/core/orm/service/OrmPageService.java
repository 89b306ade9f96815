package shz.core.orm.service;

import java.lang.reflect.Type;
import java.util.List;

import shz.core.model.PageInfo;
import shz.core.orm.Tnp;
import shz.core.orm.enums.Condition;
import shz.core.orm.sql.WhereSql;
import shz.core.serializable.SerializableGetter;
import shz.core.serializable.Serializer;

/**
 * Paged queries, either by raw SQL with a result Type or by entity class with a WhereSql or a
 * single column condition. Class implements java.lang.reflect.Type, so page(pageInfo, Foo.class,
 * "select ...") binds to the raw SQL overload with an empty args array.
 */
public interface OrmPageService {
    /**
     * 分页查询
     *
     * @param pageInfo
     * @param type
     * @param sql
     * @param args
     * @param <T>
     * @return
     */
    <T> PageInfo<T> page(PageInfo<T> pageInfo, Type type, String sql, Object... args);

    /**
     * 根据字段与条件分页查询
     *
     * @param pageInfo
     * @param tnp
     * @param entityClass
     * @param fieldNames
     * @param whereSql
     * @param <T>
     * @return
     */
    <T> PageInfo<T> page(PageInfo<T> pageInfo, Tnp tnp, Class<T> entityClass, List<String> fieldNames, WhereSql whereSql);

    /**
     * 根据字段与条件分页查询
     *
     * @param pageInfo
     * @param entityClass
     * @param fieldNames
     * @param whereSql
     * @param <T>
     * @return
     */
    default <T> PageInfo<T> page(PageInfo<T> pageInfo, Class<T> entityClass, List<String> fieldNames, WhereSql whereSql) {
        return page(pageInfo, null, entityClass, fieldNames, whereSql);
    }

    /**
     * 根据字段与条件分页查询
     *
     * @param pageInfo
     * @param entityClass
     * @param whereSql
     * @param <T>
     * @return
     */
    default <T> PageInfo<T> page(PageInfo<T> pageInfo, Class<T> entityClass, WhereSql whereSql) {
        // fieldNames is null, so which columns are selected is left to the implementation.
        return page(pageInfo, null, entityClass, null, whereSql);
    }

    /**
     * 根据字段与条件分页查询
     *
     * @param pageInfo
     * @param tnp
     * @param entityClass
     * @param fieldNames
     * @param fieldName
     * @param fieldValue
     * @param condition
     * @param logic
     * @param <T>
     * @return
     */
    <T> PageInfo<T> pageByColumn(PageInfo<T> pageInfo, Tnp tnp, Class<T> entityClass, List<String> fieldNames, String fieldName, Object fieldValue, Condition condition, Boolean logic);

    /**
     * 根据字段与条件分页查询
     *
     * @param pageInfo
     * @param entityClass
     * @param fieldNames
     * @param fieldName
     * @param fieldValue
     * @param condition
     * @param logic
     * @param <T>
     * @return
     */
    default <T> PageInfo<T> pageByColumn(PageInfo<T> pageInfo, Class<T> entityClass, List<String> fieldNames, String fieldName, Object fieldValue, Condition condition, Boolean logic) {
        return pageByColumn(pageInfo, null, entityClass, fieldNames, fieldName, fieldValue, condition, logic);
    }

    /**
     * 根据字段与条件分页查询
     *
     * @param pageInfo
     * @param entityClass
     * @param fieldNames
     * @param fieldName
     * @param fieldValue
     * @param condition
     * @param <T>
     * @return
     */
    default <T> PageInfo<T> pageByColumn(PageInfo<T> pageInfo, Class<T> entityClass, List<String> fieldNames, String fieldName, Object fieldValue, Condition condition) {
        // logic is passed as null, not as a Boolean value.
        return pageByColumn(pageInfo, null, entityClass, fieldNames, fieldName, fieldValue, condition, null);
    }

    /**
     * 根据字段与条件分页查询
     *
     * @param pageInfo
     * @param entityClass
     * @param fieldName
     * @param fieldValue
     * @param condition
     * @param <T>
     * @return
     */
    default <T> PageInfo<T> pageByColumn(PageInfo<T> pageInfo, Class<T> entityClass, String fieldName, Object fieldValue, Condition condition) {
        // Passes null for tnp, fieldNames and logic.
        return pageByColumn(pageInfo, null, entityClass, null, fieldName, fieldValue, condition, null);
    }

    /**
     * 根据Java对象字段(Getter)与条件分页查询
     *
     * @param pageInfo
     * @param entityClass
     * @param fieldName
     * @param fieldValue
     * @param condition
     * @param <T>
     * @return
     */
    default <T> PageInfo<T> pageByColumn(PageInfo<T> pageInfo, Class<T> entityClass, SerializableGetter<T> fieldName, Object fieldValue, Condition condition) {
        // Behaves like the string overload above once the getter is converted. A lambda or method
        // reference as fieldName selects this overload.
        return pageByColumn(pageInfo, null, entityClass, null, Serializer.getFieldName(fieldName), fieldValue, condition, null);
    }
}
