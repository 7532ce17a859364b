/*
 * Stores download certificates under card keys and reads them back per card, then adds quick check
 * reports, which QuickCheckStore lists across all cards. A certificate travels as the text of
 * getValues and is rebuilt with setData, and the flag it was created with decides its document
 * type. Both store singletons are created before AppContext starts.
 */
package massmemory;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.equipment.EquipmentType;
import app.equipment.FileContent;
import app.equipment.VehicleUnitInfo;
import certificates.QuickCheckCert;
import context.AppContext;
import download.DownloadCert;
import quickcheck.QuickCheckStore;

class DownloadCertStoreTest {

    @BeforeAll
    static void openDatabases() throws Exception {
        DownloadCertStore.getInstance();
        QuickCheckStore.getInstance();
        AppContext.getInstance().start();
    }

    @Test
    void certificatesRoundTripPerCardAndQuickChecksForAllCards() throws Exception {
        // the test home keeps the rows of earlier runs: fresh card keys for each run
        String cardA = "CARD-A" + System.nanoTime();
        String cardB = "CARD-B" + System.nanoTime();
        VehicleUnitInfo download = new VehicleUnitInfo(EquipmentType.MASSMEMORY, 1_650_000_000L, "D",
                "WDB9634031L123456", "B-AB 12", new FileContent());
        DownloadCert cert = new DownloadCert(true, download);
        // The creator name holds a backslash and a newline, so the round trip must keep
        // escape-like and line-break characters unchanged.
        cert.setCreator("D1234567890123", "Berg, Anna\\x\n");
        DownloadCertStore.getInstance().addCert(cardA, cert.getValues());
        DownloadCertStore.getInstance().addCert(cardB, new DownloadCert(false, download).getValues());

        List<String> stored = DownloadCertStore.getInstance().getCerts(cardA);
        assertEquals(1, stored.size());
        DownloadCert read = new DownloadCert(false, null);
        read.setData(stored.get(0));
        assertEquals(cert.getValues(), read.getValues());
        assertEquals(EquipmentType.DL_CERT_PDF, read.getDocumentType());
        // Row 4 + 1, the sixth, carries the creator name in its second column.
        assertEquals("Berg, Anna\\x\n", read.getRows(i18n.MessageProvider.getMessages()).get(4 + 1)[1]);
        DownloadCert other = new DownloadCert(false, null);
        other.setData(DownloadCertStore.getInstance().getCerts(cardB).get(0));
        assertEquals(EquipmentType.DL_NON_CERT_PDF, other.getDocumentType());
        // An unknown card key gives an empty list.
        assertTrue(DownloadCertStore.getInstance().getCerts("NONE").isEmpty());

        // quick check reports of every card are listed, newest first, and not as certificates
        int quickChecks = QuickCheckStore.getInstance().getQuickChecks().size();
        QuickCheckStore.getInstance().addQuickCheck(cardA, new QuickCheckCert(download).getValues());
        QuickCheckStore.getInstance().addQuickCheck(cardB, new QuickCheckCert(download).getValues());
        assertEquals(quickChecks + 2, QuickCheckStore.getInstance().getQuickChecks().size());
        // Index 0 is the newest report, the one just added, and it rebuilds with the report PDF
        // type.
        assertEquals(EquipmentType.REP_PDF, new QuickCheckCert(QuickCheckStore.getInstance().getQuickChecks().get(0)).getDocumentType());
        // A quick check added for cardA does not show among that card's certificates.
        assertEquals(1, DownloadCertStore.getInstance().getCerts(cardA).size());
    }
}
