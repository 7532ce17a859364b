package certificates;

/**
 * The RSA public key a certificate carries: modulus (128 bytes) and exponent (8 bytes).
 */
public class RsaPublicKeyCertificate {

    private final byte[] modulus;
    private final byte[] exponent;

    /**
     * The arrays are kept as given, not copied, and the getters hand them out the same way, so
     * changing one changes this key.
     */
    public RsaPublicKeyCertificate(byte[] modulus, byte[] exponent) {
        this.modulus = modulus;
        this.exponent = exponent;
    }

    public byte[] getModulus() {
        return modulus;
    }

    public byte[] getExponent() {
        return exponent;
    }
}
