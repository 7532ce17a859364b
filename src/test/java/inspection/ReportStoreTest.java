package inspection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.vehicle.CalibrationData;
import context.AppContext;
import formatting.CardNumberFormatter;
import keys.KeyGenerator;

import java.util.List;

import org.junit.jupiter.api.Test;

class ReportStoreTest {

    private static String report(String vin) {
        CalibrationData calibration = new CalibrationData(false);
        calibration.getVehicleData().setVin(vin);
        return calibration.getValues();
    }

    @Test
    void reportsAreListedUnderTheirCardNewestFirst() throws Exception {
        ReportStore store = ReportStore.getInstance();
        assertNull(store.getCalibrations(ReportStore.ANALOG));
        AppContext.getInstance().start();

        // the card's own number and its printed form, as the tab stores it, give one key
        String card = "D" + (System.nanoTime() % 1000000000000L + 1000000000000L) + "01";
        store.addReport(false, "VIN-OLD", CardNumberFormatter.format(card), report("VIN-OLD"));
        store.addReport(false, "VIN-NEW", CardNumberFormatter.format(card), report("VIN-NEW"));
        store.addReport(true, "VIN-ANALOG", "ANALOG", report("VIN-ANALOG"));

        List<String> stored = store.getCalibrations(KeyGenerator.toKey(card));
        assertEquals(2, stored.size());
        CalibrationData newest = new CalibrationData();
        newest.setData(stored.get(0));
        assertEquals("VIN-NEW", newest.getVehicleData().getVin());
        assertEquals(report("VIN-OLD"), stored.get(1));

        newest.setData(store.getCalibrations(ReportStore.ANALOG).get(0));
        assertEquals("VIN-ANALOG", newest.getVehicleData().getVin());
    }
}
