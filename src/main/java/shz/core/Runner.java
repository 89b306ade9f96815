package shz.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Exchanger;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.LongSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import shz.core.function.ActionRunner;
import shz.core.model.TimeStatistics;
import shz.core.reference.LReference;
import shz.core.structure.limiter.Limiter;
import shz.core.structure.limiter.LocalLimiter;

/**
 * 全局执行器
 */
public final class Runner {
    /**
     * Static helpers only; the constructor throws so that no instance can be created, even by
     * reflection.
     */
    private Runner() {
        throw new IllegalStateException();
    }

    /**
     * 0 selects 3000 and any negative value selects 6000. Positive values pass through, e.g. -1
     * gives 6000 and 500 stays 500.
     */
    static int fetchSize(int fetchSize) {
        return fetchSize == 0
                ? 3000
                : (
                fetchSize < 0
                        ? 6000
                        : fetchSize
        );
    }

    static <E> boolean swap(Exchanger<Queue<E>> exchanger, LReference<Queue<E>> queue, AtomicBoolean stopped) throws InterruptedException {
        for (; ; ) {
            try {
                queue.set(exchanger.exchange(queue.get(), 10, TimeUnit.MILLISECONDS));
                return true;
            } catch (TimeoutException e) {
                if (stopped.get()) {
                    return false;
                }
            }
        }
    }

    /**
     * 批量执行(该消费模型与集合批量consume不同, 并非一定要所有的数据读取到内存中在进行消费)
     *
     * @param runner    执行生成器(遍历)
     * @param consumer  消费者
     * @param filter    过滤器
     * @param fetchSize 一次拉取/消费的数据量, 默认3000
     * @param executor  异步执行器, 处于效率考虑, 建议使用 {@link java.util.concurrent.ForkJoinPool#commonPool() ForkJoinPool.commonPool()} 执行器作为通用场景(但需要考虑其阻塞状态与同时运行的线程数量)
     * @param <E>       元素类型
     * @return 各状态时间统计
     */
    public static <E> TimeStatistics run(ActionRunner<E> runner, Consumer<List<E>> consumer, Predicate<? super E> filter, int fetchSize, Executor executor) {
        // The collector thread and this thread trade whole queues through the exchanger. Between
        // swaps each side works on its own queue, so one queue is never filled and drained at the
        // same time.
        Exchanger<Queue<E>> exchanger = new Exchanger<>(); // 货物交换器
        Queue<E> queue1 = new ConcurrentLinkedQueue<>();
        Queue<E> queue2 = new ConcurrentLinkedQueue<>();
        LReference<Queue<E>> collectQueue = new LReference<>(queue1);
        LReference<Queue<E>> consumerQueue = new LReference<>(queue2);
        TimeStatistics waitTime = TimeStatistics.two();
        AtomicBoolean stopped = new AtomicBoolean();
        LReference<Throwable> failure = new LReference<>();

        // 收集线程
        Runnable r = () -> {
            AtomicBoolean over = new AtomicBoolean();
            Limiter limiter = new LocalLimiter(fetchSize(fetchSize));
            try {
                runner.accept(t -> {
                    if (over.get() || (filter != null && !filter.test(t))) {
                        return;
                    }
                    for (; ; ) {
                        // The cheap check runs without the lock first. It is repeated under the
                        // lock with isLimit, and if that reports no limit the loop retries from
                        // the top.
                        if (limiter.isLimitBefore()) {
                            synchronized (limiter) {
                                if (!limiter.isLimit()) {
                                    continue;
                                }
                                try {
                                    // Time blocked on the swap is recorded as the collector's wait
                                    // (add1). The consumer's waits go to add2.
                                    waitTime.add1(() -> {
                                        try {
                                            // 交换队列
                                            if (!swap(exchanger, collectQueue, stopped)) {
                                                over.set(true);
                                            }
                                        } catch (InterruptedException e) {
                                            // An interrupted swap sets over, and from then on the
                                            // check above ignores every further element.
                                            over.set(true);
                                        }
                                    });
                                } finally {
                                    // Reset and clear run even when the swap fails, so the next
                                    // batch starts counting again on an emptied queue.
                                    limiter.reset(); // 重置
                                    collectQueue.get().clear(); // 清空队列
                                }
                                continue;
                            }
                        }
                        // The offer takes the lock as well, so an element from another thread can't
                        // land in a queue that a swap has just handed over or is about to clear.
                        synchronized (limiter) {
                            collectQueue.get().offer(t);
                        }
                        break;
                    }
                });
            } catch (Throwable e) {
                failure.set(e);
            } finally {
                // An exception from the source is rethrown by run. This final swap still runs,
                // handing the last partial batch to the consumer and releasing its pending exchange.
                waitTime.add1(() -> {
                    try {
                        // 交换队列
                        swap(exchanger, collectQueue, stopped);
                    } catch (InterruptedException ignored) {
                    }
                });
            }
        };
        CompletableFuture<Void> future;
        if (executor == null) {
            // Without an executor the collector runs on CompletableFuture's default async pool.
            future = CompletableFuture.runAsync(r);
        } else {
            future = CompletableFuture.runAsync(r, executor);
        }

        // 消费者
        while (!future.isDone()) {
            // Each round waits for the collector to swap: this side receives the filled queue and
            // gives back the drained one. An interrupt completes the future, which ends the loop.
            // The wait is timed, so a collector that finishes after its final swap is seen done.
            waitTime.add2(() -> {
                try {
                    // 交换队列
                    consumerQueue.set(exchanger.exchange(consumerQueue.get(), 10, TimeUnit.MILLISECONDS));
                } catch (TimeoutException ignored) {
                } catch (InterruptedException e) {
                    future.completeExceptionally(e);
                }
            });
            if (!consumerQueue.get().isEmpty()) {
                try {
                    // The batch is copied because the queue is cleared and handed back to the
                    // collector on the next swap. A consumer exception completes the future and
                    // ends the loop.
                    consumer.accept(new ArrayList<>(consumerQueue.get()));
                } catch (Exception e) {
                    failure.set(e);
                    future.completeExceptionally(e);
                }
                consumerQueue.get().clear();
            }
        }
        stopped.set(true);
        Throwable e = failure.get();
        if (e != null) {
            throw unchecked(e);
        }
        // The queue received in the collector's final swap is consumed here, after the loop has
        // stopped.
        if (!consumerQueue.get().isEmpty()) {
            consumer.accept(new ArrayList<>(consumerQueue.get()));
        }
        return waitTime;
    }

