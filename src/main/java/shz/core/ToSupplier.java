/*
 * Builds Suppliers that hand out one value per get() call and return null once their source is
 * used up, from primitive and object arrays, collections, a callback-driven ActionRunner, and
 * byte, char or line streams. Array and collection builders come in pairs: the normal one keeps an
 * unsynchronized cursor, the concurrent one uses an atomic countdown or a lock around the shared
 * iterator. The ActionRunner builders run the runner on a CompletableFuture, collect accepted
 * elements into one of two queues and trade filled batches with the reading thread through an
 * Exchanger, so producing and reading overlap. The stream builders read chunk by chunk until the
 * writer yields a non-null value, and share a stop flag that closes the stream at the end, on an
 * I/O error, or after the caller sets it.
 */
package shz.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Exchanger;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import shz.core.function.ActionRunner;
import shz.core.function.BytesWriter;
import shz.core.function.CharsWriter;
import shz.core.io.IOHelp;
import shz.core.reference.IReference;
import shz.core.reference.LReference;
import shz.core.reference.ZReference;
import shz.core.structure.limiter.Limiter;
import shz.core.structure.limiter.LocalLimiter;

/**
 * 转换成Supplier的工具类
 *
 * @see Supplier
 */
public final class ToSupplier {

    /**
     * Throwing here blocks instantiation even through reflection, since the class only holds
     * static builders.
     */
    private ToSupplier() {
        throw new IllegalStateException();
    }

    /**
     * 直接返回空Supplier(返回器)<br>
     * 不使用创建新对象的方式节约计算机资源
     **/
    private final static Supplier<?> EMPTY = () -> null;

    /**
     * 直接返回空Supplier(返回器)<br>
     * 不使用创建新对象的方式节约计算机资源
     *
     * @return 空Supplier(返回器)
     * @see #EMPTY
     */
    public static <T> T empty() {
        // The single shared lambda returns null on every call, so whatever Supplier type the
        // caller binds T to sees an already exhausted source; the unchecked cast is harmless
        // because the lambda never produces a value of the wrong type.
        return (T) EMPTY;
    }

    /**
     * 升序的boolean值Supplier(返回器)
     *
     * @param source boolean[]
     * @return Supplier(返回器)
     */
    public static Supplier<Boolean> normal(final boolean[] source) {
        // Assigning len inside the condition lets NullHelp.length give both the emptiness check
        // and the bound the lambda captures; a zero length yields the shared empty supplier
        // instead of a new lambda.
        final int len;
        if ((len = NullHelp.length(source)) == 0) return empty();
        final IReference idx = new IReference();
        // The check and the increment are two separate steps on the IReference, so this supplier
        // is meant for one thread; boxed booleans are never null, so null unambiguously marks the
        // end.
        return () -> idx.get() < len ? source[idx.getAndIncrement()] : null;
    }

    /**
     * 线程安全的升序boolean值Supplier(返回器)
     *
     * @param source boolean[]
     * @return Supplier(返回器)
     */
    public static Supplier<Boolean> concurrent(final boolean[] source) {
        final int len;
        if ((len = NullHelp.length(source)) == 0) return empty();
        // The counter starts at len and counts down, so the end test is a single atomic
        // decrementAndGet with no separate compare step.
        final AtomicInteger idx = new AtomicInteger(len);
        return () -> {
            final int i = idx.decrementAndGet();
            // Mirroring the countdown keeps ascending order: with len 3 the calls see i = 2, 1, 0
            // and read indexes 0, 1, 2, then i = -1 returns null, as does every later call.
            return i < 0 ? null : source[len - 1 - i];
        };
    }

    /**
     * 升序的byte值Supplier(返回器)
     *
     * @param source byte[]
     * @return byte值Supplier(返回器)
     */
    public static Supplier<Byte> normal(final byte[] source) {
        final int len;
        if ((len = NullHelp.length(source)) == 0) return empty();
        final IReference idx = new IReference();
        // Same unsynchronized ascending cursor as the boolean variant; each call reads at most one
        // element.
        return () -> idx.get() < len ? source[idx.getAndIncrement()] : null;
    }

