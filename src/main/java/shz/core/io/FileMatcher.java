/*
 * Searches the text of files under a directory for a regular expression and reports, per file,
 * each line that matched and the character spans of every match. All public entry points funnel
 * into match(File, FileMatchPattern, boolean). The String and Pattern overloads wrap their
 * argument as a per-file pattern supplier, and the two-argument forms search recursively.
 * FileVisitor does the walk, each visited file is read line by line, and columns turns one line
 * into Column spans. Only files with at least one matching line are returned.
 */
package shz.core.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shz.core.NullHelp;

/**
 * 文件匹配
 *
 */
public final class FileMatcher {

    /**
     * Throwing here keeps the holder uninstantiable even through reflection; every member is
     * static.
     */
    private FileMatcher() {
        throw new IllegalStateException();
    }

    /**
     * 文件信息
     *
     */
    public static final class FileInfo {

        /**
         * Absolute path of the matched file, taken from File.getAbsolutePath.
         */
        final String path;
        /**
         * Only lines with at least one match, in file order; never empty in a FileInfo that match
         * returns.
         */
        final List<Line> lines;

        public FileInfo(String path, List<Line> lines) {
            this.path = path;
            this.lines = lines;
        }

        @Override
        public String toString() {
            return "FileInfo{" +
                    "path='" + path + '\'' +
                    ", lines=" + lines +
                    '}';
        }
    }

    /**
     * 行信息
     *
     */
    public static final class Line {

        /**
         * 1-based line number: the first line read from the file is row 1.
         */
        final int row;
        final List<Column> columns;

        public Line(int row, List<Column> columns) {
            this.row = row;
            this.columns = columns;
        }

        @Override
        public String toString() {
            return "Line{" +
                    "row=" + row +
                    ", columns=" + columns +
                    '}';
        }
    }

    /**
     * 匹配列
     *
     */
    public static final class Column {

        /**
         * start and end come from Matcher.start() and Matcher.end(), so end is exclusive: a match
         * of "ab" at the start of a line gives start 0, end 2.
         */
        final int start;
        final int end;

        public Column(int start, int end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public String toString() {
            return "Column{" +
                    "start=" + start +
                    ", end=" + end +
                    '}';
        }
    }

    /**
     * 匹配文件
     *
     */
    @FunctionalInterface
    public interface FileMatchPattern {

        /**
         *
         * @param workDir 工作目录
         * @param file 要判断的文件
         * @return 匹配表达式, null返回则忽略该文件
         */
        Pattern get(File workDir, File file);
    }

    /**
     * 全文匹配
     *
     * @param dir       搜索匹配的目录
     * @param pattern   匹配规则
     * @param recursive 是否递归搜索
     * @return 匹配的文件信息
     */
    public static List<FileInfo> match(File dir, FileMatchPattern pattern, boolean recursive) {
        // Null input yields the shared immutable empty list rather than an exception.
        if (dir == null || pattern == null) return Collections.emptyList();

        List<FileInfo> result = new LinkedList<>();
        // The callback always returns false, so the walk goes on: a null pattern skips only that
        // file.
        FileVisitor.visit(dir, ((workDir, file) -> {
            // The supplier is asked once per file, so different files can be searched with
            // different expressions, or skipped by returning null.
            Pattern p = pattern.get(workDir, file);
            if (p == null) return false;

            // try-with-resources closes the reader even on failure; an IOException drops the file
            // entirely, because fileInfo is added only after the whole file was read.
            try (BufferedReader br = IOHelp.newBufferedReader(file.toPath())) {
                List<Line> lines = new LinkedList<>();
                FileInfo fileInfo = new FileInfo(file.getAbsolutePath(), lines);

                int row = 0;
                for (String line; (line = br.readLine()) != null; ) {
                    row++;
                    List<Column> columns = columns(line, p);
                    if (columns != null) {
                        lines.add(new Line(row, columns));
                    }
                }
                if (!lines.isEmpty()) {
                    result.add(fileInfo);
                }
            } catch (IOException e) {
                return false;
            }
            return false;
        }), recursive);
        // When nothing matched, the LinkedList is swapped for Collections.emptyList(), which is
        // immutable, so callers cannot add to an empty result.
        return result.isEmpty() ? Collections.emptyList() : result;
    }

    private static List<Column> columns(String line, Pattern pattern) {
        // Lines that NullHelp.isEmpty treats as empty yield no Line, even if the pattern would
        // match an empty string.
        if (NullHelp.isEmpty(line)) return null;

        Matcher matcher = pattern.matcher(line);
        // The first find only tests for any match; reset rewinds the matcher so the loop below
        // starts again at index 0 and collects every match, e.g. "abab" with pattern ab gives
        // Column(0,2) and Column(2,4).
        if (!matcher.find()) {
            return null;
        }
        matcher.reset();
        List<Column> columns = new ArrayList<>();
        while (matcher.find()) {
            columns.add(new Column(matcher.start(), matcher.end()));
        }
        return columns;
    }

    /**
     * 全文匹配
     *
     * @param dir     搜索匹配的目录
     * @param pattern 匹配规则
     * @return 匹配的文件信息
     */
    public static List<FileInfo> match(File dir, FileMatchPattern pattern) {
        return match(dir, pattern, true);
    }

    /**
     * 全文匹配
     *
     * @param dir       搜索匹配的目录
     * @param pattern   匹配规则
     * @param recursive 是否递归搜索
     * @return 匹配的文件信息
     */
    public static List<FileInfo> match(File dir, Pattern pattern, boolean recursive) {
        // A null Pattern stays null so the main overload returns an empty list; otherwise the same
        // Pattern is handed back for every file, ignoring workDir and file.
        return match(dir, pattern == null ? null : (f, e) -> pattern, recursive);
    }

    /**
     * 全文匹配
     *
     * @param dir     搜索匹配的目录
     * @param pattern 匹配规则
     * @return 匹配的文件信息
     */
    public static List<FileInfo> match(File dir, Pattern pattern) {
        return match(dir, pattern, true);
    }

    /**
     * 全文匹配
     *
     * @param dir       搜索匹配的目录
     * @param pattern   匹配规则
     * @param recursive 是否递归搜索
     * @return 匹配的文件信息
     */
    public static List<FileInfo> match(File dir, String pattern, boolean recursive) {
        // An empty string is treated like null and gives an empty result; an invalid expression
        // throws PatternSyntaxException from Pattern.compile before any file is read.
        return match(dir, NullHelp.isEmpty(pattern) ? null : Pattern.compile(pattern), recursive);
    }

    /**
     * 全文匹配
     *
     * @param dir     搜索匹配的目录
     * @param pattern 匹配规则
     * @return 匹配的文件信息
     */
    public static List<FileInfo> match(File dir, String pattern) {
        return match(dir, pattern, true);
    }
}
