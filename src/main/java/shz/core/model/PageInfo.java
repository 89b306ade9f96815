/*
 * Holds paging state and fills one page of data from a streamed source without random access.
 * reset derives pages, min and max from page, size and total; simple and map copy that state into
 * a new PageInfo. The page methods move from the loaded page current to the requested page. Page 1
 * takes a top-N of the source. Any other page scans once past an anchor element, currentLast going
 * forward and currentFirst going back, and keeps a bounded priority queue. current and the anchors
 * must survive between calls on the same object for later pages to load.
 */
package shz.core.model;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

import shz.core.NullHelp;
import shz.core.Runner;
import shz.core.ToList;
import shz.core.function.ActionRunner;
import shz.core.msg.ClientFailureMsg;
import shz.core.queue.p.MaxPQueue;
import shz.core.queue.p.MinPQueue;
import shz.core.queue.p.RBBSTPQueue;
import shz.core.reference.ZReference;

/**
 * 页信息
 */
public class PageInfo<T> {
    /**
     * 页索引 <code>从1开始</code>
     */
    private int page = 1;
    /**
     * 每页大小 <code>默认10个元素</code>
     */
    private int size = 10;
    /**
     * 总元素 <code>默认0个</code>
     */
    private int total;
    /**
     * 总页 <code>默认0页</code>
     */
    private int pages;
    /**
     * 最小索引 <code>包含</code>
     */
    private int min;
    /**
     * 最大索引 <code>不包含</code>
     */
    private int max;
    /**
     * 当前页数据 <code>默认空集</code>
     */
    private List<T> data = Collections.emptyList();
    /**
     * 当前页码
     */
    private int current;
    /**
     * 当前页首元素
     */
    private T currentFirst;
    /**
     * 当前页尾元素
     */
    private T currentLast;

    /**
     * page and size are stored as given; page rejects values below 1 and reset clamps them.
     */
    public PageInfo(int page, int size, int current, T currentFirst, T currentLast) {
        this.page = page;
        this.size = size;
        this.current = current;
        this.currentFirst = currentFirst;
        this.currentLast = currentLast;
    }

    public PageInfo() {
    }

    /**
     * 创建PageInfo
     */
    public static <T> PageInfo<T> of(int page, int size) {
        return new PageInfo<>(page, size, 0, null, null);
    }

    /**
     * 创建PageInfo
     * <p>
     * 获取全部元素时传入
     */
    public static <T> PageInfo<T> max() {
        // A size of Integer.MAX_VALUE lets page 1 cover every element.
        return of(1, Integer.MAX_VALUE);
    }

    /**
     * 重置分页信息
     * <p>
     * 若size和page传入非法值则矫正
     * <p>
     * page大于pages时不影响page
     */
    public final void reset() {
        page = Math.max(1, page);
        size = Math.max(1, size);
        total = Math.max(0, total);
        // Ceiling division, e.g. total 23 and size 10 give 3 pages; for page 3, min is 20 and max
        // is min(30, 23) = 23.
        pages = total % size == 0 ? total / size : total / size + 1;
        min = (page - 1) * size;
        max = Math.min(min + size, total);
    }

    public final boolean isEmpty() {
        return NullHelp.isEmpty(data);
    }

    /**
     * 是否存在下一页
     */
    public final boolean hasNext() {
        // Relies on max from the last reset, e.g. page 2 of 23 with size 10 has max 20 < 23, so
        // true.
        return max < total;
    }

    /**
     * 转换为不包含数据的PageInfo
     */
    public final <R> PageInfo<R> simple() {
        // The copy keeps its empty default data and null anchors; only the counters and current
        // carry over.
        PageInfo<R> pageInfo = PageInfo.of(page, size);
        pageInfo.total = total;
        pageInfo.pages = pages;
        pageInfo.min = min;
        pageInfo.max = max;
        pageInfo.current = current;
        return pageInfo;
    }

    /**
     * 转换PageInfo
     */
    public final <R> PageInfo<R> map(Function<? super T, ? extends R> mapper) {
        PageInfo<R> pageInfo = simple();
        if (NullHelp.nonEmpty(data)) {
            // Mapped in order into a list sized up front; an empty list leaves the copy's empty
            // default.
            pageInfo.data = ToList.explicitCollect(data.stream().map(mapper), data.size());
        }
        if (currentFirst != null) pageInfo.currentFirst = mapper.apply(currentFirst);
        if (currentLast != null) pageInfo.currentLast = mapper.apply(currentLast);
        return pageInfo;
    }

    public final <R> PageInfo<R> map() {
        // Unchecked cast: elements carry over as the same objects with no conversion.
        return map(t -> (R) t);
    }

