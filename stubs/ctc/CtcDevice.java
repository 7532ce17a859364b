// Stand-in for the CTC calibration test device, which measures a vehicle's calibration and sends
// its values to the program. No device is attached here: the values of one measurement may be
// given as a properties file named by the system property ctc.data (names as in CtcData); each
// listener then receives them once on the Swing thread.
package ctc;

import ctcdata.CtcData;
import i18n.Messages;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class CtcDevice {

    private static CtcDevice instance;

    public static synchronized void initialize(JFrame frame, Messages messages) {
        getInstance();
    }

    public static synchronized CtcDevice getInstance() {
        if (instance == null) {
            instance = new CtcDevice();
        }
        return instance;
    }

    public void addListener(CtcListener listener) {
        String file = System.getProperty("ctc.data");
        if (file == null) {
            return;
        }
        Properties values = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(file))) {
            values.load(reader);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        SwingUtilities.invokeLater(() -> listener.ctcDataReceived(new CtcData(values)));
    }
}
