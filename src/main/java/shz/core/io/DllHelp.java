/*
 * Loads native libraries with System.load from a single path, a collection of paths, a file or a
 * directory tree of .dll files, or an entry copied out of a jar. Failures are swallowed: a single
 * load reports a boolean, and batch loads retry failed paths in repeated passes, so a library that
 * failed on an earlier pass can succeed once the others have loaded.
 */
package shz.core.io;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import shz.core.NullHelp;
import shz.core.ToList;

/**
 * 动态库帮助类
 */
public final class DllHelp {
    // region 构造函数

    private DllHelp() {
        throw new IllegalStateException();
    }
    // endregion

    // region 加载
    /**
     * 加载
     *
     * @param path 动态库全限定路径
     * @return 成功状态 boolean
     */
    public static boolean load(String path) {
        boolean flag = true;
        try {
            System.load(path);
        } catch (Exception | UnsatisfiedLinkError e) {
            flag = false;
        }
        return flag;
    }

    public static void load(Collection<String> paths) {
        if (NullHelp.nonEmpty(paths)) {
            // A LinkedHashSet drops duplicate paths while keeping the caller's order.
            loadSet(new LinkedHashSet<>(paths));
        }
    }

    /**
     * 递归加载, 重试加载失败的库直到全部成功或不再有进展
     *
     * @param set set
     */
    private static void loadSet(Collection<String> set) {
        List<String> errors = ToList.explicitCollect(set.stream().filter(s -> !load(s)), set.size());
        // Stops when every path loaded or when a pass failed all remaining paths, since another
        // pass would then make no progress; e.g. 3 paths with 1 failure retry that one path alone.
        if (!errors.isEmpty() && errors.size() != set.size()) {
            loadSet(errors);
        }
    }

    public static void load(File file) {
        if (file == null) {
            return;
        }
        if (file.isFile()) {
            load(file.getAbsolutePath());
        } else {
            loadDir(file);
        }
    }

    private static void loadDir(File dir) {
        List<String> paths = new LinkedList<>();
        paths(dir, paths);
        if (!paths.isEmpty()) {
            loadSet(paths);
        }
    }

    private static void paths(File dir, List<String> list) {
        // The filter is used only to visit entries and returns false, so listFiles collects
        // nothing; extensions are matched case-insensitively.
        dir.listFiles(file -> {
            if (file.isDirectory()) {
                paths(file, list);
            } else if (file.getName().toLowerCase().endsWith(".dll")) {
                list.add(file.getAbsolutePath());
            }
            return false;
        });
    }

    /**
     * jar包加载
     *
     * @param cls       位于jar中的class类
     * @param entryName jar中的目录名或文件名
     */
    public static void load(Class<?> cls, String entryName) {
        load(ZipHelp.copyFromJarByClass(cls, entryName));
    }
    // endregion
}
