/*
 * Declares list-returning selects: raw SQL with a Type, Tnp-based queries with field names and a
 * WhereSql, single-column conditions, and lookups by a collection of ids or of entities. Each
 * abstract method takes a Tnp first. The defaults pass null for it and for every other omitted
 * argument, leaving their handling to the implementing class.
 */
package shz.core.orm.service;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

import shz.core.orm.Tnp;
import shz.core.orm.enums.Condition;
import shz.core.orm.sql.WhereSql;
import shz.core.serializable.SerializableGetter;
import shz.core.serializable.Serializer;

/**
 * orm查询集合服务
 */
public interface OrmSelectListService {

    <T> List<T> selectList(Type type
            , String sql, Object... params);

    ///////////////////////////
    /// byTnp
    ///////////////////////////

    <T> List<T> selectList(Tnp tnp
            , Class<T> entityClass
            , List<String> fieldNames
            , WhereSql whereSql);

    default <T> List<T> selectList(Class<T> entityClass
            , List<String> fieldNames
            , WhereSql whereSql) {
        // Passes a null Tnp; the other arguments go through unchanged.
        return selectList(null, entityClass, fieldNames, whereSql);
    }

    default <T> List<T> selectList(Class<T> entityClass
            , WhereSql whereSql) {
        // Also passes null for fieldNames.
        return selectList(null, entityClass, null, whereSql);
    }

    ///////////////////////////
    /// default
    ///////////////////////////

    <T> List<T> selectListByColumn(Tnp tnp
            , Class<T> entityClass
            , List<String> fieldNames
            , String fieldName
            , Object fieldValue
            , Condition condition
            , Boolean logic);

    /**
     * Column condition without a Tnp. logic is a Boolean, so it can be null, and that is what the
     * shorter overloads below pass.
     */
    default <T> List<T> selectListByColumn(Class<T> entityClass
            , List<String> fieldNames
            , String fieldName
            , Object fieldValue
            , Condition condition
            , Boolean logic) {
        return selectListByColumn(null, entityClass, fieldNames, fieldName, fieldValue, condition, logic);
    }

    default <T> List<T> selectListByColumn(Class<T> entityClass
            , List<String> fieldNames
            , String fieldName
            , Object fieldValue
            , Condition condition) {
        return selectListByColumn(null, entityClass, fieldNames, fieldName, fieldValue, condition, null);
    }

    default <T> List<T> selectListByColumn(Class<T> entityClass
            , String fieldName
            , Object fieldValue
            , Condition condition) {
        // Passes null for both fieldNames and logic.
        return selectListByColumn(null, entityClass, null, fieldName, fieldValue, condition, null);
    }

    /**
     * Resolves the getter to a field name with Serializer.getFieldName before delegating, so the
     * call follows the same path as the String-name overload. The getter's T must match
     * entityClass, so a getter of another type does not compile.
     */
    default <T> List<T> selectListByColumn(Class<T> entityClass
            , SerializableGetter<T> fieldName
            , Object fieldValue
            , Condition condition) {
        return selectListByColumn(null, entityClass, null, Serializer.getFieldName(fieldName), fieldValue, condition, null);
    }

    <T> List<T> selectByIds(Tnp tnp
            , Class<T> entityClass
            , List<String> fieldNames
            , Collection<?> ids
            , Boolean logic);

    /**
     * Id-based lookup without a Tnp. ids is a Collection<?>, so ids of any element type are
     * accepted at compile time.
     */
    default <T> List<T> selectByIds(Class<T> entityClass
            , List<String> fieldNames
            , Collection<?> ids
            , Boolean logic) {
        return selectByIds(null, entityClass, fieldNames, ids, logic);
    }

    default <T> List<T> selectByIds(Class<T> entityClass
            , List<String> fieldNames
            , Collection<?> ids) {
        return selectByIds(null, entityClass, fieldNames, ids, null);
    }

    default <T> List<T> selectByIds(Class<T> entityClass
            , Collection<?> ids) {
        // Shortest id form: Tnp, fieldNames and logic are all null.
        return selectByIds(null, entityClass, null, ids, null);
    }

    ///////////////////////////
    /// byTnp
    ///////////////////////////

    <T> List<T> selectByIds(Tnp tnp
            , Collection<T> entities
            , List<String> fieldNames
            , Boolean logic);

    /**
     * Takes the entities themselves instead of bare ids. The collection's element type T also
     * fixes the type of the returned list.
     */
    default <T> List<T> selectByIds(Collection<T> entities
            , List<String> fieldNames
            , Boolean logic) {
        return selectByIds(null, entities, fieldNames, logic);
    }

    default <T> List<T> selectByIds(Collection<T> entities
            , List<String> fieldNames) {
        return selectByIds(null, entities, fieldNames, null);
    }

    default <T> List<T> selectByIds(Collection<T> entities) {
        // Passes null for Tnp, fieldNames and logic.
        return selectByIds(null, entities, null, null);
    }
}
