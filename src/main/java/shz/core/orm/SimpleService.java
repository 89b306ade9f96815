/*
 * Base class that binds a service to one OrmService, either given directly, looked up by data
 * source name, or the no-argument default.
 */
package shz.core.orm;

/**
 * 持有数据库操作入口的服务基类
 */
public abstract class SimpleService<T> {

    protected final OrmService service;

    public SimpleService(final OrmService service) {
        this.service = service;
    }

    /**
     * 使用指定数据源的服务, 空名称即默认服务
     */
    public SimpleService(final String dsName) {
        this(OrmService.get(dsName));
    }

    public SimpleService() {
        this(OrmService.get());
    }

}
