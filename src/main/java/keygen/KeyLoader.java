package keygen;

import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Reads a private key as {@link KeyPairWriter} writes it: RSA, PKCS#8 DER.
 */
public class KeyLoader {

	public static Key loadKey(InputStream in) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
		if (in == null) {
			// a resource that is not on the class path arrives as null
			throw new IOException("Key not found");
		}
		// Closes the caller's stream once read, also when the key is rejected.
		try (InputStream stream = in) {
			// The whole stream must be one RSA private key in PKCS#8 DER. Anything else raises
			// InvalidKeySpecException.
			return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(stream.readAllBytes()));
		}
	}
}
