/*
 * Declares single-result selects that mirror the list service: raw SQL with a Type, Tnp-based
 * WhereSql queries, a single-column condition, and lookup by id or by an entity. The boolean
 * unique flag is forwarded to the abstract methods. The SQL shorthand passes false for it, while
 * every entity-class shorthand passes true. The defaults pass null for the Tnp and for the other
 * omitted arguments.
 */
package shz.core.orm.service;

import java.lang.reflect.Type;
import java.util.List;

import shz.core.orm.Tnp;
import shz.core.orm.enums.Condition;
import shz.core.orm.sql.WhereSql;
import shz.core.serializable.SerializableGetter;
import shz.core.serializable.Serializer;

/**
 * orm查询单个服务
 */
public interface OrmSelectOneService {

    <T> T selectOne(Type type
            , boolean unique
            , String sql, Object... params);

    /**
     * Raw-SQL shorthand that passes unique = false, the opposite of the entity-class shorthands
     * below.
     */
    default <T> T selectOne(Type type
            , String sql, Object... params) {
        return selectOne(type, false, sql, params);
    }

    ///////////////////////////
    /// byTnp
    ///////////////////////////

    <T> T selectOne(Tnp tnp
            , Class<T> entityClass
            , boolean unique
            , List<String> fieldNames
            , WhereSql whereSql);

    /**
     * Keeps unique as given and passes a null Tnp.
     */
    default <T> T selectOne(Class<T> entityClass
            , boolean unique
            , List<String> fieldNames
            , WhereSql whereSql) {
        return selectOne(null, entityClass, unique, fieldNames, whereSql);
    }

    /**
     * Defaults unique to true, whereas the raw-SQL shorthand defaults it to false, so the two
     * shorthands do not behave alike on this flag.
     */
    default <T> T selectOne(Class<T> entityClass
            , List<String> fieldNames
            , WhereSql whereSql) {
        return selectOne(null, entityClass, true, fieldNames, whereSql);
    }

    default <T> T selectOne(Class<T> entityClass
            , WhereSql whereSql) {
        // Also passes null for fieldNames, with unique still true.
        return selectOne(null, entityClass, true, null, whereSql);
    }

    ///////////////////////////
    /// default
    ///////////////////////////

    <T> T selectOneByColumn(Tnp tnp
            , Class<T> entityClass
            , boolean unique
            , List<String> fieldNames
            , String fieldName
            , Object fieldValue
            , Condition condition
            , Boolean logic);

    /**
     * Full column form without a Tnp. Every other argument, including the nullable Boolean logic,
     * is forwarded as given.
     */
    default <T> T selectOneByColumn(Class<T> entityClass
            , boolean unique
            , List<String> fieldNames
            , String fieldName
            , Object fieldValue
            , Condition condition
            , Boolean logic) {
        return selectOneByColumn(null, entityClass, unique, fieldNames, fieldName, fieldValue, condition, logic);
    }

    default <T> T selectOneByColumn(Class<T> entityClass
            , List<String> fieldNames
            , String fieldName
            , Object fieldValue
            , Condition condition) {
        // Passes unique = true and a null logic.
        return selectOneByColumn(null, entityClass, true, fieldNames, fieldName, fieldValue, condition, null);
    }

    default <T> T selectOneByColumn(Class<T> entityClass
            , String fieldName
            , Object fieldValue
            , Condition condition) {
        return selectOneByColumn(null, entityClass, true, null, fieldName, fieldValue, condition, null);
    }

    default <T> T selectOneByColumn(Class<T> entityClass
            , SerializableGetter<T> fieldName
            , Object fieldValue
            , Condition condition) {
        // Converts the getter with Serializer.getFieldName, then applies the same defaults as the
        // String version: unique true, null fieldNames and null logic.
        return selectOneByColumn(null, entityClass, true, null, Serializer.getFieldName(fieldName), fieldValue, condition, null);
    }

    <T> T selectById(Tnp tnp
            , Class<T> entityClass
            , List<String> fieldNames
            , Object id
            , Boolean logic);

    /**
     * Id lookup. The id is typed Object, so its type is not checked against entityClass at compile
     * time.
     */
    default <T> T selectById(Class<T> entityClass
            , List<String> fieldNames
            , Object id
            , Boolean logic) {
        return selectById(null, entityClass, fieldNames, id, logic);
    }

    default <T> T selectById(Class<T> entityClass
            , List<String> fieldNames
            , Object id) {
        return selectById(null, entityClass, fieldNames, id, null);
    }

    default <T> T selectById(Class<T> entityClass
            , Object id) {
        // Passes null for Tnp, fieldNames and logic.
        return selectById(null, entityClass, null, id, null);
    }

    ///////////////////////////
    /// byTnp
    ///////////////////////////

    <T> T selectById(Tnp tnp
            , T entity
            , List<String> fieldNames
            , Boolean logic);

    /**
     * Lookup keyed by an entity rather than a bare id; the result has the entity's static type T.
     */
    default <T> T selectById(T entity
            , List<String> fieldNames
            , Boolean logic) {
        return selectById(null, entity, fieldNames, logic);
    }

    default <T> T selectById(T entity
            , List<String> fieldNames) {
        return selectById(null, entity, fieldNames, null);
    }

    default <T> T selectById(T entity) {
        // Passes null for every optional argument.
        return selectById(null, entity, null, null);
    }
}
