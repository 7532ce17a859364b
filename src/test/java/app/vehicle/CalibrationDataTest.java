/*
 * Checks that calibration data survives its stored text form, Java serialization and clone, and
 * that each part gives its report map under the expected keys. sample fills fields in every part
 * of one record in analog or digital mode; the round trips compare the whole value text as well as
 * single fields, so a field lost or altered in either direction fails.
 */
package app.vehicle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CalibrationDataTest {

    /**
     * Builds a record whose parts each have at least one value set, in the mode passed in.
     */
    static CalibrationData sample(boolean analog) {
        CalibrationData cal = new CalibrationData(analog);
        cal.setCalibrationTime(1700000000L);
        cal.setNextCalibrationTime(1763072000L);
        cal.setOnlineRegistered(true);
        VehicleData vehicle = cal.getVehicleData();
        vehicle.setVin("WDB9634031L123456");
        vehicle.setVrn("B-AB 123");
        vehicle.setManufacturer("Maker");
        vehicle.setType("Truck");
        vehicle.setMethodeId(4);
        vehicle.getTacho().setManufacturer("TachoMaker");
        vehicle.getTacho().setSerialNo("0001234");
        vehicle.getSensor().setSerialNo("S-77");
        cal.getOwner().setCompany("Haulage Ltd");
        cal.getOwner().setCity("Berlin");
        cal.getWorkshop().setCardNumber("D123456789012345");
        cal.getWorkshop().setSeal("SEAL-9");
        cal.getTyreData().setWAndK(8000, 8012);
        cal.getTyreData().setTyreSize("315/80 R22.5");
        cal.get57dData().setVSet(89.5);
        cal.getM1n1Data().setWireColor("blue");
        cal.getManipulationData().setSealNo("4711");
        cal.getManipulationData().setReason(3);
        return cal;
    }

    @Test
    void valuesRoundTripThroughTheStoredText() {
        for (boolean analog : new boolean[] {false, true}) {
            CalibrationData cal = sample(analog);
            // The reader is built with the opposite analog flag, so the isAnalog assertion shows
            // that setData takes the mode from the text.
            CalibrationData read = new CalibrationData(!analog);
            read.setData(cal.getValues());

            assertEquals(cal.getValues(), read.getValues());
            assertEquals(analog, read.isAnalog());
            assertEquals(1763072000L, read.getNextCalibrationTime());
            assertEquals("B-AB 123", read.getVehicleData().getVrn());
            assertEquals(4, read.getVehicleData().getMethodeId());
            assertEquals("0001234", read.getVehicleData().getTacho().getSerialNo());
            assertEquals("S-77", read.getVehicleData().getSensor().getSerialNo());
            assertEquals("Berlin", read.getOwner().getCity());
            // In analog mode the workshop map shows ANALOG as card number instead of the card
            // number that was set.
            assertEquals(analog ? "ANALOG" : "D123456789012345", read.getWorkshop().toMap().get("CARD_NUMBER"));
            assertEquals(8012, read.getTyreData().getK());
            assertEquals(89.5, read.get57dData().getVSet());
            assertEquals(3, read.getManipulationData().getReason());
        }
    }

    @Test
    void textsWithBackslashesAndLineBreaksRoundTrip() {
        CalibrationData cal = sample(false);
        // Trailing and embedded backslashes, a real line break and the two characters backslash-n
        // must all come back unchanged, so the text form has to tell them apart.
        cal.getTyreData().setRemarks("Old sensor kept at C:\\old\\");
        cal.getTyreData().setDeviceSerial("D\\1");
        cal.getManipulationData().setRemarks("First line\nsecond \\n line\\");
        CalibrationData read = new CalibrationData();
        read.setData(cal.getValues());
        assertEquals("Old sensor kept at C:\\old\\", read.getTyreData().getRemarks());
        assertEquals("D\\1", read.getTyreData().getDeviceSerial());
        assertEquals("First line\nsecond \\n line\\", read.getManipulationData().getRemarks());
        assertEquals(cal.getValues(), read.getValues());
    }

    @Test
    void tyreAndManipulationReportSerialize() throws Exception {
        CalibrationData cal = sample(false);
        cal.getManipulationData().setManipulationDetected(true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Tyre and manipulation report are written to one stream and read back in the same order.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(cal.getTyreData());
            out.writeObject(cal.getManipulationData());
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // Compared field by field through toProperties, plus the manipulation message.
        assertEquals(cal.getTyreData().toProperties(), ((Tyre) in.readObject()).toProperties());
        ManipulationReport report = (ManipulationReport) in.readObject();
        assertEquals(cal.getManipulationData().toProperties(), report.toProperties());
        assertEquals(cal.getManipulationData().getManipulationMessage(), report.getManipulationMessage());
    }

    @Test
    void cloneLeavesTheOriginalUntouched() {
        CalibrationData cal = sample(false);
        String before = cal.getValues();
        // Each part of the copy is changed below; the original's value text must stay as before,
        // so the clone may share none of the changed parts with the original.
        CalibrationData copy = (CalibrationData) cal.clone();
        assertEquals(before, copy.getValues());
        assertEquals(4, copy.getVehicleData().getMethodeId());

        copy.getVehicleData().getTacho().setSerialNo("other");
        copy.getOwner().setCity("Hamburg");
        copy.getWorkshop().setSeal("other");
        copy.getTyreData().setWAndK(1, 1);
        copy.getManipulationData().setSealNo("other");
        assertEquals(before, cal.getValues());
        // The owner's city is stored under customer.city in the value text.
        assertTrue(copy.getValues().contains("customer.city=Hamburg"));
    }

    @Test
    void reportMapsOfThePartsHaveTheirKeys() {
        CalibrationData cal = sample(true);
        Map vehicle = cal.getVehicleData().toMap();
        assertEquals("WDB9634031L123456", vehicle.get("VIN"));
        // The method id is kept in the map as an Integer, not a string.
        assertEquals(4, vehicle.get("MATHODE_ID"));
        assertEquals("TachoMaker", vehicle.get("TACHOBRAND"));
        assertEquals("S-77", vehicle.get("SENSOR_SERIALNO"));
        // Fields never set appear as empty strings rather than missing entries.
        assertEquals("", vehicle.get("MEASUREMENT_RANGE"));
        assertEquals("", vehicle.get("ODOMETER_AFTER"));
        assertEquals("Berlin", cal.getOwner().toMap().get("CUSTOMER_CITY"));
        assertEquals("SEAL-9", cal.getWorkshop().toMap().get("WORKSHOP_SEAL"));
        assertEquals("315/80 R22.5", cal.getTyreData().toMap().get("TYRE_SIZE"));
        assertTrue(cal.get57dData().toMap().containsKey("V_SET"));
        assertEquals("blue", cal.getM1n1Data().toMap().get("WIRE_COLOR"));
        assertEquals("4711", cal.getManipulationData().toMap().get("SEAL_NO"));

        // After reset, an analog workshop still reports ANALOG as card number, whatever card
        // number is set.
        cal.getWorkshop().reset();
        cal.getWorkshop().setCardNumber("D1");
        assertEquals("ANALOG", cal.getWorkshop().toMap().get("CARD_NUMBER"));
    }
}