    /**
     * 线程安全的升序byte值Supplier(返回器)
     *
     * @param source byte[]
     * @return byte值Supplier(返回器)
     */
    public static Supplier<Byte> concurrent(final byte[] source) {
        final int len;
        if ((len = NullHelp.length(source)) == 0) return empty();
        final AtomicInteger idx = new AtomicInteger(len);
        return () -> {
            // Each thread gets a distinct i from decrementAndGet, so no element is handed out
            // twice even under contention.
            final int i = idx.decrementAndGet();
            return i < 0 ? null : source[len - 1 - i];
        };
    }

    /**
     * 升序的char值Supplier(返回器)
     *
     * @param source char[]
     * @return char值Supplier(返回器)
     */
    public static Supplier<Character> normal(final char[] source) {
        final int len;
        if ((len = NullHelp.length(source)) == 0) return empty();
        final IReference idx = new IReference();
        // Ascending single-thread cursor; a char value is boxed, so null still only means the
        // array is used up.
        return () -> idx.get() < len ? source[idx.getAndIncrement()] : null;
    }

    /**
     * 线程安全的升序char值Supplier(返回器)
     *
     * @param source char[]
     * @return char值Supplier(返回器)
     */
    public static Supplier<Character> concurrent(final char[] source) {
        final int len;
        if ((len = NullHelp.length(source)) == 0) return empty();
        final AtomicInteger idx = new AtomicInteger(len);
        return () -> {
            // Same countdown-to-ascending mapping as above: len - 1 - i turns the shrinking
            // counter into a rising index.
            final int i = idx.decrementAndGet();
            return i < 0 ? null : source[len - 1 - i];
        };
    }

    /**
     * 升序的short值Supplier(返回器)
     *
     * @param source short[]
     * @return short值Supplier(返回器)
     */
    public static Supplier<Short> normal(final short[] source) {
        final int len;
        if ((len = NullHelp.length(source)) == 0) return empty();
        final IReference idx = new IReference();
        // Single-thread ascending cursor over the short array, ending with null after the last
        // element.
        return () -> idx.get() < len ? source[idx.getAndIncrement()] : null;
    }

    /**
     * 线程安全的升序short值Supplier(返回器)
     *
     * @param source short[]
     * @return short值Supplier(返回器)
     */
    public static Supplier<Short> concurrent(final short[] source) {
        final int len;
        if ((len = NullHelp.length(source)) == 0) return empty();
        final AtomicInteger idx = new AtomicInteger(len);
        return () -> {
            // Atomic countdown shared by all callers; once it drops below zero every call returns
            // null.
            final int i = idx.decrementAndGet();
            return i < 0 ? null : source[len - 1 - i];
        };
    }

    /**
     * 升序的int值Supplier(返回器)
     *
     * @param source int[]
     * @return int值Supplier(返回器)
     */
    public static Supplier<Integer> normal(final int[] source) {
        final int len;
        if ((len = NullHelp.length(source)) == 0) return empty();
        final IReference idx = new IReference();
        // Single-thread ascending cursor over the int array, ending with null after the last
        // element.
        return () -> idx.get() < len ? source[idx.getAndIncrement()] : null;
    }

    /**
     * 线程安全的升序int值Supplier(返回器)
     *
     * @param source int[]
     * @return int值Supplier(返回器)
     */
    public static Supplier<Integer> concurrent(final int[] source) {
        final int len;
        if ((len = NullHelp.length(source)) == 0) return empty();
        final AtomicInteger idx = new AtomicInteger(len);
        return () -> {
            // Atomic countdown shared by all callers; with len 2 the calls read index 0, then 1,
            // then return null.
            final int i = idx.decrementAndGet();
            return i < 0 ? null : source[len - 1 - i];
        };
    }

    /**
     * 升序long值Supplier(返回器)
     *
     * @param source long[]
     * @return long值Supplier(返回器)
     */
    public static Supplier<Long> normal(final long[] source) {
        final int len;
        if ((len = NullHelp.length(source)) == 0) return empty();
        final IReference idx = new IReference();
        // Single-thread ascending cursor over the long array.
        return () -> idx.get() < len ? source[idx.getAndIncrement()] : null;
    }

    /**
     * 线程安全的升序long值Supplier(返回器)
     *
     * @param source long[]
     * @return long值Supplier(返回器)
     */
    public static Supplier<Long> concurrent(final long[] source) {
        final int len;
        if ((len = NullHelp.length(source)) == 0) return empty();
        final AtomicInteger idx = new AtomicInteger(len);
        return () -> {
            // Atomic countdown shared by all callers, read back in ascending order.
            final int i = idx.decrementAndGet();
            return i < 0 ? null : source[len - 1 - i];
        };
    }

