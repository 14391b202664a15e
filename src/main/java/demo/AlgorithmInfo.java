package demo;

/**
 * This class represents information about a TLS algorithm (cipher, hash, mac).
 */
public abstract class AlgorithmInfo {

    /**
     * The name of the algorithm.
     */
    private final String algorithmName;
    
    /**
     * The effective key length of the cipher.
     */
    private int keyLength = Integer.MAX_VALUE;
    
    /**
     * whether the algorithm is supported at all
     */
    private boolean supported;
    
    /**
     * classifies the algorithm
     */
    private SecurityLevel securityLevel;
    
    /**
     * securityLevel is computed here and changes afterwards only through setAndCheckKeyLength.
     */
    public AlgorithmInfo(String algorithmName, int keyLength) {
        this.algorithmName = algorithmName;
        this.keyLength = keyLength;
        this.securityLevel = SecurityLevel.classify(algorithmName, keyLength);
    }

    public AlgorithmInfo(String algorithmName) {
        // Integer.MAX_VALUE is the marker for "no key length known".
        this(algorithmName, Integer.MAX_VALUE);
    }

    /**
     * Sets the key length and reclassifies the algorithm, unless the key length
     * is Integer.MAX_VALUE.
     */
    public void setAndCheckKeyLength(int keyLength) {
        // The marker value is never stored; the previous key length and classification are kept.
        if (keyLength == Integer.MAX_VALUE){
            return;
        }
        
        this.keyLength = keyLength;
        this.securityLevel = SecurityLevel.classify(algorithmName, keyLength);
    }

    public String getAlogrithmName() {
        return algorithmName;
    }

    public int getKeyLength() {
        return keyLength;
    }

    public SecurityLevel getSecurityLevel() {
        return securityLevel;
    }

    /**
     * false until setSupported(true) is called.
     */
    public boolean isSupported() {
        return supported;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }
    
}
