package shz.core.security.encryption;

/**
 * 对称加密算法(由 {@link EncryptionManager} 的实现方解释)
 */
public interface SymmetricalEncipher {
}
