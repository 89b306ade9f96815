package shz.core.tools.compile;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.ToolProvider;

import shz.core.NullHelp;
import shz.core.PRException;
import shz.core.ToList;
import shz.core.cl.CustomClassLoader;
import shz.core.io.FileSearcher;
import shz.core.io.IOHelp;

/**
 * 编译Java文件.
 */
public final class CompileHelp {
  /**
   * Throws so the utility class cannot be instantiated, even through reflection.
   */
  private CompileHelp() {
    throw new IllegalStateException();
  }

  /**
   * java文件编译.
   *
   * @param out        标准输出.
   * @param err        错误输出.
   * @param encoding   java文件编码, 为空则不指定.
   * @param target     class文件版本, 为空则不指定.
   * @param sourcepath 源码路径.
   * @param cp         class路径.
   * @param d          编译文件夹.
   * @param files      待编译文件.
   * @return {@code 0} -> 编译成功.
   * @throws PRException I/O异常.
   */
  public static int compile(OutputStream out, OutputStream err, String encoding,
      String target, String sourcepath, String cp, File d, String... files) {
    // d和files不能为空, 且d需要创建成功或已存在
    NullHelp.requireNon(d == null || NullHelp.isEmpty(files) || (!d.mkdirs() && !d.exists()));
    // 编译参数
    List<String> ps = new LinkedList<>();
    // Blank options are left out so javac keeps its defaults. Each flag is followed by its value.
    if (NullHelp.nonBlank(encoding)) {
      ps.add("-encoding");
      ps.add(encoding);
    }
    if (NullHelp.nonBlank(target)) {
      ps.add("-source");
      ps.add(target);
      ps.add("-target");
      ps.add(target);
    }
    if (NullHelp.nonBlank(sourcepath)) {
      ps.add("-sourcepath");
      ps.add(sourcepath);
    }
    if (NullHelp.nonBlank(cp)) {
      ps.add("-cp");
      ps.add(cp);
    }
    try {
      ps.add("-d");
      // getCanonicalPath may throw IOException, which is rethrown as PRException.
      ps.add(d.getCanonicalPath());

      // 添加待编译文件, 每个文件作为单独的参数
      for (String file : files) {
        // Null entries are skipped.
        if (file != null) {
          ps.add(file);
        }
      }
      // Null input and output streams make javac use System.in, System.out and System.err.
      // getSystemJavaCompiler returns null when no compiler is available, for example on a plain
      // JRE.
      return ToolProvider.getSystemJavaCompiler()
          .run(null, out, err, ps.toArray(new String[0]));
    } catch (IOException e) {
      throw PRException.of(e);
    }
  }

  public static int compile(String sourcepath, String cp, File d, String... files) {
    // Defaults are UTF-8 source encoding and class file target 17.
    return compile(null, null, "UTF-8", "17", sourcepath, cp, d, files);
  }

  public static int compile(File d, String... files) {
    return compile(null, null, "UTF-8", "17", null, null, d, files);
  }

  /* ********************************************************************************
   *
   * javac API
   *
   * ******************************************************************************** */

  /**
   * 搜寻Java文件.
   *
   * @param cls     类.
   * @param upLevel 搜寻层级.
   * @return 搜寻到的Java文件.
   * @throws NullPointerException {@code cls==null}.
   */
  public static File findFile(Class<?> cls, int upLevel) {
    String name = cls.getName();
    int idx = name.indexOf('$');
    if (idx != -1) {
      name = name.substring(0, idx);
    }
    FileSearcher fileSearcher = new FileSearcher("**/" + name.replace('.', '/') + ".java") {
      @Override
      protected int upLevel() {
        return upLevel;
      }
    };
    return fileSearcher.search();
  }

  /**
   * 搜寻Java文件.
   *
   * @param cls 类.
   * @return 搜寻到的Java文件.
   * @throws NullPointerException {@code cls==null}.
   */
  public static File findFile(Class<?> cls) {
    return findFile(cls, 3);
  }

