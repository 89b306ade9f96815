/*
 * Stores one value per request method and route in a tree keyed first by method and then by each
 * '/'-separated segment, where a '{}' segment goes to a separate wildcard child instead of the
 * literal map. put builds nodes on demand, get walks the same segments to read the value, and
 * remove clears it and unlinks the final node when nothing hangs below it. Each public operation
 * holds the read or write lock for its whole walk. Paths pass through format first so that '/a/b/'
 * and 'a/b' reach the same node, and '/' stores on the method node itself.
 */
package shz.core.structure;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import shz.core.io.FileHelp;
import shz.core.lock.ReadWriteLockHolder;

/**
 * 基于前缀树实现的简易的api标记容器 <br>
 * 按请求方法及以"/"分割的路由段逐层保存对象 <br>
 * 路由段"{}"表示可匹配任意一段，如'a/b/{}/c'可匹配'a/b/v1/c'
 *
 * @param <T> 被保存的对象的类型
 */
public final class ApiTree<T>
        extends ReadWriteLockHolder {

    // key: 单层路由
    private Map<String, ApiTree<T>> children;

    // 匹配任意一段的"{}"子结点
    private ApiTree<T> child;

    /**
     * Value for the route that ends at this node; null means none, and the filter methods skip
     * nulls.
     */
    private T data;

    /**
     * Leaves children null; only of() gives the root a map, and deeper maps are made on the first
     * put below a node, so every walk checks children for null.
     */
    private ApiTree() {}

    /**
     * 创建一个空前缀树
     * 
     * @param <T> 被保存的对象类型
     * @return {@link ApiTree}
     */
    public static <T> ApiTree<T> of() {
        ApiTree<T> tree = new ApiTree<>();
        tree.children = new HashMap<>();
        return tree;
    }

    /**
     * 存储api-data
     * 
     * @param method 请求方法
     * @param path api路由
     * @param data 被存储的对象
     */
    public void put(
            String method,
            String path,
            T data) {
        writeLock.lock();
        try {
            // The root map is keyed by method, so each method owns an independent subtree.
            ApiTree<T> tree = children.computeIfAbsent(method, k -> new ApiTree<>());
            path = format(path);
            if ("/".equals(path)) {
                tree.data = data;
                return;
            }
            for (String seg : path.split("/")) {
                // Only a segment that is exactly '{}' becomes a wildcard; '{id}' or 'x{}' stays a
                // literal key.
                if (seg.length() == 2 && seg.charAt(0) == '{' && seg.charAt(1) == '}') {
                    if (tree.child == null) tree.child = new ApiTree<>();
                    tree = tree.child;
                } else {
                    if (tree.children == null) tree.children = new HashMap<>();
                    tree = tree.children.computeIfAbsent(seg, k -> new ApiTree<>());
                }
            }
            tree.data = data;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 获取与请求方式以及api匹配的value
     * 
     * @param method 请求方法
     * @param path api路由
     * @return api
     */
    public T get(
            String method,
            String path) {
        readLock.lock();
        try {
            ApiTree<T> tree = children.get(method);
            if (tree == null) return null;
            path = format(path);
            if ("/".equals(path)) return tree.data;
            for (String seg : path.split("/")) {
                // A wildcard child takes precedence: once a node has one, every segment descends
                // into it and literal siblings at that node are not consulted. With 'a/{}/c'
                // stored, 'a/x/c' goes a, wildcard, then c.
                if (tree.child != null) {
                    tree = tree.child;
                } else {
                    if (tree.children == null) return null;
                    tree = tree.children.get(seg);
                    if (tree == null) return null;
                }
            }
            return tree.data;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 移除与请求方式以及api匹配的value，并清理不再需要的结点
     * 
     * @param method 请求方法
     * @param path 保存的路由
     */
    public void remove(
            String method,
            String path) {
        writeLock.lock();
        try {
            ApiTree<T> pTree = children.get(method);
            if (pTree == null) return;
            path = format(path);
            if ("/".equals(path)) {
                pTree.data = null;
                // The method entry is dropped only when nothing is stored beneath it.
                if (pTree.child == null && pTree.children == null) children.remove(method);
                return;
            }
            ApiTree<T> tree = pTree;
            // markSeg records how tree was reached from pTree, null for the wildcard child and
            // otherwise the literal key, so the final node is unlinked from the right place.
            String markSeg = null;
            for (String seg : path.split("/")) {
                if (tree.child != null) {
                    pTree = tree;
                    tree = tree.child;
                    markSeg = null;
                } else {
                    if (tree.children == null) return;
                    pTree = tree;
                    tree = tree.children.get(seg);
                    if (tree == null) return;
                    markSeg = seg;
                }
            }
            tree.data = null;
            // Only the last node is pruned, and only if it has no descendants; ancestors left
            // empty stay in place.
            if (tree.child == null && tree.children == null) {
                if (markSeg == null) {
                    pTree.child = null;
                } else {
                    pTree.children.remove(markSeg);
                    if (pTree.children.isEmpty()) pTree.children = null;
                }
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 格式化路由, 去掉'/'起始符号和'/'尾部符号, 根路由为"/"
     * <p>
     * Only one leading and one trailing '/' are removed, e.g. '/a/b/' becomes 'a/b'.
     */
    private static String format(String path) {
        path = FileHelp.formatPath(path);
        if ("/".equals(path)) return path;
        if (path.charAt(0) == '/') path = path.substring(1);
        if (path.charAt(path.length() - 1) == '/') path = path.substring(0, path.length() - 1);
        return path;
    }

    /**
     * 基于过滤器进行遍历，找出第一个满足过滤器的值
     * 
     * @param filter 过滤器
     * @return 第一个满足过滤器的value
     */
    public T filterOne(Predicate<T> filter) {
        readLock.lock();
        try {
            // Search order is this node's value, then the wildcard subtree, then literal children
            // in HashMap iteration order, so which of several literal siblings matches first is
            // not fixed.
            if (data != null && filter.test(data)) return data;
            T t;
            if (child != null) {
                t = child.filterOne(filter);
                if (t != null) return t;
            }
            if (children == null) return null;
            for (ApiTree<T> tree : children.values()) {
                t = tree.filterOne(filter);
                if (t != null) return t;
            }
            return null;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 基于过滤器进行遍历，找出所有满足过滤器的值集合
     * 
     * @param filter 过滤器
     * @return 满足过滤器的所有value的集合
     */
    public List<T> filter(Predicate<T> filter) {
        readLock.lock();
        try {
            List<T> result = new LinkedList<>();
            if (data != null && filter.test(data)) result.add(data);
            if (child != null) {
                child.filter0(filter, result);
            }
            // filter0 takes no locks, so the whole traversal runs under the read lock taken here.
            if (children != null) for (ApiTree<T> tree : children.values())
                tree.filter0(filter, result);
            return result;
        } finally {
            readLock.unlock();
        }
    }

    private void filter0(
            Predicate<T> filter,
            List<T> result) {
        if (data != null && filter.test(data)) result.add(data);
        if (child != null) {
            child.filter0(filter, result);
        }
        if (children != null) for (ApiTree<T> tree : children.values())
            tree.filter0(filter, result);
    }
}
