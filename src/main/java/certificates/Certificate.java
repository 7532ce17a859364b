package certificates;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import config.ServiceType;
import context.AppContext;

/**
 * A first-generation tachograph certificate (194 bytes): the signature Sign (128), the part of the
 * content that is not recovered from the signature Cn' (58) and the Certification Authority
 * Reference CAR (8). Verifying opens Sign with the key of the authority (ISO/IEC 9796-2 with partial
 * recovery, SHA-1): '6A' || Cr' (106) || H' (20) || 'BC', where the content C = Cr' || Cn' must hash
 * to H'. C holds CPI (1), CAR (8), CHA (7), EOV (4), CHR (8) and the public key: modulus (128),
 * exponent (8).
 */
public class Certificate {

    /** setting of the file with the European root public key (EUR.PK: key id 8, modulus 128, exponent 8) */
    public static final String ROOT_KEY_SETTING = "certificates.eurpk";
    /**
     * 128 bytes of Sign, 58 of Cn' and 8 of CAR make up the 194 bytes.
     */
    private static final int SIGNATURE_LENGTH = 128;
    private static final int RECOVERED_LENGTH = 106;
    private static final int HASH_LENGTH = 20;
    private final byte[] certificate;
    private byte[] content = null;

    public Certificate(byte[] certificate) {
        this.certificate = certificate;
    }

    /** Verifies this certificate with the European root public key, a member state certificate. */
    public boolean isValid() {
        byte[] rootKey = readRootKey();
        // without the root key the chain cannot be proven
        return rootKey != null && verify(Arrays.copyOfRange(rootKey, 8, 136), Arrays.copyOfRange(rootKey, 136, 144));
    }

    /** @return the 144 bytes of the root key file the setting names, null when none is set or readable */
    public static byte[] readRootKey() {
        String file = AppContext.getInstance().getOptionStore(ServiceType.WORKSHOPREPORT).getString(ROOT_KEY_SETTING, "");
        try {
            // An empty setting gives null without touching the file system, and so does a file of
            // any size other than 144.
            byte[] rootKey = file.isEmpty() ? null : Files.readAllBytes(Paths.get(file));
            return rootKey != null && rootKey.length == 144 ? rootKey : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Verifies this certificate with the public key of its authority. */
    public boolean verify(byte[] modulus, byte[] exponent) {
        // The content is cleared first, so a failed verify leaves getPublicKeyCertificate null
        // even after an earlier success.
        content = null;
        if (certificate == null || certificate.length != 194) {
            return false;
        }
        BigInteger n = new BigInteger(1, modulus);
        BigInteger sign = new BigInteger(1, Arrays.copyOf(certificate, SIGNATURE_LENGTH));
        // A zero modulus is rejected before modPow would throw, and a signature not below the
        // modulus is not a value of this key.
        if (n.signum() == 0 || sign.compareTo(n) >= 0) {
            return false;
        }
        // toBytes restores the leading zero bytes that BigInteger drops.
        byte[] opened = toBytes(sign.modPow(new BigInteger(1, exponent), n), SIGNATURE_LENGTH);
        if (opened[0] != 0x6A || opened[SIGNATURE_LENGTH - 1] != (byte) 0xBC) {
            return false;
        }
        // The content C is 106 + 58 = 164 bytes.
        byte[] recovered = new byte[RECOVERED_LENGTH + 58];
        System.arraycopy(opened, 1, recovered, 0, RECOVERED_LENGTH);
        System.arraycopy(certificate, SIGNATURE_LENGTH, recovered, RECOVERED_LENGTH, 58);
        // H' sits at opened 107..126, between Cr' and the trailing 'BC' at 127.
        byte[] hash = Arrays.copyOfRange(opened, 1 + RECOVERED_LENGTH, 1 + RECOVERED_LENGTH + HASH_LENGTH);
        try {
            if (!MessageDigest.isEqual(hash, MessageDigest.getInstance("SHA-1").digest(recovered))) {
                return false;
            }
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
        content = recovered;
        return true;
    }

    /** @return the public key of the certificate holder, after a successful verification */
    public RsaPublicKeyCertificate getPublicKeyCertificate() {
        if (content == null) {
            return null;
        }
        // Inside C, CPI is at 0, CAR at 1..8, CHA at 9..15, EOV at 16..19 and CHR at 20..27. The
        // modulus sits at 28..155 and the exponent at 156..163.
        return new RsaPublicKeyCertificate(Arrays.copyOfRange(content, 28, 156), Arrays.copyOfRange(content, 156, 164));
    }

    /** @return value (below the 128-byte modulus) as exactly length bytes */
    private static byte[] toBytes(BigInteger value, int length) {
        byte[] raw = value.toByteArray();
        byte[] ret = new byte[length];
        int copy = Math.min(raw.length, length);
        // The low-order bytes are kept, right-aligned. A 129-byte array with a leading sign byte
        // keeps its last 128 bytes, and 127 bytes get a zero in front.
        System.arraycopy(raw, raw.length - copy, ret, length - copy, copy);
        return ret;
    }
}
