package document;

/**
 * Something the program shows or prints as a document, such as a calibration report.
 */
public interface DocumentData {

    /**
     * The equipment entry (app.equipment.EquipmentInfo) the document belongs to, shown in the
     * equipment list, or null.
     */
    <T> T getEquipment();
}
