package keygen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class KeyPairWriter {

	public static void main(String[] args) {
		generateKeyPair(args);
	}

	/**
	 * Expects exactly one argument, an existing directory; any other count only prints usage and
	 * writes nothing.
	 */
	public static void generateKeyPair(String[] args) {
        Path dir = null;
        if (args.length != 1) {
            System.out.println("CreateRSA2048KeyPair [keypath]");
        } else {
            dir = Paths.get(args[0]);

            if (!Files.exists(dir)) {
                System.err.println("Path not exist " + args[0]);
                // Exit code -2 marks a missing target directory.
                System.exit(-2);
            }
            
            try {
                //create KeyPairGenerator object, the param is the used algorithm
                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");

                //Initialize KeyPairGenerator object with 2048 bit
                kpg.initialize(2048, new SecureRandom());

                //create keyPair object, with public and private key
                KeyPair keyPair = kpg.genKeyPair();

                // Both halves come from the same generated pair, so public.key and private.key
                // always match each other.
                PrivateKey privateKey = keyPair.getPrivate();
                PublicKey publicKey = keyPair.getPublic();
                
                // Get the bytes of the public key
                X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKey.getEncoded());
    
                //save the public key in a file named "public.key", 
                Files.write(dir.resolve("public.key"), x509EncodedKeySpec.getEncoded(),
                        StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE);
    
                // Get the bytes of the private key
                PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(privateKey.getEncoded());
    
                //save the private Key in a file named "private.key"
                Files.write(dir.resolve("private.key"), pkcs8EncodedKeySpec.getEncoded(),
                        StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE);
            } catch (NoSuchAlgorithmException | IOException e) {
                // Generation or write failures are only printed; if the private key write fails,
                // public.key may already be replaced.
                e.printStackTrace();
            }
        }
    }
}
