/*
 * Copies a file or folder to a destination and rewrites a package name by literal substring
 * replacement. Non-Java files are copied unchanged. In Java files, package and import names and
 * the package part of qualified names in other lines are rewritten unless filterPackageName
 * rejects them. For a folder, files under src/main/java or src/test/java also move into the
 * folders of the new package.
 */
package shz.core.tools;

import java.io.File;
import java.util.function.UnaryOperator;
import java.util.regex.Pattern;

import shz.core.NullHelp;
import shz.core.RegexHelp;
import shz.core.io.FileHelp;
import shz.core.io.FileUpdater;
import shz.core.io.FileVisitor;

/**
 * 导入更新器.
 */
public class ImportUpdater {
  /**
   * Group 1 is the lowercase package part of a qualified name with its trailing dot, e.g. "a.b."
   * in "a.b.Foo.bar". Only this part is passed to the operator.
   */
  private static final Pattern p = Pattern.compile(".*?([a-z]\\w*(?:\\.[a-z]\\w*)*?\\.)[A-Z]\\w*(?:\\.[a-zA-Z]\\w*)*.*?");

  /**
   * 更新Java源文件.
   *
   * @param operator 操作.
   */
  private void update(File src, File des, UnaryOperator<String> operator) {
    // 非java源文件直接复制
    if (!src.getName().endsWith(".java")) {
      FileHelp.copy(src, des);
      return;
    }
    FileUpdater.updateByLine(src, des, line -> {
      if (NullHelp.isBlank(line)) {
        return line;
      }
      if (line.startsWith("package ")) {
        return replace(line, "package ", operator);
      }
      if (line.startsWith("import ")) {
        if (line.startsWith("import static ")) {
          return replace(line, "import static ", operator);
        }
        return replace(line, "import ", operator);
      }
      return RegexHelp.replace(line, p, matcher -> {
        String g0 = matcher.group(0);
        String g1 = matcher.group(1);
        // String.replace swaps every occurrence of g1 inside the whole match, not only the
        // captured one.
        return filterPackageName(g1) ? g0.replace(g1, operator.apply(g1)) : g0;
      });
    });
  }

  /**
   * 过滤包名, 基类默认不处理此包名以"java."和"javax."开头的包名.
   *
   * @return {@code true} -> 解析此包名.
   */
  protected boolean filterPackageName(String packageName) {
    return !(packageName.startsWith("java.") || packageName.startsWith("javax."));
  }

  private String replace(String line, String prefix, UnaryOperator<String> operator) {
    String packageName = line.substring(prefix.length(), line.indexOf(';'));
    // The rebuilt line holds only the prefix, the rewritten name and ';'.
    return filterPackageName(packageName) ? prefix + operator.apply(packageName) + ';' : line;
  }

  /**
   * 更新.
   *
   * @param src            文件.
   * @param des            目标文件.
   * @param oldPackageName 旧包名.
   * @param newPackageName 新包名.
   */
  public final void update(File src, File des, String oldPackageName, String newPackageName) {
    NullHelp.requireNon(src == null || !src.exists());
    NullHelp.requireNonNull(des);
    NullHelp.requireNonBlank(oldPackageName);
    NullHelp.requireNonBlank(newPackageName);

    // With old "a.b" and new "x.y", "a.b.c" becomes "x.y.c".
    UnaryOperator<String> operator = s -> s.replace(oldPackageName, newPackageName);
    if (src.isFile()) {
      update(src, des, operator);
      return;
    }

    FileHelp.checkCopyDir(des);

    String srcPath = src.getAbsolutePath().replace(File.separatorChar, '/');
    // Neither root may contain a src, main, java or test folder, so these segments can only appear
    // in the part of each path below the root.
    NullHelp.requireNon(srcPath.contains("/src/"));
    NullHelp.requireNon(srcPath.contains("/main/"));
    NullHelp.requireNon(srcPath.contains("/java/"));
    NullHelp.requireNon(srcPath.contains("/test/"));

    String desPath = des.getAbsolutePath().replace(File.separatorChar, '/');
    NullHelp.requireNon(desPath.contains("/src/"));
    NullHelp.requireNon(desPath.contains("/main/"));
    NullHelp.requireNon(desPath.contains("/java/"));
    NullHelp.requireNon(desPath.contains("/test/"));

    String oldPath = '/' + oldPackageName.replace('.', '/') + '/';
    String newPath = '/' + newPackageName.replace('.', '/') + '/';

    FileVisitor.visit(src, (d, f) -> {
      String filePath = f.getAbsolutePath().replace(File.separatorChar, '/');
      if (filePath.contains("/src/main/java/") || filePath.contains("/src/test/java/")) {
        // With src "/p", des "/q", old "a.b" and new "x.y", "/p/m/src/main/java/a/b/C.java" is
        // written to "/q/m/src/main/java/x/y/C.java".
        filePath = filePath.replace(oldPath, newPath);
      }
      update(f, new File(desPath, filePath.substring(srcPath.length())), operator);
      return false;
    });
  }
}