    /**
     * 升序float值Supplier(返回器)
     *
     * @param source float[]
     * @return float值Supplier(返回器)
     */
    public static Supplier<Float> normal(final float[] source) {
        final int len;
        if ((len = NullHelp.length(source)) == 0) return empty();
        final IReference idx = new IReference();
        // Single-thread ascending cursor over the float array.
        return () -> idx.get() < len ? source[idx.getAndIncrement()] : null;
    }

    /**
     * 线程安全的升序float值Supplier(返回器)
     *
     * @param source float[]
     * @return float值Supplier(返回器)
     */
    public static Supplier<Float> concurrent(final float[] source) {
        final int len;
        if ((len = NullHelp.length(source)) == 0) return empty();
        final AtomicInteger idx = new AtomicInteger(len);
        return () -> {
            // Atomic countdown shared by all callers, read back in ascending order.
            final int i = idx.decrementAndGet();
            return i < 0 ? null : source[len - 1 - i];
        };
    }

    /**
     * 升序double值Supplier(返回器)
     *
     * @param source double[]
     * @return double值Supplier(返回器)
     */
    public static Supplier<Double> normal(final double[] source) {
        final int len;
        if ((len = NullHelp.length(source)) == 0) return empty();
        final IReference idx = new IReference();
        // Single-thread ascending cursor over the double array.
        return () -> idx.get() < len ? source[idx.getAndIncrement()] : null;
    }

    /**
     * 线程安全的升序double值Supplier(返回器)
     *
     * @param source double[]
     * @return double值Supplier(返回器)
     */
    public static Supplier<Double> concurrent(final double[] source) {
        final int len;
        if ((len = NullHelp.length(source)) == 0) return empty();
        final AtomicInteger idx = new AtomicInteger(len);
        return () -> {
            // Atomic countdown shared by all callers, read back in ascending order.
            final int i = idx.decrementAndGet();
            return i < 0 ? null : source[len - 1 - i];
        };
    }

    /**
     * 升序映射对象值Supplier(返回器)
     *
     * @param source 来源
     * @param mapper 映射器
     * @param <E>    对象类型
     * @param <R>    返回类型
     * @return 对象值Supplier(返回器)
     */
    public static <E, R> Supplier<R> normal(final E[] source, final Function<? super E, ? extends R> mapper) {
        final int len;
        if ((len = NullHelp.length(source)) == 0) return empty();
        final IReference idx = new IReference();
        return () -> {
            // Elements whose mapping is null are skipped inside one call, so null is only returned
            // once every remaining element has been tried; with source [a, b, c] and mapper giving
            // null for a, the first call returns the mapping of b.
            while (idx.get() < len) {
                final R r = mapper.apply(source[idx.getAndIncrement()]);
                if (r != null) return r;
            }
            return null;
        };
    }

    /**
     * 线程安全的升序映射对象值Supplier(返回器)
     *
     * @param source 来源
     * @param mapper 映射器
     * @param <E>    对象类型
     * @param <R>    返回类型
     * @return 对象值Supplier(返回器)
     */
    public static <E, R> Supplier<R> concurrent(final E[] source, final Function<? super E, ? extends R> mapper) {
        // Like the object-array normal variant, but the atomic countdown lets several threads pull
        // indexes at once; mapper runs outside any lock and may run concurrently.
        final int len;
        if ((len = NullHelp.length(source)) == 0) return empty();
        final AtomicInteger idx = new AtomicInteger(len);
        return () -> {
            int i;
            // Each pass claims a fresh index, so an element mapped to null is consumed and
            // skipped, never retried by another thread.
            while ((i = idx.decrementAndGet()) >= 0) {
                final R r = mapper.apply(source[len - 1 - i]);
                if (r != null) return r;
            }
            return null;
        };
    }

