/*
 * Static helpers for zip and jar archives. They pack files and directory trees into a zip, extract
 * a zip under a target directory and pull one named entry into memory. They also copy classpath
 * resources out of jars, build and re-manifest jars, gunzip a stream to text and compute CRC32
 * checksums three ways. IOException is rethrown as PRException throughout, and entry names built
 * here use '/' with a trailing '/' for directories.
 */
package shz.core.io;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import shz.core.NullHelp;
import shz.core.PRException;
import shz.core.type.TypeHelp;

/**
 * zip/jar文件工具类
 * 
 * @see IOHelp
 */
public final class ZipHelp {
	private ZipHelp() {
		throw new IllegalStateException();
	}

	/**
	 * 压缩文件
	 * 
	 * @param srcs        源文件集
	 * @param des         压缩包实例
	 * @param streamFunc  zos生成函数
	 * @param entrySetter {@link ZipEntry} 设置函数
	 * @throws PRException
	 */
	public static void compress(Set<File> srcs, File des, Function<File, ZipOutputStream> streamFunc,
			Consumer<ZipEntry> entrySetter) {
		// With no streamFunc a plain zip stream is opened, and try-with-resources closes it after
		// all sources. Null, missing or unreadable sources are skipped. Each source starts with an
		// empty prefix, so a source directory docs holding a.txt yields the entry docs/a.txt.
		try (ZipOutputStream zos = streamFunc == null ? IOHelp.newZipOutputStream(des.toPath()) : streamFunc.apply(des)) {
			srcs.stream().filter(Objects::nonNull).filter(f -> f.exists() && f.canRead())
					.forEach(f -> compress(zos, entrySetter, "", f));
		} catch (IOException e) {
			throw PRException.of(e);
		}
	}

	/**
	 * 压缩文件
	 * 
	 * @param zos         zip输出流
	 * @param entrySetter {@link ZipEntry} 设置函数
	 * @param entryName   {@link ZipEntry} 名称前缀
	 * @param files       文件集
	 */
	public static void compress(ZipOutputStream zos, Consumer<ZipEntry> entrySetter, String entryName,
			File... files) {
		// Each entry name is the prefix plus the file name. A directory extends the prefix with
		// its name and '/', and a directory with no children is kept as its own entry: empty dir e
		// under prefix d/ gives d/e/.
		Arrays.stream(files).forEach(f -> {
			if (f.isFile()) {
				BufferedInputStream bis = IOHelp.newBufferedInputStream(f.toPath(), StandardOpenOption.READ);
				try {
					ZipEntry entry = new ZipEntry(entryName + f.getName());
					// The setter sees the entry before putNextEntry writes its header, so the
					// method, time or comment must be set here.
					if (entrySetter != null) entrySetter.accept(entry);
					zos.putNextEntry(entry);
				} catch (IOException e) {
					IOHelp.close(bis);
					throw PRException.of(e);
				}
				// The callback closes the entry, so the next putNextEntry starts fresh, and it
				// also closes bis.
				IOHelp.read(bis, zos, IOHelp.DEFAULT_DATA_SIZE, null, (input, output) -> {
					try {
						output.closeEntry();
					} catch (IOException e) {
						throw PRException.of(e);
					} finally {
						IOHelp.close(input);
					}
				});
			} else {
				File[] fs = f.listFiles();
				if (NullHelp.isEmpty(fs)) {
					try {
						zos.putNextEntry(new ZipEntry(entryName + f.getName() + "/"));
					} catch (IOException e) {
						throw PRException.of(e);
					}
				} else compress(zos, entrySetter, entryName + f.getName() + "/", fs);
			}
		});
	}

	public static void compress(Set<File> srcs, File des) {
		compress(srcs, des, null, null);
	}

