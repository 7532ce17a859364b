/*
 * Checks the three verdicts the mass memory tab's signature check gives a stored download file.
 * The untouched bytes give OK, the file rewritten with tampered bytes gives FAILED, and three
 * bytes that are no download give UNREADABLE.
 */
package devicecheck;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import massmemory.MassMemoryPanel;

/** The mass memory tab's SIGNATURE_CHECKING job, on files as the tab finds them. */
class MassMemorySignatureJobTest {

    @Test
    void verdictOfAStoredDownload(@TempDir Path dir) throws Exception {
        // Fills the shared keys and download bytes used below, so it must run before the download
        // is written.
        DeviceSignatureCheckTest.keysAndDownload(dir);
        Path file = Files.write(dir.resolve("M_20220109_0000_VRN_VIN.DDD"), DeviceSignatureCheckTest.download);
        assertEquals(MassMemoryPanel.SIGNATURE_OK, MassMemoryPanel.checkSignature(file));
        Files.write(file, DeviceSignatureCheckTest.tamper(DeviceSignatureCheckTest.indexOf(DeviceSignatureCheckTest.D2) + 5));
        assertEquals(MassMemoryPanel.SIGNATURE_FAILED, MassMemoryPanel.checkSignature(file));
        Files.write(file, new byte[] { 1, 2, 3 });
        assertEquals(MassMemoryPanel.SIGNATURE_UNREADABLE, MassMemoryPanel.checkSignature(file));
    }
}
