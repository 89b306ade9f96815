package shz.core.security.encryption;

import java.util.Objects;

import shz.core.NullHelp;

/**
 * 加密管理器, 用于上层隔离不同的加密算法
 */
public interface EncryptionManager {
    /**
     * 获取默认公钥
     */
    String getPublicKey();

    /**
     * 加密
     *
     * @param encipher 加密算法
     * @param data     被加密数据对象
     * @return 密文
     */
    String encrypt(SymmetricalEncipher encipher, Object data);

    /**
     * 解密
     *
     * @param encipher 加密算法
     * @param key      密钥
     * @param cipher   密文
     */
    <T> T decrypt(SymmetricalEncipher encipher, String key, String cipher);

    /**
     * 公钥加密(非对称加密)
     * 使用公钥加密可以防止通信过程中数据被监听;
     * 当公钥加密时, 私钥是可以被修改的，所以接收方能够使用私钥解密的数据也很难保证绝对可信;
     * 同理，私钥加密时, 公钥可能会被调包
     *
     * @param data      原始数据
     * @param publicKey 公钥
     * @return 加密后的数据
     */
    String encryptByPublicKey(String data, String publicKey);

    /**
     * 使用默认私钥解密(非对称加密)
     *
     * @param data 加密数据
     * @return 原始数据
     */
    String decryptByPrivateKey(String data);

    /**
     * 使用默认私钥加密
     *
     * @param data 原始数据
     * @return 密文
     */
    String encryptByPrivateKey(String data);

    /**
     * 使用公钥解密(非对称加密)
     *
     * @param data      加密的内容
     * @param publicKey 公钥
     * @return 原始数据
     */
    String decryptByPublicKey(String data, String publicKey);

    /**
     * 签名
     *
     * @param signKey 签名密钥
     * @param data    请求数据
     * @return 签名
     */
    String sign(String signKey, Object data);

    /**
     * 签名
     *
     * @param signKey   签名密钥
     * @param publicKey 公钥
     * @param data      请求数据
     * @return 签名
     */
    default String sign(String signKey, String publicKey, Object data) {
        String signature = sign(signKey, data);
        // 加密
        if (NullHelp.nonBlank(publicKey)) {
            signature = encryptByPrivateKey(signature);
            signature = encryptByPublicKey(signature, publicKey);
        }
        return signature;
    }

    /**
     * 检验签名
     *
     * @param signKey   签名密钥
     * @param signature 签名
     * @param data      请求数据
     * @return 校验结果
     */
    default boolean checkSign(String signKey, String signature, Object data) {
        return Objects.equals(sign(signKey, data), signature);
    }

    /**
     * 检验签名
     *
     * @param signKey   签名密钥
     * @param publicKey 公钥
     * @param signature 签名
     * @param data      请求数据
     * @return 校验结果
     */
    default boolean checkSign(String signKey, String publicKey, String signature, Object data) {
        // 解密
        if (NullHelp.nonBlank(publicKey)) {
            try {
                signature = decryptByPrivateKey(signature);
                signature = decryptByPublicKey(signature, publicKey);
            } catch (Exception e) {
                return false;
            }
        }
        return checkSign(signKey, signature, data);
    }
}
