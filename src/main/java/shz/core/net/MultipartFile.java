/*
 * An uploaded file held in memory: its form field name, file name, raw bytes and charset. The
 * charset falls back to UTF-8 when none is given.
 */
package shz.core.net;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 上传文件
 */
public class MultipartFile {
    /**
     * 表单字段名
     */
    private final String name;
    private final String filename;
    private final byte[] bytes;
    private final Charset charset;

    public MultipartFile(String name, String filename, byte[] bytes, Charset charset) {
        this.name = name;
        this.filename = filename;
        // The array is kept by reference and getBytes returns that same array, so changes by the
        // caller are visible through this object.
        this.bytes = bytes;
        // A null charset becomes UTF-8, so getCharset never returns null.
        this.charset = charset == null ? StandardCharsets.UTF_8 : charset;
    }

    public MultipartFile(String name, String filename, byte[] bytes) {
        this(name, filename, bytes, null);
    }

    public String getName() {
        return name;
    }

    public String getFilename() {
        return filename;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public Charset getCharset() {
        return charset;
    }
}
