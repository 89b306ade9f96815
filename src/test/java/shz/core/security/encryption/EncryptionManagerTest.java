/*
 * Implements EncryptionManager with an RSA key pair and a hex HMAC-SHA256 signature, then checks
 * the interface's sign and checkSign overloads that take a peer's public key. A signature made for
 * the receiver's public key differs from the plain one, and the receiver, given the sender's
 * public key, accepts it only with the same sign key and data. A null public key yields the plain
 * signature, which both checkSign forms accept.
 */
package shz.core.security.encryption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;

import shz.core.hash.MacHash;

class EncryptionManagerTest {

    /** 调用方的实现: RSA密钥对, 签名为HmacSHA256 */
    static final class RsaManager implements EncryptionManager {
        /**
         * Generated per instance; getPublicKey exports the public half as Base64 X.509 bytes.
         */
        final KeyPair pair;

        RsaManager(int bits) throws GeneralSecurityException {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(bits);
            pair = generator.generateKeyPair();
        }

        /**
         * PKCS#1 v1.5 padding caps each call at the key size in bytes minus 11, e.g. 117 bytes for
         * 1024 bits and 245 for 2048.
         */
        static byte[] rsa(int mode, Key key, byte[] data) {
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(mode, key);
                return cipher.doFinal(data);
            } catch (GeneralSecurityException e) {
                // Checked crypto failures become unchecked so the interface methods need no throws
                // clause.
                throw new IllegalStateException(e);
            }
        }

        /**
         * Reads the Base64 X.509 form that getPublicKey writes.
         */
        static Key publicKey(String key) {
            try {
                return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key)));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String getPublicKey() {
            return Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        }

        @Override
        public String encrypt(SymmetricalEncipher encipher, Object data) {
            throw new UnsupportedOperationException();
        }

        @Override
        public <T> T decrypt(SymmetricalEncipher encipher, String key, String cipher) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String encryptByPublicKey(String data, String publicKey) {
            return Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, publicKey(publicKey), data.getBytes(StandardCharsets.UTF_8)));
        }

        @Override
        public String decryptByPrivateKey(String data) {
            // UTF-8 on both sides, so text round-trips unchanged.
            return new String(rsa(Cipher.DECRYPT_MODE, pair.getPrivate(), Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
        }

        @Override
        public String encryptByPrivateKey(String data) {
            return Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, pair.getPrivate(), data.getBytes(StandardCharsets.UTF_8)));
        }

        @Override
        public String decryptByPublicKey(String data, String publicKey) {
            return new String(rsa(Cipher.DECRYPT_MODE, publicKey(publicKey), Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
        }

        @Override
        public String sign(String signKey, Object data) {
            // The MAC key is signKey's UTF-8 bytes; null data is signed as the text null.
            return HexFormat.of().formatHex(MacHash.SHA256.hash(String.valueOf(data).getBytes(StandardCharsets.UTF_8),
                    signKey.getBytes(StandardCharsets.UTF_8)));
        }
    }

    @Test
    void signedForAPeerAndCheckedByIt() throws GeneralSecurityException {
        // 内层用发送方私钥(1024位), 外层用接收方公钥(2048位), 使内层密文可放入外层
        RsaManager sender = new RsaManager(1024), receiver = new RsaManager(2048);
        // The 64-character hex MAC fits the sender's 117-byte limit; its 128-byte ciphertext is
        // 172 characters as Base64, within the receiver's 245 bytes.
        String signature = sender.sign("key", receiver.getPublicKey(), "data");
        assertNotEquals(sender.sign("key", "data"), signature);
        assertTrue(receiver.checkSign("key", sender.getPublicKey(), signature, "data"));
        // Different data, a different sign key, or a string that is not this signature all make
        // checkSign return false rather than throw.
        assertFalse(receiver.checkSign("key", sender.getPublicKey(), signature, "other"));
        assertFalse(receiver.checkSign("other", sender.getPublicKey(), signature, "data"));
        assertFalse(receiver.checkSign("key", sender.getPublicKey(), "bm90IGEgc2lnbmF0dXJl", "data"));

        // With a null public key the signature is the plain HMAC.
        String plain = sender.sign("key", null, "data");
        assertEquals(sender.sign("key", "data"), plain);
        assertTrue(receiver.checkSign("key", null, plain, "data"));
        assertTrue(receiver.checkSign("key", plain, "data"));
    }
}
