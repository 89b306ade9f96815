/*
 * Adapts ZipUpdater to jar archives: the input is a JarInputStream, new entries are JarEntry
 * objects, and the output jar carries the source manifest.
 */
package shz.core.io;

import java.io.File;
import java.nio.file.StandardOpenOption;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class JarUpdater extends ZipUpdater {
	/** 源jar的清单,JarInputStream不将其作为条目返回,由zos写入新jar */
	private Manifest manifest;

	@Override
	protected ZipInputStream zis(File file) {
		JarInputStream jis = IOHelp.newJarInputStream(file.toPath(), StandardOpenOption.READ);
		// zos reads this field, so zis must be called first for the manifest to carry over.
		manifest = jis.getManifest();
		return jis;
	}

	@Override
	protected ZipOutputStream zos(File file) {
		return IOHelp.newJarOutputStream(file.toPath(), manifest);
	}

	@Override
	protected ZipEntry entry(String name) {
		return new JarEntry(name);
	}
}
