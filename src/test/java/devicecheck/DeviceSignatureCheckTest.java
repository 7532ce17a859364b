/*
 * Checks DeviceSignatureCheck against a download built from fresh RSA keys: a root key file, a
 * member state certificate signed by the root, a VU certificate signed by the member state, and
 * data signed with the VU key. keysAndDownload builds all of it once into static fields. check()
 * parses bytes with DownloadFileParser and runs the check, whose resultRecorder holds one entry
 * per checked part. Its checkStatus is 1 for the intact download and 2 for the failing ones, and
 * the tampering tests flip one bit at a chosen offset and see which entries fail.
 */
package devicecheck;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import activity.ActivityBlock;
import certificates.Certificate;
import config.ServiceType;
import context.AppContext;
import valrotix.download.DownloadBuilder;
import valrotix.download.DownloadFileParser;

public class DeviceSignatureCheckTest {

    /**
     * D1 is 19000 days after the epoch, reported as 2022-01-08, and D2 is the day after.
     */
    static final long D1 = 19000 * DownloadBuilder.DAY;
    static final long D2 = D1 + DownloadBuilder.DAY;
    static KeyPair root, memberState, vu;
    static Path rootKey;
    public static byte[] download;

    @BeforeAll
    public static void keysAndDownload(@TempDir Path dir) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 1024-bit keys with exponent 65537 fill the 128-byte modulus fields used by the key and
        // certificate layouts.
        generator.initialize(new RSAKeyGenParameterSpec(1024, RSAKeyGenParameterSpec.F4));
        root = generator.generateKeyPair();
        memberState = generator.generateKeyPair();
        vu = generator.generateKeyPair();
        // EUR.PK: key id, modulus, exponent
        rootKey = Files.write(dir.resolve("EUR.PK"), concat(id(1), key(root)));
        // The check reads the root key path from the workshop report settings.
        useRootKey(rootKey);

