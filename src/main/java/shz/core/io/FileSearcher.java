/*
 * Finds paths whose absolute form, with backslashes turned into '/', matches a PathMatcher
 * pattern. Every search picks its roots in the same order. It uses the fixed directory prefix of
 * an absolute pattern if there is one, else the directories from searchDirs, else the working
 * directory and its ancestors up to upLevel. search returns the first depth-first hit on the
 * calling thread unless collectPool is set. In that case it and multiSearch gather paths with
 * CollectAction tasks and match them in PoolSearcher, either sequentially or in ConsumerAction
 * batches on matchPool. filenameFilter, searchDirs, upLevel and isMatch are the override hooks.
 */
package shz.core.io;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;
import java.util.concurrent.RecursiveAction;
import java.util.function.Consumer;
import java.util.function.IntPredicate;

import shz.core.NullHelp;
import shz.core.PathMatcher;
import shz.core.Runner;
import shz.core.function.ActionRunner;
import shz.core.structure.CharIndex;
import shz.core.structure.limiter.Limiter;
import shz.core.structure.limiter.LocalLimiter;

/**
 * 通过相对路径搜索文件工具
 *
 */
public class FileSearcher {

    /**
     * 路径匹配
     */
    protected final PathMatcher matcher;

    /**
     * 收集任务线程池
     */
    ForkJoinPool collectPool;

    /**
     * 结果匹配线程池
     */
    ForkJoinPool matchPool;

    /**
     * 最大工作任务
     */
    int maxTasks = Runtime.getRuntime().availableProcessors();

    /**
     * 结果收集最大数量
     */
    int fetchSize = 16000;

    /**
     * 匹配任务批次大小
     */
    int batchSize = 4000;

    /**
     * 创建文件搜索工具
     *
     * @param matcher 路径匹配规则
     */
    public FileSearcher(PathMatcher matcher) {
        this.matcher = matcher;
    }

    /**
     * 创建文件搜索工具
     *
     * @param pattern 路径匹配规则
     */
    public FileSearcher(String pattern) {
        this(new PathMatcher(pattern));
    }

    /**
     * 开始搜索
     */
    public final File search() {
        /** 使用任务池模式搜索 **/
        if (collectPool != null) {
            // Once a collect pool is set, by setCollectPool or by an earlier multiSearch call,
            // search always takes the pooled path and stops after one hit.
            return poolSearch();
        }

        /** 从最近的路径搜索 **/
        File nf = nearestDir(matcher.getPattern());
        // A pattern with an absolute prefix pins the search to that directory; if it is missing,
        // is a file or is filtered out, nothing else is tried and null is returned.
        if (nf != null) {
            if (!nf.exists() || nf.isFile() || !filenameFilter(nf.getParentFile(), nf.getName())) {
                return null;
            }
            return search(nf, null);
        }

        /** 从配置目录搜索路径 **/
        List<File> sfs = searchDirs();
        // Configured directories are searched in list order and the first hit wins; a non-empty
        // list means the working directory is never consulted, even if nothing matched.
        if (NullHelp.nonEmpty(sfs)) {
            for (File sf : sfs) {
                if (!filenameFilter(sf.getParentFile(), sf.getName())) {
                    continue;
                }
                File r;
                if ((r = search(sf, null)) != null) {
                    return r;
                }
            }
            return null;
        }

        /** 从当前路径向上搜索 **/
        File file = new File(System.getProperty("user.dir"));
        // stem maps a parent to the child name already searched below it, so climbing from /a/b/c
        // to /a/b skips c rather than walking it twice.
        Map<File, String> stem = null;
        // At least one level is searched even when upLevel returns 0 or less; the default of 3
        // covers the working directory, its parent and grandparent.
        for (int level = Math.max(upLevel(), 1); level > 0; ) {
            File parent = file.getParentFile();
            String name = file.getName();
            if (!filenameFilter(parent, name)) {
                level--;
                continue;
            }

            File r;
            if ((r = search(file, stem)) != null) {
                return r;
            }
            file = parent;
            // The filesystem root has no parent; the climb ends there even if levels remain.
            if (parent == null) {
                break;
            }
            if (stem == null) {
                stem = new HashMap<>();
            }
            stem.put(parent, name);
            level--;
        }
        return null;
    }

