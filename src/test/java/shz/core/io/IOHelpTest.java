package shz.core.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;

class IOHelpTest {

    /** 管道, 数据在 100 ms 后才写入 */
    static InputStream latePipe(byte[] data) throws IOException {
        PipedInputStream in = new PipedInputStream();
        PipedOutputStream out = new PipedOutputStream(in);
        Thread t = new Thread(() -> {
            try (out) {
                Thread.sleep(100);
                out.write(data);
            } catch (IOException | InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        t.setDaemon(true);
        t.start();
        return in;
    }

    @Test
    void readsWaitForDataThatArrivesLater() throws IOException {
        byte[] data = "abc\ndef\n".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(data, IOHelp.read(latePipe(data)));

        List<String> lines = new ArrayList<>();
        IOHelp.read(IOHelp.newBufferedReader(latePipe(data)), lines);
        assertEquals(List.of("abc", "def"), lines);

        CRC32 crc = new CRC32();
        crc.update(data);
        assertEquals(crc.getValue(), ZipHelp.checkSumInputStream(latePipe(data)));
    }
}