    /** {@link #run(ActionRunner, Consumer, Predicate, int, Executor)}. fetchSize:3000, executor:null                  */
    public static <E> TimeStatistics run(ActionRunner<E> runner, Consumer<List<E>> consumer, Predicate<? super E> filter) {
        // Passing 0 for fetchSize selects the 3000 default.
        return run(runner, consumer, filter, 0, null);
    }

    /**
     * 借助{@link ActionRunner } 批量消费模型(该消费模型与集合批量consume不同, 并非一定要所有的数据读取到内存中在进行消费)
     *
     * @param supplier  数据供应(直到数据为null则退出运行)
     * @param consumer  消费者
     * @param filter    过滤器
     * @param fetchSize 一次拉取/消费的数据量, 默认3000
     * @param executor  异步执行器, 处于效率考虑, 建议使用 {@link java.util.concurrent.ForkJoinPool#commonPool() ForkJoinPool.commonPool()} 执行器作为通用场景(但需要考虑其阻塞状态与同时运行的线程数量)
     * @param <E>       元素类型
     * @return 各状态时间统计
     */
    public static <E> TimeStatistics run(Supplier<? extends E> supplier, Consumer<List<E>> consumer, Predicate<? super E> filter, int fetchSize, Executor executor) {
        return run(runner(supplier), consumer, filter, fetchSize, executor);
    }

    /**  {@link #run(Supplier, Consumer, Predicate, int, Executor)}, fetchSize:3000, executor:null */
    public static <E> TimeStatistics run(Supplier<? extends E> supplier, Consumer<List<E>> consumer, Predicate<? super E> filter) {
        return run(runner(supplier), consumer, filter, 0, null);
    }

    /**
     * 储存消费执行器(简单实现实现)
     *
     * @param <E>      元素生成
     * @param supplier 值生成
     * @return 储存消费执行器
     */
    public static <E> ActionRunner<E> runner(Supplier<? extends E> supplier) {
        // Reading stops at the supplier's first null, so null cannot be a data element. A supplier
        // that never returns null keeps the runner going forever.
        return consumer -> {
            E e;
            while ((e = supplier.get()) != null) {
                consumer.accept(e);
            }
        };
    }

    /**
     * 批量执行(该消费模型与集合批量consume不同, 并非一定要所有的数据读取到内存中在进行消费)
     *
     * @param dataset   数据集
     * @param consumer  消费者
     * @param filter    过滤器
     * @param fetchSize 一次拉取/消费的数据量, 默认3000
     * @param executor  异步执行器, 处于效率考虑, 建议使用 {@link java.util.concurrent.ForkJoinPool#commonPool() ForkJoinPool.commonPool()} 执行器作为通用场景
     * @param <E>       元素类型
     */
    public static <E> void run(Collection<? extends E> dataset, Consumer<List<E>> consumer, Predicate<? super E> filter, int fetchSize, Executor executor) {
        run(runner(dataset), consumer, filter, fetchSize, executor);
    }

