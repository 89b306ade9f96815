package shz.core;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CoderTest {

    @Test
    void hexUnicodeUrlAndCharset() {
        // Encoding emits lowercase hex, and decoding accepts mixed case.
        assertEquals("01abff", Coder.hexEncode(new byte[]{1, (byte) 0xAB, (byte) 0xFF}));
        assertArrayEquals(new byte[]{1, (byte) 0xAB, (byte) 0xFF}, Coder.hexDecode("01ABff"));
        assertEquals("\\u4e2d\\u0041", Coder.unicodeEncode("中A"));
        assertEquals("中A", Coder.unicodeDecode(Coder.unicodeEncode("中A")));
        // Form encoding turns the space into +, = into %3D, and 中 into its three UTF-8 bytes,
        // percent-escaped.
        assertEquals("a+b%3D%E4%B8%AD", Coder.urlEncode("a b=中"));
        assertEquals("a b=中", Coder.urlDecode("a+b%3D%E4%B8%AD"));
        // latin holds the UTF-8 bytes of é misread as ISO-8859-1; transform reverses that reading
        // to recover é.
        String latin = new String("é".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
        assertEquals("é", Coder.transform(latin, StandardCharsets.ISO_8859_1, StandardCharsets.UTF_8));
    }

    @Test
    void unicodeDecodeKeepsPlainCharsAcrossChunks() {
        assertEquals("ab", Coder.unicodeDecode("ab"));
        assertEquals("中ABx", Coder.unicodeDecode("\\u4e2dA\\u0042x"));
        StringBuilder sb = new StringBuilder();
        assertTrue(Coder.unicodeDecode(sb::append, List.of("\\u4e", "2dxy", "z")));
        assertEquals("中xyz", sb.toString());
    }

    @Test
    void unicodeDecodeEscapeSplitRightAfterU() {
        StringBuilder sb = new StringBuilder();
        Coder.unicodeDecode(sb::append, List.of("x\\u", "4e2dA"));
        Coder.unicodeDecode(sb::append, List.of("A\\u0042y\\u", "0041"));
        assertEquals("x中AAByA", sb.toString());
    }

    @Test
    void unicodeDecodePassesNonHexEscapeThrough() {
        assertEquals("C:\\users\\admin", Coder.unicodeDecode("C:\\users\\admin"));
        assertEquals("\\u1中", Coder.unicodeDecode("\\u1\\u4e2d"));
        StringBuilder sb = new StringBuilder();
        Coder.unicodeDecode(sb::append, List.of("C:\\u1", "x\\u4e2d"));
        assertEquals("C:\\u1x中", sb.toString());
    }
}
