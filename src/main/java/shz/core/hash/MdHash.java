/*
 * Computes unkeyed message digests (MD5, SHA-1, SHA-2 family) of bytes, streams, URLs, paths or
 * files, with one constant per JCA algorithm name. URL, Path and File inputs are opened as an
 * InputStream and sent through the stream overload, which digests chunk by chunk. Every call gets
 * a new MessageDigest, so the enum constants share no state. An empty byte input, or a null stream
 * or URL, returns an empty array. Checked exceptions are rethrown via PRException.
 */
package shz.core.hash;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.function.BiConsumer;

import shz.core.NullHelp;
import shz.core.PRException;
import shz.core.constant.ArrayConstant;
import shz.core.io.IOHelp;

/**
 * 信息-摘要散列
 */
public enum MdHash implements IMdHash {

    /**
     * 信息-摘要散列算法5
     */
    MD5("MD5"),

    /**
     * 安全散列算法1
     */
    SHA1("SHA-1"),

    /**
     * 安全散列算法2-224
     */
    SHA224("SHA-224"),

    /**
     * 安全散列算法2-256
     */
    SHA256("SHA-256"),

    /**
     * 安全散列算法2-384
     */
    SHA384("SHA-384"),

    /**
     * 安全散列算法2-512
     */
    SHA512("SHA-512"),

    ;

    /**
     * 构造
     *
     * @param algorithm 算法
     */
    MdHash(String algorithm) {
        this.algorithm = algorithm;
    }

    private final String algorithm;

    private MessageDigest md() {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw PRException.of(e);
        }
    }

    @Override
    public byte[] hash(byte[] bytes) {
        if (NullHelp.isEmpty(bytes)) {
            return ArrayConstant.EMPTY_BYTE_ARRAY;
        }
        return md().digest(bytes);
    }

    @Override
    public byte[] hash(InputStream is) {
        if (is == null) {
            return ArrayConstant.EMPTY_BYTE_ARRAY;
        }
        MessageDigest md = md();
        // Only the first len bytes of each chunk read are fed to the digest.
        IOHelp.read(is, (BiConsumer<byte[], Integer>) (buffer, len) -> md.update(buffer, 0, len));
        return md.digest();
    }

    @Override
    public byte[] hash(URL url) {
        if (url == null) {
            return ArrayConstant.EMPTY_BYTE_ARRAY;
        }
        try {
            // Connection failures reach callers as PRException rather than IOException.
            return hash(url.openConnection().getInputStream());
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }

    @Override
    public byte[] hash(Path path) {
        return hash(IOHelp.newBufferedInputStream(path));
    }

    @Override
    public byte[] hash(File file) {
        return hash(file.toPath());
    }

}
