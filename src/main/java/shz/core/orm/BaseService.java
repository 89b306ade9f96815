/*
 * Service base that, after SimpleService's own setup, resolves the concrete subclass's type
 * argument for P through TypeHelp and gets a repository proxy of that type from OrmService; each
 * constructor repeats this step.
 */
package shz.core.orm;

import shz.core.type.TypeHelp;

public abstract class BaseService<T, P> extends SimpleService<T> {

    protected final P repository;

    public BaseService(final OrmService service) {
        super(service);
        repository = OrmService.getProxy(TypeHelp.getParameterizedType(getClass(), BaseService.class, "P", false));
    }

    public BaseService(final String dsName) {
        super(dsName);
        repository = OrmService.getProxy(TypeHelp.getParameterizedType(getClass(), BaseService.class, "P", false));
    }

    public BaseService() {
        super();
        repository = OrmService.getProxy(TypeHelp.getParameterizedType(getClass(), BaseService.class, "P", false));
    }

}
