package records;

/**
 * The vehicle that vehicle-unit downloads and PDF documents are grouped under.
 */
public class PdfRecord extends ContainerInfo {

	private final String vin, vrn;

	public PdfRecord(String vin, String vrn, long timestamp) {
		super(timestamp);
		this.vin = vin;
		this.vrn = vrn;
	}

	/**
	 * The same vehicle is the same VIN, at any time and under any registration.
	 */
	public boolean isSameVehicle(PdfRecord other) {
		// The registration is not compared here, unlike in compareFields.
		return compareText(this.vin, other.vin) == 0;
	}

	@Override
	protected int compareFields(ContainerInfo other) {
		// Only called with another PdfRecord, as compareHolder compares the class names first.
		PdfRecord record = (PdfRecord) other;
		int ret = compareText(this.vin, record.vin);
		ret = (ret != 0) ? ret : compareText(this.vrn, record.vrn);
		return ret;
	}
}