    /**
     * 升序映射集合值Supplier(返回器)
     *
     * @param source 来源
     * @param mapper 映射器
     * @param <E>    对象类型
     * @param <R>    返回类型
     * @return 集合值Supplier(返回器)
     */
    public static <E, R> Supplier<R> normal(final Collection<? extends E> source, final Function<? super E, ? extends R> mapper) {
        if (NullHelp.isEmpty(source)) return empty();
        // The iterator is created once here and shared by every call, so all calls walk one pass
        // over the collection.
        final Iterator<? extends E> iterator = source.iterator();
        return () -> {
            // Null mappings are skipped, so a null return means the iterator has no more elements.
            while (iterator.hasNext()) {
                final R r = mapper.apply(iterator.next());
                if (r != null) return r;
            }
            return null;
        };
    }

    /**
     * 线程安全的升序映射集合值Supplier(返回器)
     *
     * @param source 来源
     * @param mapper 映射器
     * @param <E>    对象类型
     * @param <R>    返回类型
     * @return 集合值Supplier(返回器)
     */
    public static <E, R> Supplier<R> concurrent(final Collection<? extends E> source, final Function<? super E, ? extends R> mapper) {
        if (NullHelp.isEmpty(source)) return empty();
        // One iterator is shared by all callers, so it is also the lock that makes each
        // hasNext/next pair atomic.
        final Iterator<? extends E> iterator = source.iterator();
        return () -> {
            // mapper runs while the lock is held, so a slow mapper serializes every caller of this
            // supplier.
            synchronized (iterator) {
                while (iterator.hasNext()) {
                    final R r = mapper.apply(iterator.next());
                    if (r != null) return r;
                }
                return null;
            }
        };
    }