    public final int getPage() {
        return page;
    }

    public final void setPage(int page) {
        this.page = page;
    }

    public final int getSize() {
        return size;
    }

    public final void setSize(int size) {
        this.size = size;
    }

    public final int getTotal() {
        return total;
    }

    public final void setTotal(int total) {
        this.total = total;
    }

    public final int getPages() {
        return pages;
    }

    public final void setPages(int pages) {
        this.pages = pages;
    }

    public final int getMin() {
        return min;
    }

    public final void setMin(int min) {
        this.min = min;
    }

    public final int getMax() {
        return max;
    }

    public final void setMax(int max) {
        this.max = max;
    }

    public final List<T> getData() {
        return data;
    }

    public final void setData(List<T> data) {
        this.data = data;
    }

    public final int getCurrent() {
        return current;
    }

    public final void setCurrent(int current) {
        this.current = current;
    }

    public final T getCurrentFirst() {
        return currentFirst;
    }

    public final void setCurrentFirst(T currentFirst) {
        this.currentFirst = currentFirst;
    }

    public final T getCurrentLast() {
        return currentLast;
    }

    public final void setCurrentLast(T currentLast) {
        this.currentLast = currentLast;
    }

    @Override
    public String toString() {
        return "PageInfo{" + "page=" + page + ", size=" + size + ", total=" + total + ", pages=" + pages + ", min="
                + min + ", max=" + max + ", data=" + data + ", current=" + current + ", currentFirst=" + currentFirst
                + ", currentLast=" + currentLast + '}';
    }