	/**
	 * 解压缩文件
	 * 
	 * @param src         压缩包实例
	 * @param des         目标文件夹
	 * @param entrySetter {@link ZipEntry} 设置函数
	 * @throws PRException
	 */
	public static void decompress(File src, File des, Consumer<ZipEntry> entrySetter) {
		if (src == null) return;
		FileHelp.checkCopyDir(des);
		ZipFile zip;
		try {
			zip = new ZipFile(src);
		} catch (IOException e) {
			throw PRException.of(e);
		}
		Enumeration<? extends ZipEntry> entries = zip.entries();
		ZipEntry entry;
		File f;
		InputStream is = null;
		try {
			String desPath = des.getCanonicalPath();
			// The trailing separator stops a sibling such as /tmp/outside from passing the prefix
			// test for the target /tmp/out.
			if (!desPath.endsWith(File.separator)) desPath += File.separator;
			while (entries.hasMoreElements()) {
				// Directory entries are skipped and get no file of their own.
				if ((entry = entries.nextElement()).isDirectory()) continue;
				f = new File(des, entry.getName());
				// Canonical paths resolve '..' and links. With target /tmp/out, the entry ../x.txt
				// becomes /tmp/x.txt, fails the test and aborts extraction with a PRException.
				if (!f.getCanonicalPath().startsWith(desPath))
					throw new IOException("Entry is outside of the target dir: " + entry.getName());
				FileHelp.checkWriteFile(f);
				if (entrySetter != null) entrySetter.accept(entry);
				is = zip.getInputStream(entry);
				// The callback closes each file's output stream.
				IOHelp.read(is, IOHelp.newBufferedOutputStream(f.toPath()), IOHelp.DEFAULT_DATA_SIZE, null, (input, output) -> {
					IOHelp.close(output);
				});
			}
		} catch (IOException e) {
			throw PRException.of(e);
		} finally {
			IOHelp.close(is, zip);
		}
	}

	public static void decompress(File src, File des) {
		decompress(src, des, null);
	}

	public static InputStream getIsFromZis(ZipInputStream zis, String entryName) {
		// The scan goes forward from the stream's current position, and names are compared
		// exactly, with no leading '/'. A miss reads the stream to its end and returns null.
		if (zis == null || NullHelp.isBlank(entryName)) return null;
		ZipEntry entry;
		try {
			while ((entry = zis.getNextEntry()) != null) if (entry.getName().equals(entryName))
				return new ByteArrayInputStream(IOHelp.read(zis, IOHelp.DEFAULT_DATA_SIZE, null));
			return null;
		} catch (IOException e) {
			throw PRException.of(e);
		}
	}

	public static InputStream getIsFromZipFile(ZipFile zip, String entryName) {
		if (zip == null || NullHelp.isBlank(entryName)) return null;
		Enumeration<? extends ZipEntry> entries = zip.entries();
		ZipEntry entry;
		try {
			while (entries.hasMoreElements()) if ((entry = entries.nextElement()).getName().equals(entryName))
				return new ByteArrayInputStream(IOHelp.read(zip.getInputStream(entry), IOHelp.DEFAULT_DATA_SIZE, null));
			return null;
		} catch (IOException e) {
			throw PRException.of(e);
		}
	}

	public static InputStream getIsFromJis(JarInputStream jis, String entryName) {
		if (jis == null || NullHelp.isBlank(entryName)) return null;
		JarEntry entry;
		try {
			// JarInputStream consumes the manifest itself, so META-INF/MANIFEST.MF is normally not
			// found here; getManifest gives it instead.
			while ((entry = jis.getNextJarEntry()) != null) if (entry.getName().equals(entryName))
				return new ByteArrayInputStream(IOHelp.read(jis, IOHelp.DEFAULT_DATA_SIZE, null));
			return null;
		} catch (IOException e) {
			throw PRException.of(e);
		}
	}

	public static InputStream getIsFromJarFile(JarFile jar, String entryName) {
		if (jar == null || NullHelp.isBlank(entryName)) return null;
		Enumeration<JarEntry> entries = jar.entries();
		JarEntry entry;
		try {
			while (entries.hasMoreElements()) if ((entry = entries.nextElement()).getName().equals(entryName))
				return new ByteArrayInputStream(IOHelp.read(jar.getInputStream(entry), IOHelp.DEFAULT_DATA_SIZE, null));
			return null;
		} catch (IOException e) {
			throw PRException.of(e);
		}
	}

