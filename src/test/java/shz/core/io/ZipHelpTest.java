/*
 * Exercises ZipHelp, ZipUpdater and JarUpdater on real files in a JUnit temp directory. It covers
 * zipping and unzipping a tree, rewriting an archive entry by entry, building plain and runnable
 * jars, reading gzip text and computing CRC32 checksums. The updaters are subclassed inline:
 * filter picks RETAIN, IGNORE or MODIFY for each entry, modify replaces an entry's content, and
 * supplier hands out new entries until it returns null. Other tests check that an update keeps the
 * manifest, that a failed update leaves the archive as it was, and that a jar with sizes in its
 * local headers can be turned into a runnable jar.
 */
package shz.core.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import shz.core.PRException;

class ZipHelpTest {

    /**
     * Names are sorted so that assertions do not depend on the order in which entries were
     * written.
     */
    static List<String> names(File zip) throws IOException {
        try (ZipFile zf = new ZipFile(zip)) {
            return zf.stream().map(ZipEntry::getName).sorted().collect(Collectors.toList());
        }
    }

    @Test
    void zipAndJar(@TempDir File dir) throws IOException {
        File in = new File(dir, "in"), h = new File(in, "d/h.txt"), b = new File(in, "b.bin");
        FileHelp.writeString(h, List.of("hi"));
        byte[] data = FileHelpTest.bytes100();
        FileHelp.writeBytes(b, data);

        File zip = new File(dir, "z.zip"), out = new File(dir, "out");
        // The set holds directory d and file b. The expected paths below show that d keeps its own
        // name as a prefix, while the enclosing in directory does not appear.
        ZipHelp.compress(Set.of(h.getParentFile(), b), zip);
        ZipHelp.decompress(zip, out);
        // The one-line list ["hi"] reads back as "hi\n", with a line break after the line.
        assertEquals("hi\n", FileHelp.readString(new File(out, "d/h.txt")));
        assertArrayEquals(data, FileHelp.readBytes(new File(out, "b.bin")));

        new ZipUpdater() {
            @Override
            protected State filter(ZipEntry entry) {
                return entry.getName().endsWith(".bin") ? State.IGNORE : State.RETAIN;
            }

            @Override
            protected Supplier<Entry> supplier() {
                // The list is mutable because the supplier consumes it with remove. Once it is
                // empty, the supplier returns null to end the additions.
                List<Entry> entries = new ArrayList<>(List.of(new Entry("n.txt", new ByteArrayInputStream(new byte[]{'n'}))));
                return () -> entries.isEmpty() ? null : entries.remove(0);
            }
        }.update(zip);
        // The .bin entry was dropped, n.txt was appended and d/h.txt was retained.
        assertEquals(List.of("d/h.txt", "n.txt"), names(zip));

        File jar = new File(dir, "a.jar");
        ZipHelp.makeJar(in, IOHelp.newJarOutputStream(jar.toPath()));
        // Unlike compress above, makeJar prefixes every entry with the source directory's own
        // name, in/.
        assertEquals(List.of("in/b.bin", "in/d/h.txt"), names(jar));
        new JarUpdater() {
            @Override
            protected State filter(ZipEntry entry) {
                return entry.getName().endsWith(".txt") ? State.MODIFY : State.RETAIN;
            }

            @Override
            protected InputStream modify(ZipEntry entry, InputStream is) {
                // Reads the whole entry as UTF-8 and upper-cases it, so "hi\n" becomes the "HI\n"
                // checked in the runnable jar.
                return new ByteArrayInputStream(new String(IOHelp.read(is), StandardCharsets.UTF_8).toUpperCase().getBytes(StandardCharsets.UTF_8));
            }
        }.update(jar);
        File runnable = new File(dir, "r.jar");
        // The runnable jar is built from the updated jar, so it has to carry over the modified
        // text and add Main-Class.
        ZipHelp.makeRunnableJar(IOHelp.newJarInputStream(jar.toPath()), runnable, "p.Main", "1.0");
        try (JarFile jf = new JarFile(runnable)) {
            assertEquals("p.Main", jf.getManifest().getMainAttributes().getValue("Main-Class"));
            assertEquals("HI\n", new String(IOHelp.read(jf.getInputStream(jf.getEntry("in/d/h.txt"))), StandardCharsets.UTF_8));
            assertArrayEquals(data, IOHelp.read(ZipHelp.getIsFromJarFile(jf, "in/b.bin")));
        }

        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream gos = new GZIPOutputStream(gz)) {
            gos.write("text 文本".getBytes(StandardCharsets.UTF_8));
        }
        // ZipHelp.read is given raw gzip bytes and must return the decompressed text, non-ASCII
        // characters included.
        assertEquals("text 文本", ZipHelp.read(new ByteArrayInputStream(gz.toByteArray()), StandardCharsets.UTF_8));

