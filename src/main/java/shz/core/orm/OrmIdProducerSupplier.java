/*
 * Functional IdProducerSupplier for Long ids whose input pairs a table's Tnp with a supplier of
 * its current maximum id.
 */
package shz.core.orm;

import java.util.function.Supplier;

import shz.core.id.IdProducerSupplier;

@FunctionalInterface
public interface OrmIdProducerSupplier<R> extends IdProducerSupplier<OrmIdProducerSupplier.Param, Long, R> {

    final class Param {

        public final Tnp tnp;

        public final Supplier<Long> maxId;

        public Param(Tnp tnp, Supplier<Long> maxId) {
            this.tnp = tnp;
            this.maxId = maxId;
        }

    }

}
