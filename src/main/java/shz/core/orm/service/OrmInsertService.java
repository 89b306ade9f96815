package shz.core.orm.service;

import java.util.List;

import shz.core.orm.Tnp;

/**
 * Single and batch insert. Overloads without tnp pass null for it, those without fieldNames pass
 * null, and batch overloads without batchSize pass 0.
 */
public interface OrmInsertService {
    /**
     * 单个新增
     *
     * @param tnp
     * @param entity
     * @param fieldNames
     * @return
     */
    int insert(Tnp tnp, Object entity, List<String> fieldNames);

    /**
     * 单个新增
     *
     * @param entity
     * @param fieldNames
     * @return
     */
    default int insert(Object entity, List<String> fieldNames) {
        return insert(null, entity, fieldNames);
    }

    /**
     * 单个新增
     *
     * @param entity
     * @return
     */
    default int insert(Object entity) {
        // fieldNames is null here, not an empty list.
        return insert(null, entity, null);
    }

    /**
     * 批量新增
     *
     * @param tnp
     * @param entities
     * @param fieldNames
     * @param batchSize
     * @return
     */
    int[] batchInsert(Tnp tnp, List<?> entities, List<String> fieldNames, int batchSize);

    /**
     * 批量新增
     *
     * @param entities
     * @param fieldNames
     * @param batchSize
     * @return
     */
    default int[] batchInsert(List<?> entities, List<String> fieldNames, int batchSize) {
        return batchInsert(null, entities, fieldNames, batchSize);
    }

    /**
     * 批量新增
     *
     * @param entities
     * @param fieldNames
     * @return
     */
    default int[] batchInsert(List<?> entities, List<String> fieldNames) {
        return batchInsert(null, entities, fieldNames, 0);
    }

    /**
     * 批量新增
     *
     * @param entities
     * @return
     */
    default int[] batchInsert(List<?> entities) {
        return batchInsert(null, entities, null, 0);
    }
}
