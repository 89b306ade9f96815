/*
 * Function type that picks or builds the IdProducer for a given parameter.
 */
package shz.core.id;

import java.util.function.Function;

@FunctionalInterface
public interface IdProducerSupplier<P,ID,R> extends Function<P, IdProducer<ID,R>> {
}