  /**
   * 编译Java文件.
   *
   * @param consumer 编译Java文件消费者.
   * @param locale   本地环境.
   * @param charset  编码.
   * @throws NullPointerException {@code consumer == null}.
   */
  public static void compile(CompilerConsumer consumer, Locale locale, Charset charset) {
    // The file manager is closed even if the consumer throws, so the consumer must not keep it
    // after accept returns.
    JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
    DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
    JavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, locale, charset);
    try {
      consumer.accept(compiler, fileManager, diagnostics);
    } finally {
      IOHelp.close(fileManager);
    }
  }

  /**
   * 编译Java文件.
   *
   * @param consumer 编译Java文件消费者.
   * @throws NullPointerException {@code consumer == null}.
   */
  public static void compile(CompilerConsumer consumer) {
    compile(consumer, null, null);
  }

  /**
   * 在内存中编译并加载Java文件.
   *
   * @param consumer                  编译任务消费者.
   * @param locale                    本地环境, 为 {@code null} 默认系统语言环境.
   * @param charset                   编码, 为 {@code null} 默认系统编码.
   * @param outSupplier               标准输出.
   * @param optionsSupplier           配置项.
   * @param classesSupplier           注解处理的类名.
   * @param compilationUnitsSupplier  编译单元, 为 {@code null} 或空则取消编译任务.
   */
  public static void compile(
      CompilationTaskConsumer consumer,
      Locale locale, Charset charset,
      Supplier<Writer> outSupplier,
      Supplier<Iterable<String>> optionsSupplier,
      Supplier<Iterable<String>> classesSupplier,
      Supplier<Iterable<? extends JavaFileObject>> compilationUnitsSupplier) {
    // With no compilation units the consumer is never called.
    if (compilationUnitsSupplier == null) {
      return;
    }
    Iterable<? extends JavaFileObject> javaFileObjects = compilationUnitsSupplier.get();
    if (NullHelp.isEmpty(javaFileObjects)) {
      return;
    }
    JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
    DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
    JavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, locale, charset);

    Map<String, ByteArrayJavaClass> byteArrayJavaClassMap = new HashMap<>();
    // Every generated class file, nested and anonymous ones included, is kept in memory under its
    // binary name. Nothing is written to disk.
    fileManager = new ForwardingJavaFileManager<JavaFileManager>(fileManager) {
      @Override
      public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind, FileObject sibling) {
        ByteArrayJavaClass javaFileObject = new ByteArrayJavaClass(className);
        byteArrayJavaClassMap.put(className, javaFileObject);
        return javaFileObject;
      }
    };

    // Null suppliers give null arguments, which javac treats as System.err for output and as no
    // options or annotation classes.
    JavaCompiler.CompilationTask task = compiler.getTask(
        outSupplier == null ? null : outSupplier.get(),
        fileManager, diagnostics,
        optionsSupplier == null ? null : optionsSupplier.get(),
        classesSupplier == null ? null : classesSupplier.get(), javaFileObjects);

    Boolean result = task.call();
    IOHelp.close(fileManager);

    // The loader finds bytes only for classes produced by this task.
    CustomClassLoader loader = new CustomClassLoader(name -> {
      ByteArrayJavaClass byteArrayJavaClass = byteArrayJavaClassMap.get(name);
      return byteArrayJavaClass == null ? null : byteArrayJavaClass.getBytes();
    });
    // Classes that fail to load are dropped. The order follows the map, not the source.
    List<Class<?>> classes = ToList.explicitCollect(
        byteArrayJavaClassMap.keySet().stream().map(name -> {
          try {
            return loader.loadClass(name);
          } catch (ClassNotFoundException e) {
            return null;
          }
        }).filter(Objects::nonNull), byteArrayJavaClassMap.size());
    // Called even when compilation failed. In that case result is false and classes holds whatever
    // was generated.
    consumer.accept(result, diagnostics, classes);
  }

  /**
   * 在内存中编译并加载Java文件.
   *
   * @param consumer                  编译任务消费者.
   * @param compilationUnitsSupplier  编译单元, 为 {@code null} 或空则取消编译任务.
   */
  public static void compile(CompilationTaskConsumer consumer,
      Supplier<Iterable<? extends JavaFileObject>> compilationUnitsSupplier) {
    compile(consumer, null, null, null, null, null, compilationUnitsSupplier);
  }

  /* ********************************************************************************
   *
   * 接口
   *
   * ******************************************************************************** */

  /**
   * 编译Java文件消费者.
   */
  @FunctionalInterface
  public interface CompilerConsumer {
    /**
     * 编译Java文件.
     *
     * @param compiler     编译器.
     * @param fileManager  文件管理.
     * @param diagnostics  诊断.
     */
    void accept(JavaCompiler compiler, JavaFileManager fileManager, DiagnosticCollector<JavaFileObject> diagnostics);
  }

  /**
   * 编译任务消费者.
   */
  @FunctionalInterface
  public interface CompilationTaskConsumer {
    /**
     * 接收编译任务.
     *
     * @param result       结果.
     * @param diagnostics  诊断.
     * @param classes      结果类.
     */
    void accept(Boolean result, DiagnosticCollector<JavaFileObject> diagnostics, List<Class<?>> classes);
  }
}
