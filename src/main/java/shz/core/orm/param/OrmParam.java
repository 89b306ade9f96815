/*
 * Empty marker interface shared by the ORM parameter types.
 */
package shz.core.orm.param;

public interface OrmParam {
}
