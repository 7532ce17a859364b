package padr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A PADR document read from XML. Its root element holds an {@code identifier} element; the
 * creation time (epoch seconds) is kept in a {@code creationTime} element.
 * <p>
 * The signed file is an XML envelope {@code <padrSigned>} with the document's XML bytes in
 * {@code <content>} and, in {@code <signature>}, the SHA-256 digest of those bytes encrypted with
 * the RSA private key (PKCS#1); the public key decrypts it back to the digest. Both are Base64.
 */
public class PadrDocument {

	public static final String ROOT = "padr";
	public static final String IDENTIFIER = "identifier";
	public static final String CREATION_TIME = "creationTime";

	/**
	 * Null when the file could not be parsed. getText then returns null and setElement does
	 * nothing.
	 */
	private Document document;
	private final List<String> errors = new ArrayList<>();
	/**
	 * load never reads this from the file; it stays 0 until setCreationTime is called.
	 */
	private long creationTime;

	/**
	 * Reads the XML file. Parse and validation failures become errors of the document.
	 *
	 * @param properties default values for top-level elements the file leaves out (name, text)
	 * @param schema the schema the file is validated against, or null for none
	 */
	public static PadrDocument load(Path xml, Properties properties, Schema schema) {
		PadrDocument padr = new PadrDocument();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// A null schema means the file is not validated.
			factory.setSchema(schema);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Warnings are dropped. Validation errors are collected and parsing goes on. Fatal
			// errors abort parsing and are caught below as a single error.
			builder.setErrorHandler(new ErrorHandler() {
				public void warning(SAXParseException e) {
				}

				public void error(SAXParseException e) {
					padr.addError(e.getMessage());
				}

				public void fatalError(SAXParseException e) throws SAXException {
					throw e;
				}
			});
			padr.document = builder.parse(xml.toFile());
		} catch (ParserConfigurationException | SAXException | IOException e) {
			padr.addError(e.getMessage());
			// The document stays null, so no defaults are applied and the identifier is not
			// checked.
			return padr;
		}
		Element root = padr.document.getDocumentElement();
		// getElementsByTagName searches the whole tree, so a default is skipped when an element of
		// that name exists at any depth.
		for (String name : properties.stringPropertyNames()) {
			if (root.getElementsByTagName(name).getLength() == 0) {
				padr.setElement(name, properties.getProperty(name));
			}
		}
		// Checked after the defaults, so an identifier default counts.
		String identifier = padr.getIdentifier();
		if (identifier == null || identifier.isEmpty()) {
			padr.addError("No " + IDENTIFIER + " in " + xml);
		}
		return padr;
	}

	public boolean hasErrors() {
		return !errors.isEmpty();
	}

	public void addError(String error) {
		errors.add(error);
	}

	public String getIdentifier() {
		return getText(IDENTIFIER);
	}

	public long getCreationTime() {
		return creationTime;
	}

	/** @param creationTime seconds since 1970 */
	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
		// Without a parsed document only the field is set.
		setElement(CREATION_TIME, Long.toString(creationTime));
	}

	/**
	 * Writes the signed file (see the class comment).
	 */
	public void writeSigned(Path path, Key privateKey) throws IOException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException, InvalidKeyException, ParserConfigurationException,
			TransformerException {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		// The digest covers exactly the bytes stored in content. A verifier must hash the decoded
		// content, not a new serialization of it.
		transform(document, content);
		// The SHA-256 digest is 32 bytes, well within PKCS#1's limit of key size minus 11 bytes;
		// that is 245 bytes for a 2048-bit key.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(content.toByteArray());
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, privateKey);
		byte[] signature;
		try {
			signature = cipher.doFinal(digest);
		} catch (BadPaddingException e) {
			// only decryption checks padding
			throw new IllegalBlockSizeException(e.getMessage());
		}

		Document signed = newDocument();
		Element root = signed.createElement("padrSigned");
		signed.appendChild(root);
		Base64.Encoder base64 = Base64.getEncoder();
		// Base64 lets the raw XML bytes travel as text inside the envelope.
		root.appendChild(signed.createElement("content")).setTextContent(base64.encodeToString(content.toByteArray()));
		root.appendChild(signed.createElement("signature")).setTextContent(base64.encodeToString(signature));
		// An existing file at path is overwritten.
		try (OutputStream out = Files.newOutputStream(path)) {
			transform(signed, out);
		}
	}

	/**
	 * Writes the document as XML, its errors (if any) in an {@code errors} element. A file that
	 * could not be read gives an empty {@code padr} root with the errors.
	 */
	public void writeXml(Path path) throws IOException, ParserConfigurationException, TransformerException {
		Document out;
		if (document != null) {
			// Works on a clone, so the errors element never enters the loaded document and
			// repeated writes do not pile up errors.
			out = (Document) document.cloneNode(true);
		} else {
			out = newDocument();
			out.appendChild(out.createElement(ROOT));
		}
		if (hasErrors()) {
			Element list = out.createElement("errors");
			for (String error : errors) {
				list.appendChild(out.createElement("error")).setTextContent(error);
			}
			// The errors element goes in as the last child of the root.
			out.getDocumentElement().appendChild(list);
		}
		try (OutputStream stream = Files.newOutputStream(path)) {
			transform(out, stream);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Prints "null" when there is no identifier.
		sb.append("PADR ").append(getIdentifier()).append('\n');
		// Seconds are turned into milliseconds and formatted in the default time zone.
		sb.append("Created: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(creationTime * 1000L)));
		for (String error : errors) {
			sb.append('\n').append("Error: ").append(error);
		}
		return sb.toString();
	}

	private String getText(String name) {
		if (document == null) {
			return null;
		}
		NodeList nodes = document.getElementsByTagName(name);
		// Uses the first element of that name anywhere in the tree, with its text trimmed.
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}

	/** Sets the text of the first element of that name, adding it below the root if missing. */
	private void setElement(String name, String text) {
		if (document == null) {
			return;
		}
		NodeList nodes = document.getElementsByTagName(name);
		if (nodes.getLength() > 0) {
			nodes.item(0).setTextContent(text);
		} else {
			// A missing element becomes the last child of the root.
			document.getDocumentElement().appendChild(document.createElement(name)).setTextContent(text);
		}
	}

	private static Document newDocument() throws ParserConfigurationException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	private static void transform(Document doc, OutputStream out) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// The indented output is what writeSigned digests, so the signature covers the indented
		// bytes.
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(new DOMSource(doc), new StreamResult(out));
	}
}
