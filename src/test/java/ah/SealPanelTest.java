/*
 * Checks which seal and seal-position bits the panel keeps, and that position bits are reported
 * only when the calibration modes allow it.
 */
package ah;

import static org.junit.jupiter.api.Assertions.assertEquals;

import i18n.MessageProvider;

import org.junit.jupiter.api.Test;

class SealPanelTest {

    @Test
    void sealPositionsCountOnlyWithTheSpeedLimiterCheck() {
        SealPanel page = new SealPanel(MessageProvider.getMessages(), false);
        // the seal section, the seal-position section and the filler
        assertEquals(3, page.getComponentCount());
        // Of 0xFD only the bits of 0x5 remain: 0xFD & 0x5 = 0x5.
        page.setSealFlags(0xFD);
        assertEquals(0x5, page.getSealFlags());

        page.setSealPosFlags(0x2F);
        assertEquals(0, page.getSealPosFlags());
        page.setCalibrationModes(true, true);
        // With both modes on, 0x2F comes back as 0x2B with bit 0x04 dropped; with the second mode
        // off it is 0 again.
        assertEquals(0x2B, page.getSealPosFlags());
        page.setCalibrationModes(true, false);
        assertEquals(0, page.getSealPosFlags());
    }
}