    /**
     * Decided once at class load from os.name; it only changes how nearestDir recognises an
     * absolute pattern.
     */
    private static final boolean isWin = System.getProperty("os.name").toLowerCase().startsWith("win");

    private File nearestDir(char[] pattern) {
        if (isWin ? (pattern[0] == '/' || !CharIndex.contains(':', pattern)) : pattern[0] != '/') {
            return null;
        }

        int end = -1;
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i] == '*') {
                break;
            }
            if (pattern[i] == '/') {
                end = i;
            }
        }
        // No '/' before the first '*' leaves no fixed directory to start from.
        if (end == -1) {
            return null;
        }
        return new File(new String(pattern, 0, end + 1));
    }

    /**
     * Depth-first and single-threaded: the path itself is tested first, then each child in the
     * order File.list returns them, and the first match found anywhere below ends the walk.
     */
    private File search(File file, Map<File, String> stem) {
        /** 匹配文件 **/
        if (isMatch(file)) {
            return file;
        }

        /** 搜索子文件 **/
        String[] ss = file.list();
        // File.list gives null for a plain file or an unreadable directory, which ends this
        // branch.
        if (ss == null) return null;
        for (String s : ss) {
            // Skips only the one child recorded for this exact directory; stem is keyed by File,
            // so other directories with a child of the same name are still walked.
            if (stem != null && s.equals(stem.get(file))) {
                continue;
            }
            if (!filenameFilter(file, s)) {
                continue;
            }
            File r;
            if ((r = search(new File(file, s), stem)) != null) {
                return r;
            }
        }
        return null;
    }

    /**
     * 过滤目录
     *
     * @param parent 父目录
     * @param name   过滤目录名称
     * @return 若不过滤, 返回 true; 反之 返回 false
     */
    protected boolean filenameFilter(File parent, String name) {
        // Default keeps everything; the hook is asked for roots, for each ancestor while climbing
        // and for every child, so returning false for a directory prunes its whole subtree.
        return true;
    }

    /**
     * 是否匹配
     *
     * @param file 等待验证路径
     * @return true if 匹配 else false
     */
    protected boolean isMatch(File file) {
        // Patterns are always matched against the absolute path in '/' form, whatever the
        // platform.
        return matcher.isMatch(format(file));
    }

    /**
     * Copies the absolute path char by char, replacing '\' with '/': C:\a\b.txt becomes
     * C:/a/b.txt, so one pattern serves Windows and Unix paths.
     */
    private char[] format(File file) {
        String path = file.getAbsolutePath();
        int len = path.length();
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            char c = path.charAt(i);
            if (c == '\\') {
                chars[i] = '/';
            } else {
                chars[i] = c;
            }
        }
        return chars;
    }

    /**
     * 搜索路径目录
     *
     * @return List<File> 为空 if 没有设置路径搜索 ELSE 开始从设置下的路径搜索
     */
    protected List<File> searchDirs() {
        // The default empty list sends search on to the working-directory climb; a subclass
        // returns roots here to take priority over it.
        return Collections.emptyList();
    }

    /**
     * 从当前路径向上级搜索的层级
     * <pre>
     *     返回 1: 当前目录
     *     返回 2: 当前目录与上一层级
     *     ...
     * </pre>
     *
     * @return 向上搜索的层级数量
     */
    protected int upLevel() {
        return 3;
    }

    /**
     * 线程池搜索
     *
     * @return 找到的文件
     */
    private File poolSearch() {
        // One LocalLimiter of 1 is shared by every phase below, so once it reports the limit
        // reached, collecting and matching stop.
        LocalLimiter limiter = new LocalLimiter(1L);
        // One PoolSearcher serves all roots, so its result list accumulates across them and each
        // ps.search returns its first entry.
        PoolSearcher ps = new PoolSearcher(limiter);

        /** 从最近的路径搜索 **/
        File nf = nearestDir(matcher.getPattern());
        if (nf != null) {
            if (!nf.exists() || nf.isFile() || !filenameFilter(nf.getParentFile(), nf.getName())) {
                return null;
            }
            return ps.search(nf, null);
        }

        /** 从配置目录搜索路径 **/
        List<File> sfs = searchDirs();
        if (NullHelp.nonEmpty(sfs)) {
            for (File sf : sfs) {
                if (!filenameFilter(sf.getParentFile(), sf.getName())) {
                    continue;
                }
                File r;
                if ((r = ps.search(sf, null)) != null) {
                    return r;
                }
            }
            return null;
        }

        /** 从当前路径向上搜索 **/
        File file = new File(System.getProperty("user.dir"));
        Map<File, String> stem = null;
        for (int level = Math.max(upLevel(), 1); level > 0; ) {
            File parent = file.getParentFile();
            String name = file.getName();
            if (!filenameFilter(parent, name)) {
                level--;
                continue;
            }

            File r;
            if ((r = ps.search(file, stem)) != null) {
                return r;
            }
            file = parent;
            if (parent == null) {
                break;
            }
            if (stem == null) {
                stem = new HashMap<>();
            }
            stem.put(parent, name);
            level--;
        }
        return null;
    }


    /**
     * Runs one pooled search from a root: CollectAction tasks on collectPool feed every visited
     * path to Runner.run, whose consumer gets them as lists and matches each list. result is
     * synchronized because parallel ConsumerAction leaves add to it concurrently, and it is shared
     * by every root searched with this instance.
     */
    private final class PoolSearcher {

        final Limiter limiter;
        final List<File> result = Collections.synchronizedList(new ArrayList<>());

        PoolSearcher(Limiter limiter) {
            this.limiter = limiter;
        }

        File search(File file, Map<File, String> stem) {
            // The producer blocks on task.get() until the whole CollectAction tree for this root
            // has completed.
            ActionRunner<File> runner = c -> {
                ForkJoinTask<Void> task = collectPool.submit(new CollectAction(file, stem, limiter, c));
                try {
                    task.get();
                } catch (InterruptedException e) {
                    // On interruption the task is failed, the interrupt flag restored for callers
                    // and the error rethrown unchecked; a failure inside a task is rethrown with
                    // its original cause.
                    task.completeExceptionally(e);
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(e);
                } catch (ExecutionException e) {
                    throw new IllegalStateException(e.getCause());
                }
            };

            // fetchSize is handed to Runner.run along with the common pool; the consumer below
            // receives each delivered list of files.
            Runner.run(runner, files -> {
                if (matchPool == null) {
                    /** 顺序匹配文件 **/
                    for (File f : files) {
                        // With a limiter, a file is stored only when isLimitBefore returns false,
                        // and the loop stops once isLimit reports the limit reached; without one,
                        // every matching file is kept.
                        if (limiter != null && limiter.isLimit()) {
                            break;
                        }
                        if (!isMatch(f)) {
                            continue;
                        }
                        if (limiter == null) {
                            result.add(f);
                        } else if (!limiter.isLimitBefore()) {
                            result.add(f);
                        }
                    }
                    return;
                }

                /** 并行匹配文件 **/
                ForkJoinTask<Void> task = matchPool.submit(new ConsumerAction(0, files.size(), i -> {
                    if (limiter != null && limiter.isLimit()) return true;

                    File f = files.get(i);
                    if (!isMatch(f)) {
                        return false;
                    }
                    if (limiter == null) {
                        result.add(f);
                        return false;
                    } else if (!limiter.isLimitBefore()) {
                        result.add(f);
                    }
                    return limiter.isLimit();
                }));
                try {
                    task.get();
                } catch (InterruptedException e) {
                    task.completeExceptionally(e);
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(e);
                } catch (ExecutionException e) {
                    throw new IllegalStateException(e.getCause());
                }
            }, null, fetchSize, ForkJoinPool.commonPool());

            // The first stored match, which in parallel mode is the first one added rather than
            // the first in directory order; null when nothing matched.
            return result.isEmpty() ? null : result.get(0);
        }
    }

    /**
     * Splits the index range [l, r) in halves until a piece holds at most batchSize indices, then
     * tests them in order; with 10000 files and batchSize 4000, the two halves of 5000 split again
     * into four leaves of 2500.
     */
    private final class ConsumerAction extends RecursiveAction {

        private static final long serialVersionUID = -75326683796589118L;

        final int l, r;

        final IntPredicate action;

        ConsumerAction(int l, int r, IntPredicate action) {
            this.l = l;
            this.r = r;
            this.action = action;
        }

        @Override
        protected void compute() {
            if (r - l <= batchSize) {
                for (int i = l; i < r; i++) {
                    if (action.test(i)) {
                        break;
                    }
                }
                return;
            }

            int mid = l + ((r - l) / 2);
            ConsumerAction task1 = new ConsumerAction(l, mid, action);
            ConsumerAction task2 = new ConsumerAction(mid, r, action);
            // Both halves are forked and then joined, so this task returns only after the whole
            // range has been processed.
            task1.fork();
            task2.fork();

            task1.join();
            task2.join();
        }
    }

    /**
     * Walks one directory tree in parallel: the directory path itself and every plain-file child
     * go to action, while subdirectories become new CollectAction tasks that do the same.
     */
    private final class CollectAction extends RecursiveAction {

        private static final long serialVersionUID = -5962130000323855895L;

        final File file;
        final Map<File, String> stem;

        final Limiter limiter;

        final Consumer<? super File> action;

        CollectAction(File file, Map<File, String> stem, Limiter limiter, Consumer<? super File> action) {
            this.file = file;
            this.stem = stem;
            this.limiter = limiter;
            this.action = action;
        }

        @Override
        protected void compute() {
            // Checked once per directory on entry; a directory already being listed still passes
            // all its children on after the limit is hit.
            if (limiter != null && limiter.isLimit()) {
                return;
            }
            // Directories are handed to action too, so a pattern can match a directory path as
            // well as a file.
            action.accept(file);

            /** 搜索子文件 **/
            String[] ss = file.list();
            if (ss == null) return;
            List<CollectAction> tasks = new ArrayList<>(maxTasks);
            for (String s : ss) {
                // Same stem and filenameFilter pruning as the sequential walk, applied before any
                // child File is created.
                if ((stem == null || !s.equals(stem.get(file))) &&
                        filenameFilter(file, s)) {
                    File child = new File(this.file, s);
                    // isFile is false for missing or special paths as well as directories; those
                    // also become tasks, are passed to action on entry and stop when list returns
                    // null.
                    if (child.isFile()) {
                        action.accept(child);
                    } else {
                        tasks.add(new CollectAction(child, stem, limiter, action));
                    }

                }
                // At most maxTasks subdirectory tasks are in flight from one directory: once the
                // batch is full it is forked and joined before listing continues.
                if (tasks.size() >= maxTasks) {
                    forkJoin(tasks);
                }
            }
            if (!tasks.isEmpty()) {
                forkJoin(tasks);
            }
        }

        /**
         * Forks all then joins all so the batch runs in parallel; clearing lets the caller reuse
         * the list for the next batch.
         */
        private void forkJoin(List<CollectAction> tasks) {
            tasks.forEach(ForkJoinTask::fork);
            tasks.forEach(ForkJoinTask::join);
            tasks.clear();
        }
    }

    /**
     * 搜索符合的路径
     *
     * @param limiter 搜索限定器
     * @return 搜索到的路径
     */
    public final List<File> multiSearch(Limiter limiter) {
        // Creates a pool sized by maxTasks if none was set; it stays in the field, so later
        // search() calls also take the pooled path.
        if (collectPool == null) {
            collectPool = new ForkJoinPool(maxTasks);
        }
        // The returned list is this PoolSearcher's synchronized result list itself.
        PoolSearcher ps = new PoolSearcher(limiter);

        /** 从最近的路径搜索 **/
        File nf = nearestDir(matcher.getPattern());
        if (nf != null) {
            if (!nf.exists() || nf.isFile() || !filenameFilter(nf.getParentFile(), nf.getName())) {
                // Unlike the other branches, a missing, plain-file or filtered pattern directory
                // gives null instead of a list.
                return null;
            }
            ps.search(nf, null);
            return ps.result;
        }

        /** 从配置目录搜索路径 **/
        List<File> sfs = searchDirs();
        if (NullHelp.nonEmpty(sfs)) {
            for (File sf : sfs) {
                if (!filenameFilter(sf.getParentFile(), sf.getName())) {
                    continue;
                }
                ps.search(sf, null);
                // Configured directories are searched in turn with their hits merged, stopping
                // early only when the limiter is full.
                if (limiter != null && limiter.isLimit()) {
                    break;
                }
            }
            return ps.result;
        }

        /** 从当前路径向上搜索 **/
        File file = new File(System.getProperty("user.dir"));
        Map<File, String> stem = null;
        for (int level = Math.max(upLevel(), 1); level > 0; ) {
            File parent = file.getParentFile();
            String name = file.getName();
            if (!filenameFilter(parent, name)) {
                level--;
                continue;
            }

            // Unlike search(), a hit does not end the climb: each level adds its matches, with
            // stem keeping already-searched children out, until the limit or the level count is
            // reached.
            ps.search(file, stem);
            file = parent;
            if (parent == null) {
                break;
            }
            if (limiter != null && limiter.isLimit()) {
                break;
            }
            if (stem == null) {
                stem = new HashMap<>();
            }
            stem.put(parent, name);
            level--;
        }
        return ps.result;
    }

    /**
     * 搜索符合的路径
     *
     * @param limit 搜索数量限制. 小于等于0 代表不设限
     * @return 搜索到的路径
     */
    public final List<File> multiSearch(int limit) {
        // A limit of 0 or less means no limiter, so every matching path is collected.
        return multiSearch(limit <= 0 ? null : new LocalLimiter(limit));
    }

    /**
     * 搜索符合的路径
     *
     * @return 搜索到的路径
     */
    public final List<File> multiSearch() {
        return multiSearch(null);
    }

    /**
     * Setting a collect pool makes search() run pooled; this class never shuts the pool down.
     */
    public FileSearcher setCollectPool(ForkJoinPool collectPool) {
        this.collectPool = collectPool;
        return this;
    }

    /**
     * With a match pool, each delivered list is matched in ConsumerAction batches on it; left
     * null, matching is a plain loop.
     */
    public FileSearcher setMatchPool(ForkJoinPool matchPool) {
        this.matchPool = matchPool;
        return this;
    }

    /**
     * maxTasks sizes the pool multiSearch creates and bounds how many subdirectory tasks one
     * directory forks at once; it affects that pool only if set before the first multiSearch.
     */
    public FileSearcher setMaxTasks(int maxTasks) {
        this.maxTasks = maxTasks;
        return this;
    }

    public FileSearcher setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
        return this;
    }

    /**
     * batchSize is the largest index range a ConsumerAction tests without splitting further.
     */
    public FileSearcher setBatchSize(int batchSize) {
        this.batchSize = batchSize;
        return this;
    }

}
