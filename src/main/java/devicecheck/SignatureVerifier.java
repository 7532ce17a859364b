package devicecheck;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;

/**
 * Verifies the signature of downloaded data with the VU's public key: RSA over the SHA-1 hash of
 * the data, padded as PKCS #1 v1.5 (Annex 1B, appendix 11).
 */
public class SignatureVerifier {

    private final BigInteger modulus;
    private final BigInteger exponent;

    /** @param modulus and exponent of the public key, big-endian unsigned */
    public SignatureVerifier(byte[] modulus, byte[] exponent) {
        // Signum 1 reads the bytes as unsigned, so a leading byte of 0x80 or above does not give a
        // negative modulus.
        this.modulus = new BigInteger(1, modulus);
        this.exponent = new BigInteger(1, exponent);
    }

    /** @return true when signature is the signature of data */
    public boolean verify(byte[] data, byte[] signature) {
        try {
            // The key is built on each call, and any failure in it comes out as false rather than
            // as an exception.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(data);
            return verifier.verify(signature);
        } catch (GeneralSecurityException e) {
            // a zero or malformed key, or a signature that does not fit the key
            return false;
        }
    }
}
