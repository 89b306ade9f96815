/*
 * Record contract: a Long id, the RecordInfo bodies for insert, select and select-by-key, and the
 * key string with its key field names.
 */
package shz.core.orm.entity;

import java.util.List;

import shz.core.orm.record.RecordInfo;

/**
 * ORM记录抽象实体类
 */
public interface RecordEntity {
    Long getId();

    void setId(Long id);

    /**
     * 获取 新增数据SQL执行体
     */
    RecordInfo forInsert();

    /**
     * 获取 查询数据SQL执行体
     */
    List<RecordInfo> forSelect();

    /**
     * 获取 通过key查询数据SQL执行体
     */
    RecordInfo forSelectByKey();

    /**
     * 唯一标识
     */
    String key();

    List<String> keyFieldNames();
}
