/*
 * Collects the types that Java sources depend on. visit queues each .java file under a file or
 * folder once, then reads the queued files line by line. Lines before the package line are not
 * scanned. After it, import lines are reduced to a package name or a top-level class name, and
 * other lines are scanned for qualified or capitalized simple names. Each new name must pass a
 * filter and a per-instance visited set before subclasses receive it through the abstract visit
 * methods. The queue and the sets persist across visit calls until reset.
 */
package shz.core.tools;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.regex.Pattern;

import shz.core.NullHelp;
import shz.core.RegexHelp;
import shz.core.io.FileVisitor;
import shz.core.io.IOHelp;
import shz.core.reference.LReference;

/**
 * Java文件导入访问器.
 *
 * @see IOHelp
 */
abstract class FileImportVisitor {
  /**
   * Group 1 captures a qualified name up to its first capitalized segment, e.g. "a.b.Foo" from
   * "a.b.Foo.Bar", and group 2 captures a capitalized simple name. The name must start the line or
   * follow whitespace or one of < ( { , and must end at a delimiter or the line end.
   */
  private static final Pattern p = Pattern.compile("(?:^|.*?[\\s<({,])" +
      "(?:([a-z]\\w*(?:\\.[a-z]\\w*)*?\\.[A-Z]\\w*)(?:\\.[a-zA-Z]\\w*)*" +
      "|([A-Z]\\w*)(?:\\.[a-zA-Z]\\w*)*)(?:[\\s><()};,.].*?|$)");
  static final String package_prefix = "package ";
  static final String import_prefix = "import ";
  static final String import_static_prefix = "import static ";

  private final Queue<File> fileQueue = new LinkedList<>();
  private final Set<File> visitedFiles = new HashSet<>();
  private final Set<String> visitedPackageNames = new HashSet<>();
  /**
   * Shared by filterAndOfferClassName and offerClassName, so each class name reaches a visit
   * method at most once per instance.
   */
  private final Set<String> visitedClassNames = new HashSet<>();

  /**
   * 遍历指定文件所在路径并处理Java文件中<b><code>package</code></b>,
   * <b><code>import</code></b>和<b><code>import static</code></b>, 及直接引用的类,
   * 其中间接引用的类将不做处理.
   *
   * @param file 文件或文件夹.
   */
  protected final void visit(File file) {
    FileVisitor.visit(file, (dir, f) -> {
      if (f.getName().endsWith(".java")) {
        offerFile(f);
      }
      return false;
    });
    // The loop runs until the queue is empty, so files offered while reading are also read in this
    // call.
    while (!fileQueue.isEmpty()) {
      readFile(fileQueue.poll());
    }
  }

  /**
   * 添加文件.
   *
   * @param file 文件.
   * @return {@code true} -> 添加成功.
   */
  protected final boolean offerFile(File file) {
    // Returns true only the first time a file is seen; repeat offers leave the queue unchanged.
    return !visitedFiles.contains(file) && visitedFiles.add(file) && fileQueue.offer(file);
  }

