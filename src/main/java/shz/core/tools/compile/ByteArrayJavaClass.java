/*
 * In-memory class file for the Java compiler API. The compiler writes bytecode into the single
 * stream that openOutputStream returns, and getBytes copies it out. The URI path replaces dots
 * with slashes, so a.b.C maps to a/b/C.class.
 */
package shz.core.tools.compile;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URI;

import javax.tools.SimpleJavaFileObject;

/**
 * 保存在内存中的class字节码
 */
public class ByteArrayJavaClass extends SimpleJavaFileObject {
  private final ByteArrayOutputStream stream = new ByteArrayOutputStream();

  public ByteArrayJavaClass(String className) {
    super(URI.create("bytes:///" + className.replace('.', '/') + Kind.CLASS.extension), Kind.CLASS);
  }

  @Override
  public OutputStream openOutputStream() {
    return stream;
  }

  public byte[] getBytes() {
    return stream.toByteArray();
  }
}
