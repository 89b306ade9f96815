package shz.core.orm.service;

import java.util.List;

import shz.core.orm.Tnp;

/**
 * Every overload forwards to one of two abstract methods with tnp set to null. uniqueFields stays
 * a varargs array and is passed on as received.
 */
public interface OrmInsertOrUpdateService {
    /**
     * 新增或修改
     *
     * @param tnp
     * @param entity
     * @param fieldNames
     * @param logic
     * @param uniqueFields
     * @return
     */
    int insertOrUpdate(Tnp tnp, Object entity, List<String> fieldNames, Boolean logic, String... uniqueFields);

    /**
     * 新增或修改
     *
     * @param entity
     * @param fieldNames
     * @param logic
     * @param uniqueFields
     * @return
     */
    default int insertOrUpdate(Object entity, List<String> fieldNames, Boolean logic, String... uniqueFields) {
        return insertOrUpdate(null, entity, fieldNames, logic, uniqueFields);
    }

    /**
     * 新增或修改
     *
     * @param entity
     * @param fieldNames
     * @param uniqueFields
     * @return
     */
    default int insertOrUpdate(Object entity, List<String> fieldNames, String... uniqueFields) {
        // insertOrUpdate(entity, list) lands here with an empty uniqueFields array.
        // insertOrUpdate(entity, null) instead binds null to uniqueFields in the overload below,
        // because a varargs parameter also accepts a plain array argument.
        return insertOrUpdate(null, entity, fieldNames, null, uniqueFields);
    }

    /**
     * 新增或修改
     *
     * @param entity
     * @param uniqueFields
     * @return
     */
    default int insertOrUpdate(Object entity, String... uniqueFields) {
        return insertOrUpdate(null, entity, null, null, uniqueFields);
    }

    /**
     * 批量新增或修改
     *
     * @param tnp
     * @param entities
     * @param fieldNames
     * @param logic
     * @param batchSize
     * @param uniqueFields
     * @return
     */
    int[] batchInsertOrUpdate(Tnp tnp, List<?> entities, List<String> fieldNames, Boolean logic, int batchSize, String... uniqueFields);

    /**
     * 批量新增或修改
     *
     * @param entities
     * @param fieldNames
     * @param logic
     * @param batchSize
     * @param uniqueFields
     * @return
     */
    default int[] batchInsertOrUpdate(List<?> entities, List<String> fieldNames, Boolean logic, int batchSize, String... uniqueFields) {
        return batchInsertOrUpdate(null, entities, fieldNames, logic, batchSize, uniqueFields);
    }

    /**
     * 批量新增或修改
     *
     * @param entities
     * @param fieldNames
     * @param uniqueFields
     * @return
     */
    default int[] batchInsertOrUpdate(List<?> entities, List<String> fieldNames, String... uniqueFields) {
        return batchInsertOrUpdate(null, entities, fieldNames, null, 0, uniqueFields);
    }

    /**
     * 批量新增或修改
     *
     * @param entities
     * @param uniqueFields
     * @return
     */
    default int[] batchInsertOrUpdate(List<?> entities, String... uniqueFields) {
        // Passes null fieldNames, null logic and batchSize 0.
        return batchInsertOrUpdate(null, entities, null, null, 0, uniqueFields);
    }
}
