/*
 * Validates three command-line paths (input XML, output XML, output directory), loads the input as
 * a PadrDocument and, if it loaded without errors, signs it with a private key read from the
 * classpath resource "private.key" into a .padr file. Each failure is shown both on stderr and in
 * a dialog and ends the process with its own exit code. The output XML is written in every run
 * that gets past the path checks, so errors gathered while loading or signing are kept in it.
 */
package xmlexport;

import padr.PadrDocument;

import com.jidesoft.dialog.JideOptionPane;

import keygen.KeyLoader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

public class XmlPadrExporter {
	public static void main(String[] args) {
		// Fewer than three arguments exits with -6, the same code used when writing the output XML
		// fails; arguments after the third are ignored.
		if(args.length<3) {
			System.err.println("Zu wenige Parameter!");
			JideOptionPane.showMessageDialog(null, "Zu Wenig Parameter!", "Error", JideOptionPane.ERROR_MESSAGE);
			System.exit(-6);
		}
		
		Path xmlPath = Paths.get(args[0]);
		Path xmlOutputPath = Paths.get(args[1]);
		Path outputDir = Paths.get(args[2]);
		
		// A missing input file and an input path that is a directory both exit with -1, while the
		// output directory checks use -3 and -4.
		if(!Files.exists(xmlPath)) {
			System.err.println("XML Datei existiert nicht: "+args[0]);
			JideOptionPane.showMessageDialog(null, "XML Datei existiert nicht: "+args[0], "Error", JideOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
		if(Files.isDirectory(xmlPath)) {
			System.err.println("Pfad der XML Datei ist ein Verzeichnis! "+args[0]);
			JideOptionPane.showMessageDialog(null, "Pfad der XML Datei ist ein Verzeichnis! "+args[0], "Error", JideOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}	
		if(!Files.exists(outputDir)) {
			System.err.println("Ausgabeverzeichnis existiert nicht! "+args[2]);
			JideOptionPane.showMessageDialog(null, "Ausgabeverzeichnis existiert nicht! "+args[2], "Error", JideOptionPane.ERROR_MESSAGE);
			System.exit(-3);
		}
		if(!Files.isDirectory(outputDir)) {
			System.err.println("Ausgabeverzeichnis ist eine Datei! "+args[2]);
			JideOptionPane.showMessageDialog(null, "Ausgabeverzeichnis ist eine Datei! "+args[2], "Error", JideOptionPane.ERROR_MESSAGE);
			System.exit(-4);
		}
		
		Properties properties = new Properties();
		PadrDocument padrDocument = PadrDocument.load(xmlPath, properties, null);
		// A signing failure exits with -5 only after the XML holding its error is written.
		boolean signingFailed = false;
		
		// When loading reports errors, signing is skipped and no success dialog is shown, but the
		// XML below is still written.
		if(!padrDocument.hasErrors()) {
			try {
				InputStream keyStream = XmlPadrExporter.class.getResourceAsStream("private.key");
				Key privateKey = KeyLoader.loadKey(keyStream);
				
				// The creation time is kept in whole seconds, so it is multiplied by 1000 to build
				// the Date; the name is identifier, underscore, the yyyyMMdd day in the default
				// time zone and ".padr".
				padrDocument.setCreationTime(System.currentTimeMillis() / 1000);
				
				DateFormat df = new SimpleDateFormat("yyyyMMdd");
				Path padrFile = outputDir.resolve(padrDocument.getIdentifier()+"_"+df.format(new Date(padrDocument.getCreationTime() * 1000L)) + ".padr");
				padrDocument.writeSigned(padrFile, privateKey);
				
				String msg = padrDocument.toString();
				// The dialog renders the text as HTML, where plain newlines would not break lines.
				msg=msg.replace("\n", "<br>");
				JideOptionPane.showMessageDialog(null, "<HTML>"+msg+"</HTML>", "Success", JideOptionPane.INFORMATION_MESSAGE);
				
			} catch (NoSuchAlgorithmException | InvalidKeySpecException | IOException | NoSuchPaddingException
					| IllegalBlockSizeException | InvalidKeyException | ParserConfigurationException
					| TransformerFactoryConfigurationError | TransformerException e) {
				// The message is added to the document so the XML written afterwards carries it.
				padrDocument.addError(e.getMessage());
				e.printStackTrace();
				JideOptionPane.showMessageDialog(null, "Fatal Error \n"+e.getMessage(), "FATAL Error", JideOptionPane.ERROR_MESSAGE);
				signingFailed = true;
			}
		}

		
		try {
			// Runs whether signing succeeded, failed or was skipped.
			padrDocument.writeXml(xmlOutputPath);
		} catch (IOException | TransformerFactoryConfigurationError | ParserConfigurationException
				| TransformerException e) {
			e.printStackTrace();
			JideOptionPane.showMessageDialog(null, "Fatal Error \n"+e.getMessage(), "FATAL Error", JideOptionPane.ERROR_MESSAGE);
			System.exit(-6);
		}
		if(signingFailed) {
			System.exit(-5);
		}

	}
}
