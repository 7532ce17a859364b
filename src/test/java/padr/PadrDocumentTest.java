/*
 * Covers PadrDocument from loading XML to writing it signed or plain. A signed file holds Base64
 * content and a Base64 signature; the test decrypts the signature with the public key and compares
 * it to the SHA-256 digest of the decoded content. Faulty input does not throw on load: it is kept
 * as errors, which writeXml puts into error elements. Properties supply elements the XML lacks
 * without overriding ones it has.
 */
package padr;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import keygen.KeyLoader;
import keygen.KeyPairWriter;

class PadrDocumentTest {

	@TempDir
	Path dir;

	@Test
	void signedFileVerifiesWithPublicKey() throws Exception {
		KeyPairWriter.generateKeyPair(new String[] { dir.toString() });
		Path xml = Files.writeString(dir.resolve("in.xml"), "<padr><identifier>ABC</identifier></padr>");
		PadrDocument padr = PadrDocument.load(xml, new Properties(), null);
		assertFalse(padr.hasErrors());
		// A fixed creation time makes the signed content predictable, so it can be found as the
		// creationTime element inside the decoded content.
		padr.setCreationTime(1700000000L);
		Key privateKey;
		try (InputStream in = Files.newInputStream(dir.resolve("private.key"))) {
			privateKey = KeyLoader.loadKey(in);
		}
		// The output is named after the identifier read from the XML, here ABC.padr.
		Path out = dir.resolve(padr.getIdentifier() + ".padr");
		padr.writeSigned(out, privateKey);

		String signed = Files.readString(out);
		byte[] content = Base64.getDecoder().decode(element(signed, "content"));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Files.readAllBytes(dir.resolve("public.key")))));
		// Decrypting the signature with the public key must give back exactly the digest of the
		// content, which shows it was made with the matching private key.
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(content),
				cipher.doFinal(Base64.getDecoder().decode(element(signed, "signature"))));
		assertEquals("1700000000", element(new String(content, "UTF-8"), "creationTime"));
	}

	@Test
	void faultyInputEndsUpAsErrorsInXml() throws Exception {
		// One file lacks the identifier; the other stops inside an element, so it is not
		// well-formed XML.
		Path noId = Files.writeString(dir.resolve("noid.xml"), "<padr><vin>X</vin></padr>");
		Path broken = Files.writeString(dir.resolve("broken.xml"), "<padr><identifier>");
		for (Path xml : new Path[] { noId, broken }) {
			PadrDocument padr = PadrDocument.load(xml, new Properties(), null);
			assertTrue(padr.hasErrors(), xml.toString());
			Path out = dir.resolve("out.xml");
			padr.writeXml(out);
			assertTrue(Files.readString(out).contains("<error>"), xml.toString());
		}
	}

	@Test
	void propertiesFillMissingElements() throws Exception {
		Path xml = Files.writeString(dir.resolve("in.xml"), "<padr><vin>X</vin></padr>");
		Properties defaults = new Properties();
		defaults.setProperty("identifier", "DEF");
		defaults.setProperty("vin", "Y");
		PadrDocument padr = PadrDocument.load(xml, defaults, null);
		assertFalse(padr.hasErrors());
		// The identifier missing from the file comes from the defaults.
		assertEquals("DEF", padr.getIdentifier());
		Path out = dir.resolve("out.xml");
		padr.writeXml(out);
		// The vin keeps the file's value X although the defaults give Y.
		assertTrue(Files.readString(out).contains("<vin>X</vin>"));
	}

	/**
	 * Returns the text of the first element with this name; the lazy group stops at the first
	 * closing tag and DOTALL lets it span lines, and a missing element fails the test.
	 */
	private static String element(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		assertTrue(m.find(), name);
		return m.group(1);
	}
}