    /**
     * 映射ActionRunner值Supplier(返回器)
     *
     * @param runner     执行器
     * @param filter     过滤器
     * @param mapper     映射器
     * @param fetchSize  每次拉取的大小
     * @param executor   线程池
     * @param <E>        对象类型
     * @param <R>        返回类型
     * @return ActionRunner值Supplier(返回器)
     */
    public static <E, R> Supplier<R> normal(final ActionRunner<E> runner, final Predicate<? super E> filter, final Function<? super E, ? extends R> mapper, final int fetchSize, final Executor executor) {
        // Two queues take turns: the producer fills the one in collectQueue while the reader
        // drains the one in consumerQueue, and the Exchanger swaps them when a batch is ready or
        // the producer ends.
        final Exchanger<Queue<E>> exchanger = new Exchanger<>();
        final Queue<E> queue1 = new ConcurrentLinkedQueue<>();
        final Queue<E> queue2 = new ConcurrentLinkedQueue<>();
        final LReference<Queue<E>> collectQueue = new LReference<>(queue1);
        final LReference<Queue<E>> consumerQueue = new LReference<>(queue2);
        // Set by the reader when its exchange is interrupted; handed to every Runner.swap call so
        // the producer side can stop trying to meet a reader.
        final AtomicBoolean stopped = new AtomicBoolean();
        // The producer task: it drives the runner, filters elements and batches them, then
        // performs one last swap so the final partial batch reaches the reader.
        final Runnable r = () -> {
            final AtomicBoolean over = new AtomicBoolean();
            // Runner.fetchSize turns the requested size into the batch limit for this
            // LocalLimiter; the limiter is created inside the task, so each run gets its own
            // count.
            final Limiter limiter = new LocalLimiter(Runner.fetchSize(fetchSize));
            try {
                runner.accept(t -> {
                    // Set once an exchange is interrupted or the consumer has stopped. All later
                    // elements from the runner are dropped, but the runner itself keeps calling back.
                    if (over.get()) return;
                    // Filtered-out elements neither enter the queue nor count toward the batch
                    // limit.
                    if (filter != null && !filter.test(t)) return;
                    // The loop only exits after the element is offered; when the limit is hit the
                    // thread swaps batches and loops again so the element goes into the queue
                    // received back.
                    while (true) {
                        // 此处代码会高频调用, 计数检查不加锁
                        // 入队与交换同锁, 以免并发回调的元素落入已交出或将清空的队列
                        if (!limiter.isLimitBefore()) {
                            synchronized (limiter) {
                                collectQueue.get().offer(t);
                            }
                            break;
                        } else {
                            synchronized (limiter) {
                                // The limit is checked again under the lock because another
                                // callback thread may already have swapped and reset while this
                                // one waited.
                                if (limiter.isLimit()) {
                                    try {
                                        // A false result from Runner.swap sets over, so later
                                        // callbacks drop their elements instead of filling a queue
                                        // no reader will take.
                                        if (!Runner.swap(exchanger, collectQueue, stopped)) over.set(true);
                                    } catch (InterruptedException e2) {
                                        over.set(true);
                                    } finally {
                                        // Reset and clear run even when the swap fails, so the
                                        // count starts again from zero and whatever queue
                                        // collectQueue now refers to starts empty.
                                        limiter.reset();
                                        collectQueue.get().clear();
                                    }
                                }
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // Even when the runner fails, a swap is attempted so the batch collected so far
                // still reaches the reader before the failure completes the future.
                try {
                    Runner.swap(exchanger, collectQueue, stopped);
                } catch (InterruptedException ignored) {
                }
                // Checked exceptions are wrapped by PRException.of, because a Runnable cannot
                // throw them; errors and other throwables are rethrown as they are.
                throw PRException.of(e);
            } catch (Throwable e) {
                try {
                    Runner.swap(exchanger, collectQueue, stopped);
                } catch (InterruptedException ignored) {
                }
                throw e;
            }
            try {
                // Normal completion: the last, possibly partial batch is swapped out before the
                // task returns and the future is done.
                Runner.swap(exchanger, collectQueue, stopped);
            } catch (InterruptedException ignored) {
            }
        };
        CompletableFuture<Void> future;
        // Without an executor the task runs on CompletableFuture's default async executor.
        if (executor == null) future = CompletableFuture.runAsync(r);
        else future = CompletableFuture.runAsync(r, executor);
        // The reader: while the task runs it drains its own queue and, when that is empty, offers
        // the empty queue to the exchange to receive the producer's filled one.
        return () -> {
            while (!future.isDone()) {
                final E e;
                // Here the mapped value is returned as is, without the null-skipping used by the
                // array and collection variants.
                if ((e = consumerQueue.get().poll()) != null) return mapper.apply(e);
                try {
                    // 限时等待, 收集线程在最后一次交换后结束时可重新检查
                    consumerQueue.set(exchanger.exchange(consumerQueue.get(), 10, TimeUnit.MILLISECONDS));
                } catch (TimeoutException ignored) {
                } catch (InterruptedException ex) {
                    // Marks the future as done so the loop ends instead of retrying the exchange,
                    // and stops the producer's exchanges, which no consumer will meet any more.
                    stopped.set(true);
                    future.completeExceptionally(ex);
                }
            }
            // After the future is done, each call returns one element left over from the last
            // exchange. Once the queue is empty, a failure of the task is rethrown; otherwise every
            // later call returns null.
            final E e;
            if ((e = consumerQueue.get().poll()) != null) {
                try {
                    return mapper.apply(e);
                } catch (Exception ex) {
                    future.completeExceptionally(ex);
                    throw ex;
                }
            }
            // join rethrows a failure of the task, wrapped in a CompletionException; for a
            // normally finished task it returns and this call yields null.
            future.join();
            return null;
        };
    }

    /**
     * 映射ActionRunner值Supplier(返回器)<br>
     * 由于会异步执行,请务必及时调用Supplier.get()方法<br>
     * 以免造成资源的浪费和带来不必要的麻烦
     *
     * @param runner     执行器
     * @param filter     过滤器
     * @param mapper     映射器
     * @param <E>        对象类型
     * @param <R>        返回类型
     * @return ActionRunner值Supplier(返回器)
     */
    public static <E, R> Supplier<R> normal(final ActionRunner<E> runner, final Predicate<? super E> filter, final Function<? super E, ? extends R> mapper) {
        // Uses a batch size of 2000 and the default async executor.
        return normal(runner, filter, mapper, 2000, null);
    }

    /**
     * 线程安全的映射ActionRunner值Supplier(返回器)
     *
     * @param runner     执行器
     * @param filter     过滤器
     * @param mapper     映射器
     * @param fetchSize  每次拉取的大小
     * @param executor   线程池
     * @param <E>        对象类型
     * @param <R>        返回类型
     * @return ActionRunner值Supplier(返回器)
     */
    public static <E, R> Supplier<R> concurrent(final ActionRunner<E> runner, final Predicate<? super E> filter, final Function<? super E, ? extends R> mapper, final int fetchSize, final Executor executor) {
        // Same double-queue batching as the normal ActionRunner variant; only the reading side
        // differs.
        final Exchanger<Queue<E>> exchanger = new Exchanger<>();
        final Queue<E> queue1 = new ConcurrentLinkedQueue<>();
        final Queue<E> queue2 = new ConcurrentLinkedQueue<>();
        final LReference<Queue<E>> collectQueue = new LReference<>(queue1);
        final LReference<Queue<E>> consumerQueue = new LReference<>(queue2);
        final AtomicBoolean stopped = new AtomicBoolean();
        final Runnable r = () -> {
            final AtomicBoolean over = new AtomicBoolean();
            final Limiter limiter = new LocalLimiter(Runner.fetchSize(fetchSize));
            try {
                // Producer callback identical to the normal variant: filter, batch up to the
                // limit, swap under the limiter lock.
                runner.accept(t -> {
                    if (over.get()) return;
                    if (filter != null && !filter.test(t)) return;
                    while (true) {
                        // 此处代码会高频调用, 计数检查不加锁
                        // 入队与交换同锁, 以免并发回调的元素落入已交出或将清空的队列
                        if (!limiter.isLimitBefore()) {
                            synchronized (limiter) {
                                collectQueue.get().offer(t);
                            }
                            break;
                        } else {
                            synchronized (limiter) {
                                if (limiter.isLimit()) {
                                    try {
                                        // A failed or interrupted swap marks this run over so
                                        // later callbacks drop their elements.
                                        if (!Runner.swap(exchanger, collectQueue, stopped)) over.set(true);
                                    } catch (InterruptedException e2) {
                                        over.set(true);
                                    } finally {
                                        limiter.reset();
                                        collectQueue.get().clear();
                                    }
                                }
                            }
                        }
                    }
                });
            } catch (Exception e) {
                try {
                    // The partial batch is still handed over before the failure is rethrown.
                    Runner.swap(exchanger, collectQueue, stopped);
                } catch (InterruptedException ignored) {
                }
                throw PRException.of(e);
            } catch (Throwable e) {
                try {
                    Runner.swap(exchanger, collectQueue, stopped);
                } catch (InterruptedException ignored) {
                }
                throw e;
            }
            try {
                // Final swap hands the last partial batch to the reader.
                Runner.swap(exchanger, collectQueue, stopped);
            } catch (InterruptedException ignored) {
            }
        };
        CompletableFuture<Void> future;
        if (executor == null) future = CompletableFuture.runAsync(r);
        else future = CompletableFuture.runAsync(r, executor);
        return () -> {
            // Locking on the future lets only one caller poll or exchange at a time; without it
            // two reader threads could meet each other at the Exchanger and trade queues instead
            // of receiving the producer's batch.
            synchronized (future) {
                while (!future.isDone()) {
                    final E e;
                    if ((e = consumerQueue.get().poll()) != null) return mapper.apply(e);
                    try {
                        consumerQueue.set(exchanger.exchange(consumerQueue.get(), 10, TimeUnit.MILLISECONDS));
                    } catch (TimeoutException ignored) {
                    } catch (InterruptedException ex) {
                        // Same interrupt handling as the normal variant: stop the producer's swaps
                        // and mark the future done so the loop ends.
                        stopped.set(true);
                        future.completeExceptionally(ex);
                    }
                }
                final E e;
                // After completion each caller, one at a time under the lock, gets one element
                // left from the last batch.
                if ((e = consumerQueue.get().poll()) != null) {
                    try {
                        return mapper.apply(e);
                    } catch (Exception ex) {
                        future.completeExceptionally(ex);
                        throw ex;
                    }
                }
                // Rethrows a failure of the task once the leftovers are used up; otherwise every
                // later call returns null.
                future.join();
                return null;
            }
        };
    }

    /**
     * 线程安全的映射ActionRunner值Supplier(返回器)<br>
     * 由于会异步执行,请务必及时调用Supplier.get()方法<br>
     * 以免造成资源的浪费和带来不必要的麻烦
     *
     * @param runner     执行器
     * @param filter     过滤器
     * @param mapper     映射器
     * @param <E>        对象类型
     * @param <R>        返回类型
     * @return ActionRunner值Supplier(返回器)
     */
    public static <E, R> Supplier<R> concurrent(final ActionRunner<E> runner, final Predicate<? super E> filter, final Function<? super E, ? extends R> mapper) {
        // Uses a batch size of 2000 and the default async executor.
        return concurrent(runner, filter, mapper, 2000, null);
    }

    /**
     * 升序返回null停止的映射io值Supplier(返回器)
     *
     * @param i       InputStream
     * @param writer  写入器
     * @param stop    停止标志
     * @param buffer  缓冲区
     * @param <I>     InputStream类型
     * @param <E>     映射值类型
     * @return 映射值Supplier(返回器)
     */
    public static <I extends InputStream, E> Supplier<E> normal(final I i, final BytesWriter<? extends E> writer, final ZReference stop, final byte[] buffer) {
        // stop is shared with the caller: setting it from outside makes the next get() close the
        // stream and return null, and the supplier sets it itself at end of stream or on an I/O
        // error.
        return () -> {
            if (stop.get()) {
                IOHelp.close(i);
                return null;
            }
            E e;
            // A null from writer means no value yet, so the loop reads the next chunk; the same
            // buffer is refilled each pass, so writer must copy any bytes it keeps.
            do {
                int len;
                try {
                    // End of stream sets stop and returns null; the finally block then closes the
                    // stream within this same call.
                    if ((len = i.read(buffer)) == -1) {
                        stop.set(true);
                        return null;
                    }
                } catch (IOException e1) {
                    stop.set(true);
                    // The I/O failure is rethrown wrapped by PRException.of after stop is set, so
                    // the stream is closed and later calls return null.
                    throw PRException.of(e1);
                } finally {
                    // Closing sits in finally so it runs on end of stream, on an I/O error, and
                    // when stop was set while this read was in progress.
                    if (stop.get()) IOHelp.close(i);
                }
                // Only the first len bytes are passed on, since read may fill the buffer partly.
                e = writer.write(buffer, 0, len);
            }
            while (e == null);
            return e;
        };
    }

    /**
     * 升序返回null停止的映射io值Supplier(返回器)
     *
     * @param r      Reader
     * @param writer 写入器
     * @param stop   停止标志
     * @param buffer 缓冲区
     * @param <R>    Reader类型
     * @param <E>    映射值类型
     * @return 映射值Supplier(返回器)
     */
    public static <R extends Reader, E> Supplier<E> normal(final R r, final CharsWriter<? extends E> writer, final ZReference stop, final char[] buffer) {
        // Char counterpart of the InputStream variant: the shared stop flag ends the supplier and
        // closes the Reader on the next call.
        return () -> {
            if (stop.get()) {
                IOHelp.close(r);
                return null;
            }
            E e;
            do {
                int len;
                try {
                    // -1 from read means end of input: stop is set, null is returned and finally
                    // closes the Reader.
                    if ((len = r.read(buffer)) == -1) {
                        stop.set(true);
                        return null;
                    }
                } catch (IOException e1) {
                    stop.set(true);
                    // Wrapped I/O failure after stop is set, so later calls only close and return
                    // null.
                    throw PRException.of(e1);
                } finally {
                    if (stop.get()) IOHelp.close(r);
                }
                // writer sees just the chars read this pass; the buffer is overwritten on the next
                // pass, so a kept value must not depend on it.
                e = writer.write(buffer, 0, len);
            }
            while (e == null);
            return e;
        };
    }

    /**
     * 升序返回null停止的映射io值Supplier(返回器)
     *
     * @param br     BufferedReader
     * @param writer 写入器
     * @param stop   停止标志
     * @param <BR>   Reader类型
     * @param <E>    映射值类型
     * @return 映射值Supplier(返回器)
     */
    public static <BR extends BufferedReader, E> Supplier<E> normal(final BR br, final Function<String, ? extends E> writer, final ZReference stop) {
        // Line-based variant: each pass reads one line and maps it, skipping lines whose mapping
        // is null.
        return () -> {
            if (stop.get()) {
                IOHelp.close(br);
                return null;
            }
            E e;
            do {
                String line;
                try {
                    // readLine returns null at end of input; stop is set so the finally block
                    // closes the reader and later calls return null.
                    if ((line = br.readLine()) == null) {
                        stop.set(true);
                        return null;
                    }
                } catch (IOException e1) {
                    stop.set(true);
                    // Wrapped I/O failure after stop is set, so the reader is closed in finally.
                    throw PRException.of(e1);
                } finally {
                    if (stop.get()) IOHelp.close(br);
                }
                // A null mapping skips this line and the loop reads the next one, so one get() may
                // use up several lines.
                e = writer.apply(line);
            }
            while (e == null);
            return e;
        };
    }
}