        CRC32 crc = new CRC32();
        crc.update(data);
        // Both file-based checksums must equal a CRC32 computed in memory over the same bytes.
        assertEquals(crc.getValue(), ZipHelp.checkSumRandomAccessFile(b.toPath()));
        assertEquals(crc.getValue(), ZipHelp.checkSumMappedFile(b.toPath()));
    }

    @Test
    void jarUpdaterKeepsTheManifest(@TempDir File dir) throws IOException {
        File in = new File(dir, "in"), jar = new File(dir, "a.jar"), runnable = new File(dir, "r.jar");
        FileHelp.writeString(new File(in, "h.txt"), List.of("hi"));
        ZipHelp.makeJar(in, IOHelp.newJarOutputStream(jar.toPath()));
        ZipHelp.makeRunnableJar(IOHelp.newJarInputStream(jar.toPath()), runnable, "p.Main", "1.0");
        // A JarUpdater with nothing overridden still rewrites the jar, and the Main-Class
        // attribute has to survive the rewrite.
        new JarUpdater().update(runnable);
        try (JarFile jf = new JarFile(runnable)) {
            assertEquals("p.Main", jf.getManifest().getMainAttributes().getValue("Main-Class"));
        }
    }

    @Test
    void copyFromJarByClassCopiesTheEntryBytes(@TempDir File dir) throws IOException {
        // JUnit的类位于jar中
        File copied = ZipHelp.copyFromJarByClass(Test.class, dir);
        assertEquals(new File(dir, "org/junit/jupiter/api/Test.class"), copied);
        try (InputStream is = Test.class.getResourceAsStream("Test.class")) {
            assertArrayEquals(is.readAllBytes(), FileHelp.readBytes(copied));
        }
    }

    @Test
    void failedUpdateKeepsTheArchive(@TempDir File dir) throws IOException {
        File in = new File(dir, "in"), jar = new File(dir, "a.jar");
        FileHelp.writeString(new File(in, "h.txt"), List.of("hi"));
        ZipHelp.makeJar(in, IOHelp.newJarOutputStream(jar.toPath()));
        // filter throws on the first entry. The exception must propagate unchanged, and the jar
        // must still hold only its original entry afterwards.
        assertThrows(IllegalStateException.class, () -> new ZipUpdater() {
            @Override
            protected State filter(ZipEntry entry) {
                throw new IllegalStateException(entry.getName());
            }
        }.update(jar));
        assertEquals(List.of("in/h.txt"), names(jar));
        // 添加已有的条目名
        assertThrows(PRException.class, () -> new JarUpdater() {
            @Override
            protected Supplier<Entry> supplier() {
                List<Entry> entries = new ArrayList<>(List.of(new Entry("in/h.txt", new ByteArrayInputStream(new byte[]{'n'}))));
                return () -> entries.isEmpty() ? null : entries.remove(0);
            }
        }.update(jar));
        // The failed duplicate addition also leaves the archive untouched.
        assertEquals(List.of("in/h.txt"), names(jar));
    }

    @Test
    void runnableJarFromAJarWithSizesInItsHeaders(@TempDir File dir) throws IOException {
        byte[] data = IntStream.range(0, 3000).mapToObj(Integer::toString).collect(Collectors.joining(",")).getBytes(StandardCharsets.UTF_8);
        // 如其它工具所写: 本地头中记有大小, 以 1 级压缩
        Deflater def = new Deflater(1, true);
        def.setInput(data);
        def.finish();
        int csize = def.deflate(new byte[data.length * 2]);
        def.end();
        CRC32 crc = new CRC32();
        crc.update(data);
        // The parent folder name contains a space, so the URL from toURI carries it encoded as %20
        // when passed to getJarFile.
        File jar = new File(dir, "a b/a.jar"), runnable = new File(dir, "a b/r.jar");
        jar.getParentFile().mkdirs();
        try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar))) {
            jos.setLevel(1);
            JarEntry entry = new JarEntry("t.txt");
            // Setting size, compressed size and CRC before putNextEntry makes ZipOutputStream
            // write them into the local header instead of a trailing data descriptor.
            entry.setSize(data.length);
            entry.setCompressedSize(csize);
            entry.setCrc(crc.getValue());
            jos.putNextEntry(entry);
            jos.write(data);
        }
        ZipHelp.makeRunnableJar(IOHelp.newJarInputStream(jar.toPath()), runnable, "p.Main", "1.0");
        try (JarFile jf = ZipHelp.getJarFile(runnable.toURI().toURL())) {
            assertArrayEquals(data, IOHelp.read(jf.getInputStream(jf.getEntry("t.txt"))));
        }
    }
}