	/**
	 * 从Jar资源中复制资源文件至目标目录
	 * 
	 * @param cls      参考类
	 * @param entryRel 以'/'开头,后续为以'/'分割的相对路径
	 * @param dir      要存放到的目录
	 * @return 复制得到的文件
	 */
	public static File copyFromJarByClass(Class<?> cls, String entryRel, File dir) {
		File file;
		// new File(dir, "/conf/a.yml") joins the leading-'/' path under dir, so dir /tmp gives
		// /tmp/conf/a.yml. With no dir, the working directory is the base.
		if (dir != null) file = new File(dir, entryRel);
		else file = new File(System.getProperty("user.dir"), entryRel);
		File parentFile = file.getParentFile();
		if (parentFile.mkdirs() || parentFile.exists()) {
			// A leading '/' makes getResource resolve from the classpath root rather than from
			// cls's package.
			URL url = cls.getResource(entryRel);
			if (url == null) return null;
			try {
				URLConnection conn = url.openConnection();
				InputStream is;
				// Resources inside a jar are read from the JarFile that the connection opened.
				// Others, such as files in a classes directory, come from the connection's own
				// stream.
				if (conn instanceof JarURLConnection) {
					// 以连接给出的条目名查找, 条目名不以'/'开头
					JarURLConnection jarConn = (JarURLConnection) conn;
					is = getIsFromJarFile(jarConn.getJarFile(), jarConn.getEntryName());
				} else is = conn.getInputStream();
				IOHelp.read(is, IOHelp.newBufferedOutputStream(file.toPath()));
			} catch (IOException e) {
				throw PRException.of(e);
			}
			return file;
		} else return null;
	}

	public static File copyFromJarByClass(Class<?> cls, String entryRel) {
		return copyFromJarByClass(cls, entryRel, null);
	}

	public static File copyFromJarByClass(Class<?> cls, File dir) {
		// The binary name gives the class file path: shz.core.io.ZipHelp becomes
		// /shz/core/io/ZipHelp.class, and a nested class keeps its $, as in Outer$Inner.class.
		return copyFromJarByClass(cls, "/"+cls.getName().replace('.', '/') + ".class", dir);
	}

	public static File copyFromJarByClass(Class<?> cls) {
		return copyFromJarByClass(cls, (File) null);
	}

	public static JarFile getJarFile(URL url) {
		if (url == null) return null;
		try {
			URLConnection conn = url.openConnection();
			// A jar: URL reuses the connection's JarFile. Any other URL's path is passed through
			// FileHelp.decodePath and opened as a JarFile.
			return conn instanceof JarURLConnection ? ((JarURLConnection) conn).getJarFile()
					: new JarFile(FileHelp.decodePath(url.getPath()));
		} catch (IOException e) {
			throw PRException.of(e);
		}
	}

	public static JarFile getJarFile(Class<?> cls) {
		return getJarFile(TypeHelp.toUrl(cls));
	}

	public static void makeJar(File file, JarOutputStream jos) {
		File[] files = file.listFiles();
		// The stream is closed whether or not the directory lists entries.
		if (NullHelp.nonEmpty(files)) try {
			// idx points just past the last '/' before file's own name, so entry names keep that
			// name as their root: /work/out with /work/out/app/Main.class gives
			// out/app/Main.class.
			int idx = file.getAbsolutePath().replace("\\", "/").lastIndexOf("/") + 1;
			for (File f : files) makeJar0(f, jos, idx);
		} catch (IOException e) {
			throw PRException.of(e);
		} finally {
			IOHelp.close(jos);
		}
		else IOHelp.close(jos);
	}

