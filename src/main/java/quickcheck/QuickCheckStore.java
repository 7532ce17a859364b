package quickcheck;

import massmemory.DownloadCertStore;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The quick check reports made here, kept in the archive database beside the download
 * certificates, under the key of the workshop card that made them. They are listed whatever card
 * is inserted.
 */
public class QuickCheckStore extends DownloadCertStore {

    private static QuickCheckStore instance;

    private QuickCheckStore() {
        // The table that the inherited store reads and writes.
        super("TBL_QUICKCHECK");
    }

    public static synchronized QuickCheckStore getInstance() {
        // Created on first use; the synchronized getter keeps threads to one store.
        if (instance == null) {
            instance = new QuickCheckStore();
        }
        return instance;
    }

    /**
     * The stored texts of all quick check reports, newest first; null while the archive database
     * is not open.
     */
    public ArrayList<String> getQuickChecks() {
        // No key is passed, so the list is not limited to one card.
        return select(null);
    }

    public void addQuickCheck(String key, String data) throws SQLException {
        insert(key, data);
    }
}
