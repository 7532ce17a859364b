package app.vehicle;

import document.DocumentData;
import i18n.Messages;

/**
 * A stored calibration handed to the document handler for its report. It belongs to no
 * equipment entry of the equipment list.
 */
public class CalibrationDocument implements DocumentData {
	private final CalibrationData calibration;
	private final Messages messages;

	public CalibrationDocument( CalibrationData calibration, Messages messages ) {
		this.calibration = calibration;
		this.messages = messages;
	}

	public CalibrationData getCalibration() {
		return calibration;
	}

	public Messages getMessages() {
		return messages;
	}

	@Override
	public <T> T getEquipment() {
		return null;
	}
}
