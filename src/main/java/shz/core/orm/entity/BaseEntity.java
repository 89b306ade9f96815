package shz.core.orm.entity;

import java.time.LocalDateTime;

/**
 * 基础实体
 */
public interface BaseEntity {
    /**
     * 获取数据库标识
     */
    Long getId();

    /**
     * 设置数据库标识
     * @param id 数据库标识
     */
    void setId(Long id);

    /**
     * 获取删除逻辑
     */
    Long getDelFlag();

    /**
     * 设置删除逻辑
     * @param delFlag 删除逻辑
     */
    void setDelFlag(Long delFlag);

    /**
     * 获取版本号
     */
    Integer getDataVersion();

    /**
     * 设置版本号
     * @param dataVersion 版本号
     */
    void setDataVersion(Integer dataVersion);

    /**
     * 获取创建时间
     */
    LocalDateTime getCreateTime();

    /**
     * 设置创建时间
     * @param createTime 创建时间
     */
    void setCreateTime(LocalDateTime createTime);

    /**
     * 获取修改时间
     */
    LocalDateTime getUpdateTime();

    /**
     * 设置修改时间
     * @param updateTime 修改时间
     */
    void setUpdateTime(LocalDateTime updateTime);

    /**
     * 获取创建用户
     */
    Long getCreateBy();

    /**
     * 设置创建用户
     * @param createBy 创建用户
     */
    void setCreateBy(Long createBy);

    /**
     * 获取修改用户
     */
    Long getUpdateBy();

    /**
     * 设置修改用户
     * @param updateBy 修改用户
     */
    void setUpdateBy(Long updateBy);

    /**
     * 获取备注
     */
    String getRemark();

    /**
     * 设置备注
     * @param remark 备注
     */
    void setRemark(String remark);
}
