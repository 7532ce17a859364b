package license;

/**
 * Answers which licensed features this installation may use.
 */
public class LicenseManager {

    /**
     * Feature licences come with a licence file signed by the vendor; this build has none and
     * can verify none, so no feature is licensed.
     */
    public boolean hasLicense(int feature, int level) {
        return false;
    }
}