	/**
	 * Only regular files become entries and directories are only walked, so empty ones leave
	 * nothing in the jar.
	 */
	private static void makeJar0(File file, JarOutputStream jos, int idx) throws IOException {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (NullHelp.nonEmpty(files)) for (File f : files) makeJar0(f, jos, idx);
		} else {
			BufferedInputStream bis = IOHelp.newBufferedInputStream(file.toPath());
			jos.putNextEntry(new JarEntry(file.getAbsolutePath().replace("\\", "/").substring(idx)));
			IOHelp.read(bis, jos, IOHelp.DEFAULT_DATA_SIZE, null, (input, output) -> {
				try {
					output.closeEntry();
				} catch (IOException e) {
					throw PRException.of(e);
				} finally {
					IOHelp.close(input);
				}
			});
		}
	}

	public static void makeRunnableJar(JarInputStream jis, JarOutputStream jos) {
		JarEntry entry;
		try {
			while ((entry = jis.getNextJarEntry()) != null) {
				// The source manifest is dropped, so the new jar's manifest is whatever jos was
				// created with, as in the overloads below that pass one to newJarOutputStream.
				if ("META-INF/MANIFEST.MF".equals(entry.getName())) continue;
				jos.putNextEntry(entry);
				// Unlike compress, this callback only closes the entry and leaves jis open,
				// because the same stream yields the next entry.
				IOHelp.read(jis, jos, IOHelp.DEFAULT_DATA_SIZE, null, (input, output) -> {
					try {
						output.closeEntry();
					} catch (IOException e) {
						throw PRException.of(e);
					}
				});
			}
		} catch (IOException e) {
			throw PRException.of(e);
		} finally {
			IOHelp.close(jos, jis);
		}
	}

	public static void makeRunnableJar(JarInputStream jis, File newJar, Manifest manifest) {
		makeRunnableJar(jis, IOHelp.newJarOutputStream(newJar.toPath(), manifest));
	}

	public static void makeRunnableJar(JarInputStream jis, File newJar, String mainClass, String version) {
		Manifest manifest = jis.getManifest();
		if (manifest == null) manifest = new Manifest();
		Attributes attributes = manifest.getMainAttributes();
		// putValue returns the previous Main-Class. When there was one, jis is closed and no jar
		// is written, even though the in-memory manifest now holds mainClass.
		String oldMainClass = attributes.putValue("Main-Class", mainClass);
		if (oldMainClass != null) {
			IOHelp.close(jis);
			return;
		} else if (version == null) {
			// With no version given, an existing Manifest-Version is kept; otherwise
			// Signature-Version is used, so a manifest with only Signature-Version 1.0 gets
			// Manifest-Version 1.0.
			version = attributes.getValue("Manifest-Version");
			if (version == null) version = attributes.getValue("Signature-Version");
		}
		attributes.putValue("Manifest-Version", version);
		makeRunnableJar(jis, IOHelp.newJarOutputStream(newJar.toPath(), manifest));
	}

	public static String read(InputStream is, Charset charset) {
		try {
			return IOHelp.read(new BufferedReader(new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(IOHelp.read(is))),
					charset)));
		} catch (IOException e) {
			throw PRException.of(e);
		}
	}

	public static long checkSumInputStream(InputStream is) {
		CRC32 crc = new CRC32();
		try {
			// Bytes are read one at a time until -1, and CRC32.update(int) uses only the low eight
			// bits, so an empty stream gives 0. The stream is read to its end and not closed here.
			int c;
			while ((c = is.read()) != -1) crc.update(c);
		} catch (IOException e) {
			throw PRException.of(e);
		}
		return crc.getValue();
	}

	public static long checkSumRandomAccessFile(Path filename) {
		CRC32 crc = new CRC32();
		try (RandomAccessFile file = new RandomAccessFile(filename.toFile(), RAFMode.r.name())) {
			long len = file.length();
			for (long i = 0; i < len; i++) {
				// readByte returns a signed byte, but update keeps only its low eight bits, so the
				// sum matches the other two methods for the same content.
				file.seek(i);
				crc.update(file.readByte());
			}
		} catch (IOException e) {
			throw PRException.of(e);
		}
		return crc.getValue();
	}

	public static long checkSumMappedFile(Path filename) {
		CRC32 crc = new CRC32();
		// FileChannel.open with no options opens the file for reading only, which matches the
		// READ_ONLY mapping.
		try (FileChannel channel = FileChannel.open(filename)) {
			int len = (int) channel.size();
			MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, len);
			for (int i = 0; i < len; i++) crc.update(buffer.get(i));
		} catch (IOException e) {
			throw PRException.of(e);
		}
		return crc.getValue();
	}
}