        // Each certificate is signed by the key above it in the chain.
        byte[] certificates = concat(certificate(memberState, id(2), root, id(1)), certificate(vu, id(3), memberState, id(2)));
        // The builder is given sign(), so its signatures are made with the VU key that the VU
        // certificate holds.
        download = new DownloadBuilder(DeviceSignatureCheckTest::sign)
                .overview(certificates, "VIN", 13, "VRN", D2, D1, D2 + 100)
                .activity(D1, "Muster", "Hans", "1234567890123400", D1 + 60, D1 + 120, 0x0000)
                .activity(D2, "Muster", "Hans", "1234567890123400", D2 + 60, D2 + 120, 0x0000)
                .block(0x03, new byte[1 + 1 + 9 + 1 + 1], 0)
                .block(0x04, new byte[2], 0)
                .block(0x05, new byte[116 + 20 + 1], 0)
                .bytes();
    }

    @Test
    void signedDownloadPasses() {
        DeviceSignatureCheck check = check(download);
        assertEquals(1, check.checkStatus);
        // The string fixes both the entries and the order they were recorded in.
        assertEquals("{MEMBER_STATE_CERTIFICATE=1, VU_CERTIFICATE=1, OVERVIEW=1, ACTIVITY 2022-01-08=OK, "
                + "ACTIVITY 2022-01-09=OK, ACTIVITIES=1, DATA_K=1, DATA_S=1, DATA_I=1}",
                check.resultRecorder.getResults().toString());
    }

    @Test
    void tamperedDownloadsFail() throws Exception {
        // a changed day fails that day and the whole check, whether or not it is the last one checked
        for (String day : new String[] { "ACTIVITY 2022-01-08", "ACTIVITY 2022-01-09" }) {
            // Offset 5 past a day's 76 02 header is the last byte of its 4-byte date, so the flip
            // corrupts that day only.
            DeviceSignatureCheck check = check(tamper(indexOf(day.endsWith("08") ? D1 : D2) + 5));
            Map<String, String> results = check.resultRecorder.getResults();
            assertEquals("NOK", results.get(day));
            assertEquals("OK", results.get(day.endsWith("08") ? "ACTIVITY 2022-01-09" : "ACTIVITY 2022-01-08"));
            // One failing day sets ACTIVITIES to 0 and the overall status to 2.
            assertEquals("0", results.get("ACTIVITIES"));
            assertEquals(2, check.checkStatus);
        }
        // technical data identification, a byte of the VU certificate's signature
        Map<String, String> results = check(tamper(download.length - 128 - 137 + 3)).resultRecorder.getResults();
        assertEquals("0", results.get("DATA_I"));
        assertEquals("1", results.get("DATA_K"));
        // Each certificate is 128 + 58 + 8 = 194 bytes, so after the first two bytes, 2 + 194 + 5
        // falls in the VU certificate's signature; that certificate then fails, and OVERVIEW gets
        // no entry.
        results = check(tamper(2 + 194 + 5)).resultRecorder.getResults();
        assertEquals("0", results.get("VU_CERTIFICATE"));
        assertNull(results.get("OVERVIEW"));

        // a member state certificate not issued by the root key, then no root key set
        Path other = Files.write(rootKey.resolveSibling("OTHER.PK"), concat(id(1), key(vu)));
        for (Path file : new Path[] { other, null }) {
            useRootKey(file);
            try {
                DeviceSignatureCheck check = check(download);
                assertEquals(2, check.checkStatus);
                results = check.resultRecorder.getResults();
                assertEquals("0", results.get("MEMBER_STATE_CERTIFICATE"));
                // Only an unset root key adds an EUROPEAN_ROOT_KEY entry, and in both cases the
                // chain stops before the VU certificate.
                assertEquals(file == null, results.containsKey("EUROPEAN_ROOT_KEY"));
                assertNull(results.get("VU_CERTIFICATE"));
            } finally {
                // The real root key is set back after each pass, so later checks use it.
                useRootKey(rootKey);
            }
        }
    }

    @Test
    void secondSignedSubBlockOfADay() throws Exception {
        // 241 activity changes make the first sub-block 3 * 251 bytes long after its SID and TREP, so
        // the second one, which starts with 76 02 and the same day, is at an aligned position
        byte[] day = new DownloadBuilder(DeviceSignatureCheckTest::sign)
                .activity(D1, "Muster", "Hans", "1234567890123400", D1 + 60, D1 + 120, new int[241])
                .activity(D1, "Muster", "Hans", "1234567890123400", D1 + 180, D1 + 240, 0x0000).bytes();
        // unchanged, a byte of the first sub-block's surname, a byte of the second sub-block
        for (int changed : new int[] { -1, 20, day.length - 10 }) {
            byte[] data = day.clone();
            if (changed >= 0) {
                data[changed] ^= 0x01;
            }
            // getData returns the whole array with both sub-blocks, which is what the signature
            // check reads.
            ActivityBlock both = new ActivityBlock(false) {
                @Override
                public byte[] getData() {
                    return data;
                }
            };
            both.parse(data, 0);
            // The parser reads the full download but reports only this day's block, so ACTIVITIES
            // and the day entry depend on the two sub-blocks alone.
            DownloadFileParser parser = new DownloadFileParser("download.ddd") {
                @Override
                public ActivityBlock[] getActivities() {
                    return new ActivityBlock[] { both };
                }
            };
            parser.parseDownload("download.ddd", bytes(download));
            Map<String, String> results = new DeviceSignatureCheck(parser).resultRecorder.getResults();
            // A change in either sub-block fails the day, so the second sub-block's signature is
            // checked too.
            assertEquals(changed < 0 ? "1" : "0", results.get("ACTIVITIES"));
            assertEquals(changed < 0 ? "OK" : "NOK", results.get("ACTIVITY 2022-01-08"));
        }
    }

    /**
     * Empty text clears the root key setting.
     */
    static void useRootKey(Path file) {
        AppContext.getInstance().getOptionStore(ServiceType.WORKSHOPREPORT).setString(Certificate.ROOT_KEY_SETTING,
                file == null ? "" : file.toString());
    }

    static DeviceSignatureCheck check(byte[] data) {
        DownloadFileParser parser = new DownloadFileParser("download.ddd");
        parser.parseDownload("download.ddd", bytes(data));
        // The parse error becomes the failure message if the bytes do not parse.
        assertTrue(parser.isDataParsed(), String.valueOf(parser.getParseError()));
        return new DeviceSignatureCheck(parser);
    }

    static ByteArrayOutputStream bytes(byte[] data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.writeBytes(data);
        return bytes;
    }

    /**
     * Flips the lowest bit of one byte in a copy, leaving the shared download intact for the other
     * checks.
     */
    static byte[] tamper(int index) {
        byte[] copy = download.clone();
        copy[index] ^= 0x01;
        return copy;
    }

    /**
     * Finds the first 76 02 header followed by the big-endian 4-byte day; the loop has no bound,
     * so a day that is absent ends in an index exception from Arrays.equals.
     */
    static int indexOf(long day) {
        byte[] head = { 0x76, 0x02, (byte) (day >> 24), (byte) (day >> 16), (byte) (day >> 8), (byte) day };
        for (int i = 0;; i++) {
            if (Arrays.equals(download, i, i + head.length, head, 0, head.length)) {
                return i;
            }
        }
    }

    /**
     * Checked exceptions become IllegalStateException, so the method fits the builder's signer
     * function.
     */
    static byte[] sign(byte[] data) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(vu.getPrivate());
            signature.update(data);
            return signature.sign();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A certificate of holder's key, signed by the authority with ISO/IEC 9796-2 partial recovery. */
    static byte[] certificate(KeyPair holder, byte[] chr, KeyPair authority, byte[] car) throws Exception {
        // The body is a byte 1, the authority reference, seven zero bytes, four 0xFF bytes, the
        // holder reference and the 136-byte key: 1 + 8 + 7 + 4 + 8 + 136 = 164 bytes.
        byte[] content = concat(new byte[] { 1 }, car, new byte[7], new byte[] { -1, -1, -1, -1 }, chr, key(holder));
        // The signed block is 0x6A, the first 106 content bytes, the 20-byte SHA-1 of the whole
        // content and 0xBC: 1 + 106 + 20 + 1 = 128 bytes, the modulus size.
        byte[] opened = concat(new byte[] { 0x6A }, Arrays.copyOf(content, 106),
                MessageDigest.getInstance("SHA-1").digest(content), new byte[] { (byte) 0xBC });
        RSAPrivateKey key = (RSAPrivateKey) authority.getPrivate();
        // Raw RSA with the private exponent and no added padding, as the block already fills the
        // modulus; the other 58 content bytes and the authority reference follow in clear.
        BigInteger sign = new BigInteger(1, opened).modPow(key.getPrivateExponent(), key.getModulus());
        return concat(fixed(sign, 128), Arrays.copyOfRange(content, 106, 164), car);
    }

    static byte[] key(KeyPair pair) {
        RSAPublicKey key = (RSAPublicKey) pair.getPublic();
        // The public key is 128 bytes of modulus and 8 of exponent, 136 bytes in all.
        return concat(fixed(key.getModulus(), 128), fixed(key.getPublicExponent(), 8));
    }

    static byte[] id(int number) {
        // An eight-byte key reference: EUR, four zero bytes and the number.
        return new byte[] { 'E', 'U', 'R', 0, 0, 0, 0, (byte) number };
    }

    /**
     * Right-aligns the value in length bytes. toByteArray can add a leading sign byte, for example
     * 129 bytes for a 1024-bit modulus, and copying only the last length bytes drops it; shorter
     * values get leading zeros.
     */
    static byte[] fixed(BigInteger value, int length) {
        byte[] raw = value.toByteArray();
        byte[] ret = new byte[length];
        int copy = Math.min(raw.length, length);
        System.arraycopy(raw, raw.length - copy, ret, length - copy, copy);
        return ret;
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }
}
