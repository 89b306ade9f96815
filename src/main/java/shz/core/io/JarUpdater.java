package shz.core.io;

import java.io.File;
import java.nio.file.StandardOpenOption;
import java.util.jar.JarEntry;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class JarUpdater extends ZipUpdater {
	@Override
	protected ZipInputStream zis(File file) {
		// DELETE_ON_CLOSE asks that the source jar be deleted once this input stream is closed.
		return IOHelp.newJarInputStream(file.toPath(), StandardOpenOption.READ, StandardOpenOption.DELETE_ON_CLOSE);
	}

	@Override
	protected ZipOutputStream zos(File file) {
		return IOHelp.newJarOutputStream(file.toPath());
	}

	@Override
	protected ZipEntry entry(String name) {
		return new JarEntry(name);
	}
}
