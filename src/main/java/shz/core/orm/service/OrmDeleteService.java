package shz.core.orm.service;

import java.util.Collection;
import java.util.List;

import shz.core.orm.Tnp;
import shz.core.orm.enums.Condition;
import shz.core.orm.sql.WhereSql;
import shz.core.serializable.SerializableGetter;
import shz.core.serializable.Serializer;

/**
 * Deletes by raw SQL, condition, column, single id or id collection. Overloads without tnp pass
 * null for it, and overloads without logic pass null rather than a Boolean.
 */
public interface OrmDeleteService {
    /**
     * 根据语句删除
     *
     * @param sql
     * @param args
     * @return
     */
    int delete(String sql, Object... args);

    /**
     * 根据条件删除
     *
     * @param tnp
     * @param entityClass
     * @param whereSql
     * @param logic
     * @return
     */
    int delete(Tnp tnp, Class<?> entityClass, WhereSql whereSql, Boolean logic);

    /**
     * 根据条件删除
     *
     * @param entityClass
     * @param whereSql
     * @param logic
     * @return
     */
    default int delete(Class<?> entityClass, WhereSql whereSql, Boolean logic) {
        return delete(null, entityClass, whereSql, logic);
    }

    /**
     * 根据条件删除
     *
     * @param entityClass
     * @param whereSql
     * @return
     */
    default int delete(Class<?> entityClass, WhereSql whereSql) {
        return delete(null, entityClass, whereSql, null);
    }

    /**
     * 根据原生字段删除
     *
     * @param tnp
     * @param entityClass
     * @param fieldName
     * @param fieldValue
     * @param condition
     * @param logic
     * @return
     */
    int deleteByColumn(Tnp tnp, Class<?> entityClass, String fieldName, Object fieldValue, Condition condition, Boolean logic);

    /**
     * 根据Java对象字段(Getter)删除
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
    default <T> int deleteByColumn(Tnp tnp, Class<T> entityClass, SerializableGetter<T> fieldName, Object fieldValue, Condition condition, Boolean logic) {
        // Converts the getter to its field name so both column overloads share one abstract
        // method.
        return deleteByColumn(tnp, entityClass, Serializer.getFieldName(fieldName), fieldValue, condition, logic);
    }

    /**
     * 根据原生字段删除
     *
     * @param entityClass
     * @param fieldName
     * @param fieldValue
     * @param condition
     * @param logic
     * @return
     */
    default int deleteByColumn(Class<?> entityClass, String fieldName, Object fieldValue, Condition condition, Boolean logic) {
        return deleteByColumn(null, entityClass, fieldName, fieldValue, condition, logic);
    }

    /**
     * 根据Java对象字段(Getter)删除
     *
     * @param entityClass
     * @param fieldName
     * @param fieldValue
     * @param condition
     * @param logic
     * @param <T>
     * @return
     */
    default <T> int deleteByColumn(Class<T> entityClass, SerializableGetter<T> fieldName, Object fieldValue, Condition condition, Boolean logic) {
        return deleteByColumn(null, entityClass, Serializer.getFieldName(fieldName), fieldValue, condition, logic);
    }

    /**
     * 根据原生字段删除
     *
     * @param entityClass
     * @param fieldName
     * @param fieldValue
     * @param condition
     * @return
     */
    default int deleteByColumn(Class<?> entityClass, String fieldName, Object fieldValue, Condition condition) {
        return deleteByColumn(null, entityClass, fieldName, fieldValue, condition, null);
    }

    /**
     * 根据Java对象字段(Getter)删除
     *
     * @param entityClass
     * @param fieldName
     * @param fieldValue
     * @param condition
     * @param <T>
     * @return
     */
    default <T> int deleteByColumn(Class<T> entityClass, SerializableGetter<T> fieldName, Object fieldValue, Condition condition) {
        return deleteByColumn(null, entityClass, Serializer.getFieldName(fieldName), fieldValue, condition, null);
    }

    /**
     * 根据ID批量删除
     *
     * @param tnp
     * @param entityClass
     * @param ids
     * @param logic
     * @return
     */
    int deleteByIds(Tnp tnp, Class<?> entityClass, Collection<?> ids, Boolean logic);

    /**
     * 根据ID批量删除
     *
     * @param entityClass
     * @param ids
     * @param logic
     * @return
     */
    default int deleteByIds(Class<?> entityClass, Collection<?> ids, Boolean logic) {
        return deleteByIds(null, entityClass, ids, logic);
    }

