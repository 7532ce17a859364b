/*
 * Checks that the two key files written into a temporary folder belong together: bytes encrypted
 * with the private key, loaded through KeyLoader, decrypt to the same bytes with the public key. A
 * second test expects a null stream to fail with an IOException.
 */
package keygen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyPairWriterTest {

	@TempDir
	Path dir;

	@Test
	void writesMatchingKeyPair() throws Exception {
		KeyPairWriter.main(new String[] { dir.toString() });

		Key privateKey;
		try (InputStream in = Files.newInputStream(dir.resolve("private.key"))) {
			privateKey = KeyLoader.loadKey(in);
		}
		// The public key file holds X.509-encoded bytes, so it is rebuilt through an RSA
		// KeyFactory rather than KeyLoader.
		PublicKey publicKey = KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Files.readAllBytes(dir.resolve("public.key"))));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, privateKey);
		byte[] encrypted = cipher.doFinal(new byte[] { 1, 2, 3 });
		cipher.init(Cipher.DECRYPT_MODE, publicKey);
		assertArrayEquals(new byte[] { 1, 2, 3 }, cipher.doFinal(encrypted));
	}

	@Test
	void missingKeyIsAnIOException() {
		assertThrows(IOException.class, () -> KeyLoader.loadKey(null));
	}
}
