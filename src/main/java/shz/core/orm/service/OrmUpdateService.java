/*
 * Declares update operations: raw SQL with params, entity updates under a WhereSql, updates keyed
 * by one column condition, and single and batch updates by id. Each abstract entity method takes a
 * Tnp first. The defaults pass null for it and for an omitted fieldNames or logic, and 0 for
 * batchSize.
 */
package shz.core.orm.service;

import java.util.List;

import shz.core.orm.Tnp;
import shz.core.orm.enums.Condition;
import shz.core.orm.sql.WhereSql;
import shz.core.serializable.SerializableGetter;
import shz.core.serializable.Serializer;

/**
 * orm修改服务
 */
public interface OrmUpdateService {
    /**
     * Raw-SQL update. It is the only method here without a Tnp or an entity, and no default
     * overload wraps it.
     */
    int update(String sql, Object... params);

    ///////////////////////////
    /// byTnp
    ///////////////////////////

    int update(Tnp tnp
            , Object entity
            , List<String> fieldNames
            , WhereSql whereSql);

    /**
     * Passes a null Tnp.
     */
    default int update(Object entity
            , List<String> fieldNames
            , WhereSql whereSql) {
        return update(null, entity, fieldNames, whereSql);
    }

    default int update(Object entity
            , WhereSql whereSql) {
        // Also passes null for fieldNames.
        return update(null, entity, null, whereSql);
    }

    ///////////////////////////
    /// default
    ///////////////////////////

    int updateByColumn(Tnp tnp
            , Object entity
            , List<String> fieldNames
            , String fieldName
            , Object fieldValue
            , Condition condition
            , Boolean logic);

    /**
     * Column-keyed update with a null Tnp; the nullable Boolean logic is passed on as given.
     */
    default int updateByColumn(Object entity
            , List<String> fieldNames
            , String fieldName
            , Object fieldValue
            , Condition condition
            , Boolean logic) {
        return updateByColumn(null, entity, fieldNames, fieldName, fieldValue, condition, logic);
    }

    default int updateByColumn(Object entity
            , List<String> fieldNames
            , String fieldName
            , Object fieldValue
            , Condition condition) {
        return updateByColumn(null, entity, fieldNames, fieldName, fieldValue, condition, null);
    }

    default int updateByColumn(Object entity
            , String fieldName
            , Object fieldValue
            , Condition condition) {
        // Passes null for fieldNames and logic.
        return updateByColumn(null, entity, null, fieldName, fieldValue, condition, null);
    }

    /**
     * T ties the getter to the entity's static type, so a getter from an unrelated class does not
     * compile. The getter becomes a field name through Serializer.getFieldName.
     */
    default <T> int updateByColumn(T entity
            , SerializableGetter<T> fieldName
            , Object fieldValue
            , Condition condition) {
        return updateByColumn(null, entity, null, Serializer.getFieldName(fieldName), fieldValue, condition, null);
    }

    int updateById(Tnp tnp
            , Object entity
            , List<String> fieldNames);

    /**
     * Passes a null Tnp.
     */
    default int updateById(Object entity
            , List<String> fieldNames) {
        return updateById(null, entity, fieldNames);
    }

    default int updateById(Object entity) {
        return updateById(null, entity, null);
    }

    /**
     * Batch update that returns an int array. batchSize is a plain int, and the shorter forms pass
     * 0 for it.
     */
    int[] batchUpdateById(Tnp tnp
            , List<?> entities
            , List<String> fieldNames, int batchSize);

    default int[] batchUpdateById(List<?> entities
            , List<String> fieldNames, int batchSize) {
        return batchUpdateById(null, entities, fieldNames, batchSize);
    }

    default int[] batchUpdateById(List<?> entities
            , List<String> fieldNames) {
        // Passes a null Tnp and a batchSize of 0.
        return batchUpdateById(null, entities, fieldNames, 0);
    }

    default int[] batchUpdateById(List<?> entities) {
        // Passes null for fieldNames and 0 for batchSize.
        return batchUpdateById(null, entities, null, 0);
    }
}
