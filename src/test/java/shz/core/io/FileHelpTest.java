/*
 * Exercises file and stream helpers inside a JUnit temp directory. The first test covers text and
 * byte reads and writes that create missing parent directories, path normalising, ** glob search,
 * directory visiting, mirrored line rewriting, regex matches with row and column positions, type
 * detection from leading bytes, copy and delete, and loading a missing library. Later tests pin
 * down offset and size handling in partial reads, skipping files whose pattern is null,
 * partial-line replacement, decoding of file and jar URLs, and exceptions from a pooled search.
 */
package shz.core.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileHelpTest {

    /**
     * Byte i holds the value i, so any slice equals copyOfRange of the same array and an offset
     * error shows up as wrong values.
     */
    static byte[] bytes100() {
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        return data;
    }

    @Test
    void fileAndStreamHelpers(@TempDir File dir) {
        File txt = new File(dir, "txt/a.txt");
        // The missing txt directory is created, and each line is written followed by \n, as the
        // readString result shows.
        FileHelp.writeString(txt, List.of("hello", "world"));
        FileHelp.writeString(new File(dir, "txt/sub/b.txt"), List.of("foo"));
        assertEquals("hello\nworld\n", FileHelp.readString(txt));
        // Each run of backslashes or slashes collapses into a single slash.
        assertEquals("a/b/c", FileHelp.formatPath("a\\\\b//c"));
        assertEquals("a/b", FileHelp.jointPath("a/", "/b"));

        byte[] data = bytes100();
        File dat = new File(dir, "bin/x.dat");
        FileHelp.writeBytes(dat, data);
        FileHelp.writeBytes(new File(dir, "bin/sub/y.dat"), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2});
        // readBytes(file, 10, 50) returns the 50 bytes that start at offset 10.
        assertArrayEquals(Arrays.copyOfRange(data, 10, 60), FileHelp.readBytes(dat, 10, 50));
        assertArrayEquals(data, IOHelp.read(IOHelp.newBufferedInputStream(dat.toPath())));

        // The ** in the directory part matches both bin and bin/sub, so files at both depths are
        // found.
        List<File> found = FileHelp.findFiles(FileHelp.formatPath(dir.getAbsolutePath()) + "/bin/**/**.dat");
        assertEquals(Set.of("x.dat", "y.dat"), found.stream().map(File::getName).collect(Collectors.toSet()));

        List<String> visited = new ArrayList<>();
        // The callback returns false for each new name, and both files, including the one in sub,
        // are still visited, so false here does not stop the walk.
        FileVisitor.visit(new File(dir, "txt"), (d, f) -> !visited.add(f.getName()));
        assertEquals(Set.of("a.txt", "b.txt"), Set.copyOf(visited));

        // 目录镜像并逐行改写
        File out = new File(dir, "out");
        // Mirrors txt into out, keeping the sub-directory layout and passing each line through
        // toUpperCase.
        FileUpdater.updateByLine(new File(dir, "txt"), out, String::toUpperCase);
        assertEquals("HELLO\nWORLD\n", FileHelp.readString(new File(out, "a.txt")));
        assertEquals("FOO\n", FileHelp.readString(new File(out, "sub/b.txt")));

        // The pattern factory is called per file; both files contain "o", so both are reported.
        List<FileMatcher.FileInfo> infos = FileMatcher.match(new File(dir, "txt"), (w, f) -> Pattern.compile("o"));
        assertEquals(2, infos.size());
        FileMatcher.FileInfo a = infos.stream().filter(i -> i.path.endsWith("a.txt")).findFirst().orElseThrow();
        assertEquals(List.of(1, 2), a.lines.stream().map(l -> l.row).collect(Collectors.toList()));
        // Rows count from 1 and columns from 0: the first "o" in "hello" starts at index 4.
        assertEquals(4, a.lines.get(0).columns.get(0).start);

        assertTrue(FileType.getMultiExt("FFD8FF").containsAll(List.of("jpg", "jpeg")));
        assertEquals("png", FileType.getOneExt(new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10})));
        // Leading bytes with no known type give an empty string rather than null.
        assertEquals("", FileType.getExt("0102"));

        FileHelp.copy(new File(dir, "bin"), new File(dir, "bin2"));
        assertArrayEquals(data, FileHelp.readBytes(new File(dir, "bin2/x.dat")));
        FileHelp.delete(new File(dir, "bin2"));
        assertFalse(new File(dir, "bin2").exists());

        // Loading a library file that does not exist returns false instead of throwing.
        assertFalse(DllHelp.load(new File(dir, "none.so").getAbsolutePath()));
    }

    @Test
    void readSendsSizeBytesFromTheOffset(@TempDir File dir) {
        File dat = new File(dir, "x.dat");
        FileHelp.writeBytes(dat, bytes100());
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        FileHelp.read(dat, 10, 50, os);
        assertArrayEquals(Arrays.copyOfRange(bytes100(), 10, 60), os.toByteArray());
        os.reset();
        // Asking for 50 bytes at offset 90 of a 100-byte file sends only the 10 that remain.
        FileHelp.read(dat, 90, 50, os);
        assertArrayEquals(Arrays.copyOfRange(bytes100(), 90, 100), os.toByteArray());
    }

    @Test
    void matchSkipsOnlyTheFileWhosePatternIsNull(@TempDir File dir) {
        FileHelp.writeString(new File(dir, "a.txt"), List.of("xo"));
        FileHelp.writeString(new File(dir, "b.txt"), List.of("xo"));
        AtomicInteger calls = new AtomicInteger();
        // The first call returns null, so that file is skipped, but the factory is still called
        // for the second file, giving one result.
        List<FileMatcher.FileInfo> infos = FileMatcher.match(dir, (w, f) -> calls.getAndIncrement() == 0 ? null : Pattern.compile("o"));
        assertEquals(2, calls.get());
        assertEquals(1, infos.size());
    }

    @Test
    void replaceChangesPartOfALine(@TempDir File dir) {
        File src = new File(dir, "a.txt"), des = new File(dir, "b.txt");
        FileHelp.writeString(src, List.of("a foo b", "foo", "none"));
        // Only the matched text is replaced within a line; lines without a match are copied
        // unchanged.
        FileUpdater.replace(src, des, "fo+", "bar");
        assertEquals("a bar b\nbar\nnone\n", FileHelp.readString(des));
    }

    @Test
    void readIntoArrayAtAnOffset() {
        byte[] data = new byte[10];
        // The stream's bytes go into data from index 5, leaving indexes 0 to 4 untouched.
        IOHelp.read(new ByteArrayInputStream(new byte[]{1, 2, 3, 4, 5}), data, 5);
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 1, 2, 3, 4, 5}, data);
    }

    @Test
    void readBytesChecksOnlySizeBytesFit(@TempDir File dir) {
        File dat = new File(dir, "x.dat");
        FileHelp.writeBytes(dat, bytes100());
        byte[] data = new byte[60];
        // The 60-byte array at offset 10 has room for exactly 50 bytes, and the call is expected
        // to succeed because only size bytes must fit.
        FileHelp.readBytes(dat, 10, 50, data, 10);
        assertArrayEquals(Arrays.copyOfRange(bytes100(), 10, 60), Arrays.copyOfRange(data, 10, 60));
    }

    @Test
    void fromUrlDecodesFileAndJarUrls(@TempDir File dir) throws Exception {
        File jar = new File(dir, "a b/l.jar");
        URL url = jar.toURI().toURL();
        // The space in "a b" is percent-encoded in the URL, so fromUrl must decode it; the jar:
        // form must also drop the prefix and the !/ entry path.
        assertEquals(jar, FileHelp.fromUrl(url));
        assertEquals(jar, FileHelp.fromUrl(new URL("jar:" + url + "!/p/A.class")));
    }

    @Test
    void poolSearchThrowsWhatAFilterOrMatchThrows(@TempDir File dir) {
        FileHelp.writeString(new File(dir, "a/x.txt"), List.of("x"));
        String pattern = FileHelp.formatPath(dir.getAbsolutePath()) + "/**/*.txt";
        FileSearcher collect = new FileSearcher(pattern) {
            @Override
            protected boolean filenameFilter(File parent, String name) {
                // An exception thrown by filenameFilter for directory "a" surfaces from
                // multiSearch as an IllegalStateException.
                if (name.equals("a")) throw new IllegalArgumentException(name);
                return true;
            }
        };
        assertThrows(IllegalStateException.class, collect::multiSearch);
        FileSearcher match = new FileSearcher(pattern) {
            @Override
            protected boolean isMatch(File file) {
                throw new IllegalArgumentException(file.getName());
            }
        }.setMatchPool(ForkJoinPool.commonPool());
        assertThrows(IllegalStateException.class, match::multiSearch);
    }
}
