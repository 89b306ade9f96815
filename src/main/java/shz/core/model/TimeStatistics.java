package shz.core.model;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 计时统计
 *
 * @see Runnable#run()
 */
public final class TimeStatistics {
    private final TimeUnit unit;
    private final AtomicLong[] times;

    /**
     * 计时器
     *
     * @param unit 时间单位
     * @param num  计时器数
     * @see AtomicLong
     * @see TimeStatistics(int)
     */
    public TimeStatistics(TimeUnit unit, int num) {
        this.unit = unit;
        this.times = new AtomicLong[num];
        for (int i = 0; i < num; i++) {
            times[i] = new AtomicLong();
        }
    }

    /**
     * 计时器，单位为毫秒
     *
     * @param num 计时器数
     * @see TimeStatistics(TimeUnit, int)
     */
    public TimeStatistics(int num) {
        this(TimeUnit.MILLISECONDS, num);
    }

    /**
     * 一个计时器，单位为毫秒
     *
     * @return 统计器
     * @see TimeStatistics(int)
     */
    public static TimeStatistics one() {
        return new TimeStatistics(1);
    }

    /**
     * 两个计时器，单位为毫秒
     *
     * @return 统计器
     * @see TimeStatistics(int)
     */
    public static TimeStatistics two() {
        return new TimeStatistics(2);
    }

    /**
     * 三个计时器，单位为毫秒
     *
     * @return 统计器
     * @see TimeStatistics(int)
     */
    public static TimeStatistics three() {
        return new TimeStatistics(3);
    }

    /**
     * 执行并添加计时
     *
     * @param i        计时序号
     * @param runnable 要执行的任务
     * @return 执行后的总时长
     */
    public long add(int i, Runnable runnable) {
        long runNanoTime = System.nanoTime();
        runnable.run();
        return unit.convert(times[i].addAndGet(System.nanoTime() - runNanoTime), TimeUnit.NANOSECONDS);
    }

    /**
     * 执行并添加第1个计时器
     *
     * @param runnable 要执行的任务
     * @return 执行后的总时长
     */
    public long add1(Runnable runnable) {
        return add(0, runnable);
    }

    /**
     * 执行并添加第2个计时器
     *
     * @param runnable 要执行的任务
     * @return 执行后的总时长
     */
    public long add2(Runnable runnable) {
        return add(1, runnable);
    }

    /**
     * 执行并添加第3个计时器
     *
     * @param runnable 要执行的任务
     * @return 执行后的总时长
     */
    public long add3(Runnable runnable) {
        return add(2, runnable);
    }

    /**
     * 获取统计时长
     *
     * @param i 序号
     * @return 总时长
     */
    public long get(int i) {
        return unit.convert(times[i].get(), TimeUnit.NANOSECONDS);
    }

    /**
     * 获取第1个计时器
     *
     * @return 总时长
     */
    public long get1() {
        return get(0);
    }

    /**
     * 获取第2个计时器
     *
     * @return 总时长
     */
    public long get2() {
        return get(1);
    }

    /**
     * 获取第3个计时器
     *
     * @return 总时长
     */
    public long get3() {
        return get(2);
    }

    @Override
    public String toString() {
        return "TimeStatistics{" +
                "times=" + Arrays.toString(Arrays.stream(times).mapToLong(t -> unit.convert(t.get(), TimeUnit.NANOSECONDS)).toArray()) +
                '}';
    }
}
