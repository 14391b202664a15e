package demo;

/**
 * This class represents information about a TLS cipher.
 */
public class CipherInfo extends AlgorithmInfo {

    /**
     * Adds no state or behaviour beyond AlgorithmInfo.
     */
    public CipherInfo(String cipherName, int keyLength) {
        super(cipherName, keyLength);
    }

    public CipherInfo(String cipherName) {
        super(cipherName);
    }
    
}