    /**  {@link #run(Collection, Consumer, Predicate, int, Executor)}, fetchSize:3000, executor:null */
    public static <E> void run(Collection<? extends E> dataset, Consumer<List<E>> consumer, Predicate<? super E> filter) {
        run(runner(dataset), consumer, filter, 0, null);
    }

    /**
     * 首尾相接模式(用{@link ToSupplier#normal(Collection, Function)}转换为 {@link Supplier})
     *
     * @param dataset 数据集
     * @param <E>     元素类型
     * @return 储存消费执行器
     */
    public static <E> ActionRunner<E> runner(Collection<? extends E> dataset) {
        return runner(ToSupplier.normal(dataset, Function.identity()));
    }

    public static void run(Collection<Runnable> sources, Executor executor) {
        if (NullHelp.isEmpty(sources)) {
            return;
        }
        // The completion queue is sized to the collection, so it can hold every completion, since
        // at most that many tasks are submitted.
        ExecutorCompletionService<?> service = new ExecutorCompletionService<>(executor == null ? ForkJoinPool.commonPool() : executor, new ArrayBlockingQueue<>(sources.size()));
        int count = 0;
        for (Runnable runnable : sources) {
            if(runnable == null){
                continue;
            }
            service.submit(runnable, null);
            count++;
        }
        // count excludes null entries, so take is called once per submitted task, and each call
        // waits for one completion.
        // The first failure of a task is thrown once every task has ended.
        boolean interrupted = false;
        Throwable failure = null;
        for (int i = 0; i < count; i++) {
            try {
                service.take().get();
            } catch (InterruptedException e) {
                interrupted = true;
                i--;
            } catch (ExecutionException e) {
                if (failure == null) failure = e.getCause();
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        if (failure != null) {
            throw unchecked(failure);
        }
    }

    /**
     * An Error is thrown as it is, a RuntimeException is returned as it is, and any other failure
     * comes back wrapped in IllegalStateException.
     */
    private static RuntimeException unchecked(Throwable e) {
        if (e instanceof Error) throw (Error) e;
        return e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
    }

    /**
     * 批量阻塞运行，直到所有任务运行完成
     *
     * @param sources  执行任务(不执行 {@code null} 任务)
     */
    public static void run(Collection<Runnable> sources) {
        run(sources, (Executor) null);
    }

    /**
     * {@link Future} 中断控制(当存在关联关系, 需要抑制其他任务时专用)
     */
    public static final class FutureNullified {
        /**
         * This is the same list the run loop removes finished futures from, so cancelling reaches
         * only futures still in it.
         */
        final List<? extends Future<?>> futureList;

        FutureNullified(List<? extends Future<?>> futureList) {
            this.futureList = futureList;
        }

        volatile boolean cancelled;

        /**
         * Double-checked on the volatile flag, so only the first call has an effect. cancel(false)
         * only raises the flag and leaves running tasks alone.
         */
        public void cancel(boolean cancel) {
            if (cancelled) {
                return;
            }
            synchronized (this) {
                if (cancelled) {
                    return;
                }
                cancelled = true;
                if (cancel) {
                    futureList.forEach(future -> future.cancel(true));
                }
            }
        }

        /**
         * 取消所有任务, 并中断正在执行的任务
         */
        public void cancel() {
            cancel(true);
        }
    }

    /**
     * 批量阻塞运行，异步处理各任务结果
     *
     * @param sources  执行任务(不执行 {@code null} 任务)
     * @param consumer 异步消费值，当消费函数存在异常时自动忽略，不进入异常处理中(注意可见性)
     * @param executor 执行任务
     * @param <E>      值类型
     */
    public static <E> void run(Collection<Supplier<? extends E>> sources, BiConsumer<? super E, FutureNullified> consumer, Executor executor) {
        if (NullHelp.isEmpty(sources)) {
            return;
        }
        // Null suppliers are dropped, and every remaining task is started at once.
        List<Future<? extends E>> futureList = ToList.explicitCollect(
                sources.stream()
                        .filter(Objects::nonNull)
                        .map(source -> executor == null
                                ? CompletableFuture.supplyAsync(source)
                                : CompletableFuture.supplyAsync(source, executor)),
                sources.size()
        );
        FutureNullified futureNullified = new FutureNullified(futureList);
        // This polls instead of blocking. Finished futures are removed and handed to the consumer,
        // and each still-running one costs a 500 µs sleep before the scan moves on.
        while (futureList.size() > 0) {
            Iterator<Future<? extends E>> iterator = futureList.iterator();
            while (iterator.hasNext()) {
                Future<? extends E> future = iterator.next();
                if (future.isDone()) {
                    iterator.remove();
                    // Cancelled futures are skipped. A failed future or a throwing consumer is
                    // swallowed.
                    if (!future.isCancelled()) {
                        try {
                            consumer.accept(future.get(), futureNullified);
                        } catch (Exception ignore) {
                        }
                    }
                    // Once cancelled, the scan restarts from the head of the list. The outer loop
                    // still runs until every future has been removed.
                    if (futureNullified.cancelled) {
                        break;
                    }
                    continue;
                }

                try {
                    TimeUnit.MICROSECONDS.sleep(500);
                } catch (InterruptedException ignore) {
                }
            }
        }
    }

    /**
     * 等待运行结果(异步处理)
     *
     * @param sources  执行任务(不执行 {@code null} 任务)
     * @param consumer 异步消费值，当消费函数存在异常时自动忽略，不进入异常处理中(注意可见性)
     * @param <E>      值类型
     */
    public static <E> void run(Collection<Supplier<? extends E>> sources, BiConsumer<? super E, FutureNullified> consumer) {
        run(sources, consumer, null);
    }

    /**
     * 等待运行结果(异步执行并累加正数结果)
     *
     * @param sources 执行任务(不执行 {@code null} 任务)
     * @return 统计结果
     */
    public static long count(Collection<LongSupplier> sources, Executor executor) {
        if (NullHelp.isEmpty(sources)) {
            return 0L;
        }
        List<Future<Long>> futureList = ToList.explicitCollect(
                sources.stream()
                        .filter(Objects::nonNull)
                        .map(source -> executor == null ?
                                CompletableFuture.supplyAsync(source::getAsLong) :
                                CompletableFuture.supplyAsync(source::getAsLong, executor)
                        ),
                sources.size()
        );
        long count = 0L;
        // Same polling scheme as run. Only results above zero are added; failed and cancelled
        // tasks add nothing.
        while (futureList.size() > 0) {
            Iterator<Future<Long>> iterator = futureList.iterator();
            while (iterator.hasNext()) {
                Future<Long> future = iterator.next();
                if (future.isDone()) {
                    iterator.remove();
                    if (!future.isCancelled()) {
                        try {
                            long e = future.get();
                            if (e > 0L) {
                                count += e;
                            }
                        } catch (InterruptedException | ExecutionException ignore) {
                        }
                    }
                    continue;
                }

                try {
                    TimeUnit.MICROSECONDS.sleep(500);
                } catch (InterruptedException ignore) {
                }
            }
        }
        return count;
    }

    /**
     * 等待运行结果(异步执行并累加正数结果)
     *
     * @param sources 执行任务(不执行 {@code null} 任务)
     * @return 统计结果
     */
    public static long count(Collection<LongSupplier> sources) {
        return count(sources, null);
    }

    /**
     * 平滑消费集合, 将消费过程分摊到给定时长内
     *  @param collection 源集合
     * @param consumer   数据消费者
     * @param timeMillis 消费全部记录的总时长
     */
    public static <E> void smooth(Collection<? extends E> collection, Consumer<? super E> consumer, long timeMillis) {
        int size, idx = 0;
        // A null or empty collection returns at once.
        if ((size = NullHelp.size(collection)) == 0) {
            return;
        }
        for (E e : collection) {
            try {
                // A non-positive budget, whether given initially or used up along the way, means
                // the remaining elements are consumed without pausing.
                if (timeMillis <= 0) {
                    consumer.accept(e);
                    continue;
                }
                long start = System.currentTimeMillis();
                consumer.accept(e);
                long timeout;
                // Each element gets an equal share of the remaining budget. For example, 10
                // elements over 1000 ms allow 100 ms for the first, so a 30 ms consume is followed
                // by a 70 ms sleep.
                if ((timeout = start + (timeMillis / (size - idx)) - System.currentTimeMillis()) > 0) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(timeout);
                    } catch (InterruptedException ignore) {
                    }
                }
                // The budget drops by the real elapsed time, sleep included, so later shares
                // absorb overruns and slack; about 900 ms remain for the other 9.
                timeMillis -= System.currentTimeMillis() - start;
            } catch (Exception ignored) {
            } finally {
                // idx advances in finally, so an element whose consumer throws still counts toward
                // the share divisor.
                idx++;
            }
        }
    }
}