    /**
     * 分页
     *
     * @param runner     数据源
     * @param filter     null表示不过滤
     * @param count      总元素
     * @param equals     相等判断
     * @param comparator 元素比较器
     * @param concurrent 并发
     */
    public final void page(ActionRunner<T> runner, Predicate<? super T> filter, ToIntFunction<Predicate<? super T>> count, BiPredicate<? super T, ? super T> equals, Comparator<? super T> comparator, boolean concurrent) {
        ClientFailureMsg.requireNon(page < 1, "页码不能小于1");
        ClientFailureMsg.requireNon(size < 1, "每页大小不能小于1");
        // Number of pages to move, e.g. from current 2 to page 5 it is 3; 0 means the requested
        // page is already loaded and nothing changes.
        int offset = page - current;
        if (offset == 0) return;
        List<T> ts;
        int cs;
        if (page == 1) {
            ts = ToList.topN(runner, size, filter, comparator, concurrent);
            if ((cs = ts.size()) > 0) {
                // Fewer than size results means the whole filtered source was seen, so count is
                // skipped, e.g. 7 results with size 10 give total 7 and 1 page.
                total = cs < size ? cs : count.applyAsInt(filter);
                reset();
                data = ts;
                current = page;
                currentLast = data.get(cs - 1);
            } else data = Collections.emptyList();
            return;
        }
        // Any page other than 1 needs an earlier loaded page whose anchors bound the scan.
        ClientFailureMsg.requireNon(current < 1, "当前页不能小于1");
        T currentT;
        // A forward move scans after the last element of the loaded page; a backward move scans
        // before its first.
        if (offset > 0) ClientFailureMsg.requireNonNull(currentT = currentLast, "缺少currentLast");
        else ClientFailureMsg.requireNonNull(currentT = currentFirst, "缺少currentFirst");
        // Counted again on every call so that pages and the last-page test follow the current
        // source.
        total = count.applyAsInt(filter);
        reset();
        // A page past the end empties data, but total and pages stay as reset just set them.
        if (total == 0 || page > pages) {
            data = Collections.emptyList();
            return;
        }
        if (page == pages) {
            final RBBSTPQueue<T>[] queues = new RBBSTPQueue[1];
            queues[0] = MaxPQueue.of(comparator);
            // Elements on the last page, e.g. total 23, size 10, page 3: 23 + 10 - 30 = 3.
            int n = total + size - page * size;
            // In concurrent mode the runner may call this consumer from several threads, so the
            // null and filter tests run outside the lock and every queue change holds the queue's
            // monitor.
            if (concurrent) runner.accept(t -> {
                if (t != null && (filter == null || filter.test(t))) {
                    synchronized (queues[0]) {
                        while (queues[0].size() > n) queues[0].poll();
                        // Once n elements are held, a new element replaces the head only if it
                        // compares greater than or equal to it, so the size stays n.
                        if (queues[0].size() == n) {
                            if (comparator.compare(t, queues[0].peek()) >= 0) {
                                queues[0].poll();
                                queues[0].offer(t);
                            }
                        } else queues[0].offer(t);
                    }
                }
            });
            else runner.accept(t -> {
                if (t != null && (filter == null || filter.test(t))) {
                    while (queues[0].size() > n) queues[0].poll();
                    if (queues[0].size() == n) {
                        if (comparator.compare(t, queues[0].peek()) >= 0) {
                            queues[0].poll();
                            queues[0].offer(t);
                        }
                    } else queues[0].offer(t);
                }
            });
            if ((cs = queues[0].size()) > 0) {
                data = queues[0].toList();
                current = page;
                currentFirst = data.get(0);
            } else data = Collections.emptyList();
            return;
        }
        final RBBSTPQueue<T>[] queues = new RBBSTPQueue[1];
        // Forward and backward moves use queues of opposite order, and the matching reverse or
        // toList read below.
        queues[0] = offset > 0 ? MinPQueue.of(comparator) : MaxPQueue.of(comparator);
        ZReference mark = new ZReference();
        // Holds every element from the anchor to the end of the target page, e.g. moving from page
        // 2 to page 4 with size 10 keeps 20.
        int n = Math.abs(offset) * size;
        if (concurrent) runner.accept(t -> {
            if (t == null || (filter != null && !filter.test(t))) return;
            int c = comparator.compare(t, currentT);
            // Elements on the far side of the anchor cannot belong to the target page.
            if ((c < 0 && offset > 0) || (c > 0 && offset < 0)) return;
            synchronized (queues[0]) {
                // Ties with the anchor are split by scan order. Until equals matches the anchor
                // itself, tied elements count as before it, and after the match as after it. This
                // only works if the runner yields tied elements in the same order on every scan.
                if (c == 0) {
                    if (mark.get()) {
                        if (offset < 0) return;
                    } else {
                        mark.set(equals.test(currentT, t));
                        if (mark.get() || offset > 0) return;
                    }
                }
                while (queues[0].size() > n) queues[0].poll();
                if (queues[0].size() == n) {
                    c = comparator.compare(t, queues[0].peek());
                    // When full, a forward move swaps in an element that compares lower than the
                    // head, and a backward move one that compares greater or equal.
                    if ((c < 0 && offset > 0) || (c >= 0 && offset < 0)) {
                        queues[0].poll();
                        queues[0].offer(t);
                    }
                } else queues[0].offer(t);
            }
        });
        else runner.accept(t -> {
            if (t == null || (filter != null && !filter.test(t))) return;
            int c = comparator.compare(t, currentT);
            // Same tests as the concurrent branch, without locking.
            if (c < 0) {
                if (offset > 0) return;
            } else if (c > 0) {
                if (offset < 0) return;
            } else if (mark.get()) {
                if (offset < 0) return;
            } else {
                mark.set(equals.test(currentT, t));
                if (mark.get() || offset > 0) return;
            }
            while (queues[0].size() > n) queues[0].poll();
            if (queues[0].size() == n) {
                c = comparator.compare(t, queues[0].peek());
                if ((c < 0 && offset > 0) || (c >= 0 && offset < 0)) {
                    queues[0].poll();
                    queues[0].offer(t);
                }
            } else queues[0].offer(t);
        });
        // How much of the target page exists: a full queue gives size, e.g. 15 found of n = 20
        // with size 10 gives 5, and 10 or fewer found gives 0 or less, which empties the page.
        if ((cs = queues[0].size() + size - n) > 0) {
            data = offset > 0 ? queues[0].reverse(cs) : queues[0].toList(cs);
            current = page;
            currentFirst = data.get(0);
            currentLast = data.get(cs - 1);
        } else data = Collections.emptyList();
    }

    public final void page(ActionRunner<T> runner, Predicate<? super T> filter, ToIntFunction<Predicate<? super T>> count, BiPredicate<? super T, ? super T> equals, Comparator<? super T> comparator) {
        page(runner, filter, count, equals, comparator, false);
    }

    public final void page(Supplier<? extends T> supplier, Predicate<? super T> filter, ToIntFunction<Predicate<? super T>> count, BiPredicate<? super T, ? super T> equals, Comparator<? super T> comparator) {
        // Runner.runner adapts the supplier into an ActionRunner, and the scan runs sequentially.
        page(Runner.runner(supplier), filter, count, equals, comparator, false);
    }

    public final void page(Collection<? extends T> dataset, Predicate<? super T> filter, BiPredicate<? super T, ? super T> equals, Comparator<? super T> comparator) {
        // Counts the collection directly: its size when there is no filter, otherwise the filtered
        // stream count, where Math.toIntExact throws ArithmeticException if the count exceeds the
        // int range.
        page(Runner.runner(dataset), filter, p -> filter == null ? dataset.size() : Math.toIntExact(dataset.stream().filter(filter).count()), equals, comparator, false);
    }
}
