/*
 * Computes keyed HMAC digests of bytes, streams, URLs, paths or files, with one constant per HMAC
 * algorithm name. URL, Path and File inputs are turned into an InputStream and hashed by the
 * stream overload. Each call builds and keys a new Mac, so the shared enum constants hold no
 * mutable state. An empty byte input, or a null stream or URL, returns an empty array instead of a
 * digest. Checked crypto and I/O exceptions are rethrown through PRException.of.
 */
package shz.core.hash;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.function.BiConsumer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import shz.core.NullHelp;
import shz.core.PRException;
import shz.core.constant.ArrayConstant;
import shz.core.io.IOHelp;

public enum MacHash implements IMacHash {

    /**
     * HmacSHA1算法
     */
    SHA1("HmacSHA1"),

    /**
     * HMACSHA224算法
     */
    SHA224("HmacSHA224"),

    /**
     * HMACSHA256算法
     */
    SHA256("HmacSHA256"),

    /**
     * HMACSHA384算法
     */
    SHA384("HmacSHA384"),

    /**
     * HMACSHA512算法
     */
    SHA512("HmacSHA512"),

    ;

    /**
     * 构造
     *
     * @param algorithm 算法
     */
    MacHash(String algorithm) {
        this.algorithm = algorithm;
    }

    private final String algorithm;

    private Mac mac(byte[] key) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            // The algorithm name is also used as the key algorithm, and SecretKeySpec throws
            // IllegalArgumentException for a null or empty key.
            mac.init(new SecretKeySpec(key, algorithm));
            return mac;
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw PRException.of(e);
        }
    }

    @Override
    public byte[] hash(byte[] bytes, byte[] key) {
        if (NullHelp.isEmpty(bytes)) {
            return ArrayConstant.EMPTY_BYTE_ARRAY;
        }
        return mac(key).doFinal(bytes);
    }

    @Override
    public byte[] hash(InputStream is, byte[] key) {
        if (is == null) {
            return ArrayConstant.EMPTY_BYTE_ARRAY;
        }
        Mac mac = mac(key);
        // The cast picks the BiConsumer overload of IOHelp.read, and each chunk feeds only its
        // first len bytes to the Mac.
        IOHelp.read(is, (BiConsumer<byte[], Integer>) (buffer, len) -> mac.update(buffer, 0, len));
        return mac.doFinal();
    }

    @Override
    public byte[] hash(URL url, byte[] key) {
        if (url == null) {
            return ArrayConstant.EMPTY_BYTE_ARRAY;
        }
        try {
            return hash(url.openConnection().getInputStream(), key);
        } catch (IOException e) {
            throw PRException.of(e);
        }
    }

    @Override
    public byte[] hash(Path path, byte[] key) {
        return hash(IOHelp.newBufferedInputStream(path), key);
    }

    @Override
    public byte[] hash(File file, byte[] key) {
        return hash(file.toPath(), key);
    }
}
