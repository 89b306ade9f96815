/*
 * Adapts SFIdProducerSupplier to the ORM Param type, ignoring the param and returning a new
 * default IdInfo each time; DEFAULT is a shared instance.
 */
package shz.core.orm;

import shz.core.id.IdInfo;
import shz.core.id.SFIdProducerSupplier;

public class OrmSFIdProducerSupplier extends SFIdProducerSupplier<OrmIdProducerSupplier.Param> implements OrmIdProducerSupplier<IdInfo> {

    public final static OrmSFIdProducerSupplier DEFAULT = new OrmSFIdProducerSupplier();

    @Override protected IdInfo idInfo(Param param) { return new IdInfo(); }

}