    /**
     * 根据ID批量删除
     *
     * @param entityClass
     * @param ids
     * @return
     */
    default int deleteByIds(Class<?> entityClass, Collection<?> ids) {
        return deleteByIds(null, entityClass, ids, null);
    }

    /**
     * 根据实体对象ID批量删除
     *
     * @param tnp
     * @param entities
     * @param logic
     * @return
     */
    int deleteByIds(Tnp tnp, Collection<?> entities, Boolean logic);

    /**
     * 根据实体对象ID批量删除
     *
     * @param entities
     * @param logic
     * @return
     */
    default int deleteByIds(Collection<?> entities, Boolean logic) {
        // The cast is required: a bare null matches both the Tnp and the Class<?> three-parameter
        // overloads, and the call would not compile.
        return deleteByIds((Tnp) null, entities, logic);
    }

    /**
     * 根据实体对象ID批量删除
     *
     * @param entities
     * @return
     */
    default int deleteByIds(Collection<?> entities) {
        // Same cast, which keeps the call on the entity-based method while logic stays null.
        return deleteByIds((Tnp) null, entities, null);
    }

    /**
     * 根据ID删除实体
     *
     * @param tnp
     * @param entityClass
     * @param id
     * @param logic
     * @return
     */
    int deleteById(Tnp tnp, Class<?> entityClass, Object id, Boolean logic);

    /**
     * 根据ID删除实体
     *
     * @param entityClass
     * @param id
     * @param logic
     * @return
     */
    default int deleteById(Class<?> entityClass, Object id, Boolean logic) {
        return deleteById(null, entityClass, id, logic);
    }

    /**
     * 根据ID删除实体
     *
     * @param entityClass
     * @param id
     * @return
     */
    default int deleteById(Class<?> entityClass, Object id) {
        return deleteById(null, entityClass, id, null);
    }

    /**
     * 根据实体对象ID删除
     *
     * @param tnp
     * @param entity
     * @param logic
     * @return
     */
    int deleteById(Tnp tnp, Object entity, Boolean logic);

    /**
     * 根据实体对象ID删除
     *
     * @param entity
     * @param logic
     * @return
     */
    default int deleteById(Object entity, Boolean logic) {
        // Without the cast, null also fits deleteById(Class<?>, Object, Boolean) and the call is
        // ambiguous.
        return deleteById((Tnp) null, entity, logic);
    }

    /**
     * 根据实体对象ID删除
     *
     * @param entity
     * @return
     */
    default int deleteById(Object entity) {
        // A single argument always lands here and is treated as the entity, even when it is a
        // Class object.
        return deleteById((Tnp) null, entity, null);
    }

    /**
     * 根据ID批量删除
     *
     * @param tnp
     * @param entityClass
     * @param ids
     * @param logic
     * @param batchSize
     * @return
     */
    int[] batchDeleteById(Tnp tnp, Class<?> entityClass, List<?> ids, Boolean logic, int batchSize);

    /**
     * 根据ID批量删除
     *
     * @param entityClass
     * @param ids
     * @param logic
     * @param batchSize
     * @return
     */
    default int[] batchDeleteById(Class<?> entityClass, List<?> ids, Boolean logic, int batchSize) {
        // batchSize is forwarded unchanged; nothing at this level checks its range.
        return batchDeleteById(null, entityClass, ids, logic, batchSize);
    }

    /**
     * 根据ID批量删除
     *
     * @param entityClass
     * @param ids
     * @return
     */
    default int[] batchDeleteById(Class<?> entityClass, List<?> ids) {
        // Passes batchSize 0 and null logic; how 0 is treated is up to the implementation.
        return batchDeleteById(null, entityClass, ids, null, 0);
    }

    /**
     * 根据实体对象ID批量删除
     *
     * @param tnp
     * @param entities
     * @param logic
     * @param batchSize
     * @return
     */
    int[] batchDeleteById(Tnp tnp, List<?> entities, Boolean logic, int batchSize);

    /**
     * 根据实体对象ID批量删除
     *
     * @param entities
     * @param logic
     * @param batchSize
     * @return
     */
    default int[] batchDeleteById(List<?> entities, Boolean logic, int batchSize) {
        // The cast is needed because batchDeleteById(Class<?>, List<?>, Boolean, int) also accepts
        // a null first argument.
        return batchDeleteById((Tnp) null, entities, logic, batchSize);
    }

    /**
     * 根据实体对象ID批量删除
     *
     * @param entities
     * @return
     */
    default int[] batchDeleteById(List<?> entities) {
        // Entity-based batch with batchSize 0 and null logic.
        return batchDeleteById((Tnp) null, entities, null, 0);
    }
}
