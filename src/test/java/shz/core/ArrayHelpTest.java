/*
 * Covers ArrayHelp's binary-digit and byte helpers together with several Help utilities: tag
 * packing, boolean parsing and Help.exec. The second test makes sure exec keeps reading standard
 * output while the child also writes heavily to standard error.
 */
package shz.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import shz.core.tag.LLTag;

class ArrayHelpTest {

    @Test
    void bitsBytesTagsAndExec(@TempDir Path dir) throws Exception {
        // The conversions must round-trip, including at the extremes Long.MIN_VALUE and
        // Integer.MIN_VALUE.
        assertEquals("1101", new String(ArrayHelp.toBinaryChars(-5)));
        assertEquals(-5, ArrayHelp.binaryCharsToInt("1101".toCharArray()));
        assertEquals(Long.MIN_VALUE, ArrayHelp.binaryCharsToLong(ArrayHelp.toBinaryChars(Long.MIN_VALUE)));
        // a caller may change the returned array; later calls still get the right digits
        ArrayHelp.toBinaryChars(0)[0] = '1';
        ArrayHelp.toBinaryChars(Integer.MIN_VALUE)[0] = '0';
        assertEquals("0", new String(ArrayHelp.toBinaryChars(0L)));
        assertEquals(Integer.MIN_VALUE, ArrayHelp.binaryCharsToInt(ArrayHelp.toBinaryChars(Integer.MIN_VALUE)));
        // Ten bytes in blocks of 4 give blocks of 4, 4 and 2, so there are three blocks and the
        // last holds 2 bytes.
        byte[][] blocks = ArrayHelp.split(new byte[10], 4);
        assertEquals(3, blocks.length);
        assertEquals(2, blocks[2].length);
        assertEquals(ArrayHelp.toLong(new byte[]{1, 2}), ArrayHelp.toLong(new byte[]{1, 2}));
        // Unsigned conversion of a byte array must never come out negative.
        assertTrue(ArrayHelp.toUnsignedLong(new byte[]{9}) >= 0);

        // tagType packs a tag with its bytes, and analyzeType unpacks them back into the tag and
        // data fields.
        LLTag<String, byte[]> tag = Help.analyzeType(Help.tagType("img/png", new byte[]{1, 2, 3}));
        assertEquals("img/png", tag.tag);
        assertArrayEquals(new byte[]{1, 2, 3}, tag.data);
        // "TRUE" and 1 count as true, while " 1" with a leading space counts as false.
        assertTrue(Help.isTrue("TRUE") && Help.isTrue(1) && Help.isFalse(" 1"));

        // the command runs in the parent directory of the given file
        Help.exec("touch made", null, dir.resolve("any").toFile(), null);
        File made = dir.resolve("made").toFile();
        // Polls up to 100 times at 50 ms, about 5 s in total, in case the file appears only after
        // exec has returned.
        for (int i = 0; i < 100 && !made.exists(); i++) Thread.sleep(50);
        assertTrue(made.exists());
    }

    @Test
    void execReadsOutputWhileTheChildFillsStandardError(@TempDir Path dir) throws Exception {
        // The script writes 200000 bytes to standard error, more than a typical pipe buffer holds,
        // and then "done" to standard output. If standard error were left undrained, the child
        // would block and the 20 s timeout would fail the test.
        Path script = Files.writeString(dir.resolve("err.sh"), "head -c 200000 /dev/zero >&2\necho done\n");
        List<String> lines = new ArrayList<>();
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> Help.exec("sh " + script, lines::add));
        // Only standard output lines reach the consumer.
        assertEquals(List.of("done"), lines);
    }
}