  /**
   * 逐行读取指定文件.
   *
   * @param file 文件.
   * @throws NullPointerException {@code file == null}.
   */
  private void readFile(File file) {
    // Stays null until a package line is found, so a file with no package line has none of its
    // lines scanned.
    LReference<String> packageNameRef = new LReference<>();
    IOHelp.read(IOHelp.newBufferedReader(file.toPath()), null, line -> {
      if (NullHelp.isBlank(line)) {
        return line;
      }
      if (packageNameRef.get() == null) {
        if (line.startsWith(package_prefix)) {
          packageNameRef.set(line.substring(
              package_prefix.length(),
              line.indexOf(';')
          ));
          // When the filter rejects the package, the callback returns null to IOHelp.read instead
          // of the line.
          if (!filterFilePackageName(packageNameRef.get())) {
            return null;
          }
        }
        return line;
      }
      if (line.startsWith(import_prefix)) {
        String s;
        if (line.startsWith(import_static_prefix)) {
          s = line.substring(
              import_static_prefix.length(),
              line.indexOf(';')
          );
        } else {
          s = line.substring(
              import_prefix.length(),
              line.indexOf(';')
          );
        }
        // For a wildcard import, scan the text before ".*" for the first '.' followed by an
        // uppercase letter. "a.b.*" (length 5, len 2) has none, so i == len and s becomes "a.b".
        // "a.b.Foo.*" stops at i = 3, and s becomes "a.b.Foo".
        if (s.charAt(s.length() - 1) == '*') {
          int len = s.length() - 3, i = 0;
          for (; i < len; i++) {
            if (s.charAt(i) == '.' && Character.isUpperCase(s.charAt(i + 1))) {
              break;
            }
          }
          if (i == len) {
            s = s.substring(0, len + 1);
            if (filterAndOfferPackageName(s)) {
              visitPackageName(s);
            }
          } else {
            s = s.substring(0, s.indexOf('.', i + 1));
            if (filterAndOfferClassName(s)) {
              visitClassName(s);
            }
          }
        } else {
          // A name starting with an uppercase letter has no package and is taken whole as the
          // class name.
          if (Character.isUpperCase(s.charAt(0))) {
            if (filterAndOfferClassName(s)) {
              visitClassName(s);
            }
          } else {
            // The name is cut after its first capitalized segment, so nested types and static
            // members map to the top-level class: "a.b.Foo.bar" becomes "a.b.Foo". A name with no
            // capitalized segment visits nothing.
            int idx = s.lastIndexOf('.');
            if (idx != -1) {
              for (int i = 0; i <= idx; i++) {
                if (s.charAt(i) == '.' && Character.isUpperCase(s.charAt(i + 1))) {
                  idx = s.indexOf('.', i + 1);
                  if (idx != -1) {
                    s = s.substring(0, idx);
                  }
                  if (filterAndOfferClassName(s)) {
                    visitClassName(s);
                  }
                  return line;
                }
              }
            }
          }
        }
      } else {
        RegexHelp.visitMatch(line, p, matcher -> {
          String s = matcher.group(1);
          if (s != null) {
            if (filterAndOfferClassName(s)) {
              visitClassName(s);
            }
          } else {
            s = matcher.group(2);
            // A simple name is assumed to be in the current package. It is handed over only if a
            // .java file of that name sits beside the current file, but it is recorded as visited
            // even when no such file exists.
            String className = packageNameRef.get() + '.' + s;
            if (filterAndOfferClassName(className)) {
              File f = new File(file.getParentFile(), s + ".java");
              if (f.exists() && f.isFile()) {
                visitClassNameFile(className, f);
              }
            }
          }
        });
      }
      return line;
    }, null);
  }

  /**
   * 过滤文件的包名, 基类默认不解析包名以"java."和"javax."开头的文件.
   *
   * @return {@code true} -> 解析此文件.
   */
  protected boolean filterFilePackageName(String packageName) {
    return !(packageName.startsWith("java.") || packageName.startsWith("javax."));
  }

  /**
   * 过滤并将包名添加到队列.
   *
   * @param packageName 包名.
   * @return {@code true} -> 添加成功.
   */
  protected final boolean filterAndOfferPackageName(String packageName) {
    return filterPackageName(packageName) && !visitedPackageNames.contains(packageName) && visitedPackageNames.add(packageName);
  }

  /**
   * 过滤包名, 基类默认不处理此包名以"java."和"javax."开头的包名.
   *
   * @return {@code true} -> 解析此包名.
   */
  protected boolean filterPackageName(String packageName) {
    return !(packageName.startsWith("java.") || packageName.startsWith("javax."));
  }

  /**
   * 访问包名.
   */
  protected abstract void visitPackageName(String packageName);

  /**
   * 过滤并将类名添加到队列.
   *
   * @param className 类名.
   * @return {@code true} -> 添加成功.
   */
  protected final boolean filterAndOfferClassName(String className) {
    return filterClassName(className) && !visitedClassNames.contains(className) && visitedClassNames.add(className);
  }

  /**
   * 过滤类名, 基类默认不处理以"java."和"javax."开头的类.
   *
   * @return {@code true} -> 解析此类.
   */
  protected boolean filterClassName(String className) {
    return !(className.startsWith("java.") || className.startsWith("javax."));
  }

  /**
   * 访问类名.
   */
  protected abstract void visitClassName(String className);

  /**
   * 访问类名及其所在文件.
   */
  protected abstract void visitClassNameFile(String className, File file);

  /**
   * 添加已解析的类, 已添加的类返回{@code false}.
   *
   * @param className 类名.
   * @return {@code true} -> 添加成功.
   */
  protected final boolean offerClassName(String className) {
    // Applies no filter, so a name can be marked as handled whatever filterClassName returns.
    return !visitedClassNames.contains(className) && visitedClassNames.add(className);
  }

  /**
   * 重置.
   */
  public void reset() {
    // Clears the queue and all visited sets so the instance can start a fresh visit.
    fileQueue.clear();
    visitedFiles.clear();
    visitedPackageNames.clear();
    visitedClassNames.clear();
  }
}
