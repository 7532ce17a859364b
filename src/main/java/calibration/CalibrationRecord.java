package calibration;

import records.RecordException;
import valrotix.text.TextUtil;
import valrotix.util.ByteUtil;

/**
 * One WorkshopCardCalibrationRecord of the workshop card's EF Calibration (Annex 1B, 105 bytes):
 * purpose, VIN, registration, w/k/l constants, tyre size, authorised speed, odometer values, old
 * and new time, next calibration date, VU part number, VU and sensor extended serial numbers.
 */
public class CalibrationRecord {

	public static final int RECORD_LENGTH = 105;

	private int position;
	private int purpose;
	private String vin = "";
	private int registrationNation;
	private String registrationNumber = "";
	private int wFactor;
	private String tyreSize = "";
	private long oldTime;
	private long newTime;
	private long nextCalibrationDate;
	private String partNumber = "";
	/**
	 * Each extended serial number is 8 bytes: serial 0..3, BCD month and year 4..5, type 6,
	 * manufacturer code 7.
	 */
	private byte[] valrotixSerial = new byte[8];
	private byte[] sensorSerial = new byte[8];

	public void parse( byte[] data, int offset, int length ) throws RecordException {

		// The length is checked before anything is read, so a rejected buffer leaves the previous
		// values in place.
		if( length < RECORD_LENGTH || data == null || data.length - offset < RECORD_LENGTH ) {

			throw new RecordException( "A calibration record needs " + RECORD_LENGTH + " bytes" );
		}
		purpose = ByteUtil.toUnsigned( data[offset] );
		// The VIN occupies bytes 1..17 and the registration nation byte 18. Byte 19 is passed to
		// readText with the 13 bytes of the registration number at 20..32.
		vin = ByteUtil.readString( data, offset + 1, 17, true );
		registrationNation = ByteUtil.toUnsigned( data[offset + 18] );
		registrationNumber = TextUtil.readText( data, offset + 20, 13, data[offset + 19] );
		// The w constant sits at 33..34. The k constant at 35..36 and l at 37..38 are skipped, and
		// the tyre size starts at 39. Authorised speed (54) and the odometer values (55..60) are
		// skipped too, so the times begin at 61. The last serial ends at byte 104, making 105
		// bytes.
		wFactor = ByteUtil.readInt( data, offset + 33, 2 );
		// k constant (2), l tyre circumference (2)
		tyreSize = ByteUtil.readString( data, offset + 39, 15, true );
		// authorised speed (1), old and new odometer value (3 each)
		oldTime = ByteUtil.readLong( data, offset + 61, 4 );
		newTime = ByteUtil.readLong( data, offset + 65, 4 );
		nextCalibrationDate = ByteUtil.readLong( data, offset + 69, 4 );
		partNumber = ByteUtil.readString( data, offset + 73, 16, true );
		System.arraycopy( data, offset + 89, valrotixSerial, 0, 8 );
		System.arraycopy( data, offset + 97, sensorSerial, 0, 8 );
	}

	public void setPosition( int position ) {

		this.position = position;
	}

	public Integer getPurpose() {

		return purpose;
	}

	public String getVin() {

		return vin;
	}

	public String getRegistrationNumber() {

		return registrationNumber;
	}

	public Integer getWFactor() {

		return wFactor;
	}

	public String getTyreSize() {

		return tyreSize;
	}

	/** The width of a tyre size such as "315/70 R22.5"; 0 when the size holds none. */
	public Integer getTyreWidth() {

		return tyreSizePart( 0 );
	}

	/** The height (aspect ratio) of a tyre size such as "315/70 R22.5"; 0 when the size holds none. */
	public Integer getTyreHeight() {

		return tyreSizePart( 1 );
	}

	private int tyreSizePart( int index ) {

		// Splitting on runs of non-digits turns "315/70 R22.5" into 315, 70, 22, 5. A leading
		// non-digit gives an empty first part.
		String[] parts = tyreSize.split( "[^0-9]+" );
		int found = 0;
		for( String part : parts ) {

			// Because && skips the increment for empty parts, found counts digit parts only. A
			// digit run beyond int range throws NumberFormatException.
			if( !part.isEmpty() && found++ == index ) {

				return Integer.parseInt( part );
			}
		}
		return 0;
	}

	/** Times in milliseconds (the card holds seconds). */
	public long getOldTime() {

		// As an example, 1710497700 s gives 1710497700000 ms.
		return oldTime * 1000L;
	}

	public long getNewTime() {

		return newTime * 1000L;
	}

	public long getNextCalibrationDate() {

		return nextCalibrationDate * 1000L;
	}

	/** The VU serial number of its extended serial number. */
	public Long getValrotixSerialNumber() {

		return ByteUtil.readLong( valrotixSerial, 0, 4 );
	}

	/** The VU extended serial number (serial, month/year, type, manufacturer) as one number. */
	public Long getValrotixIdentificationNumber() {

		return ByteUtil.readLong( valrotixSerial, 0, 8 );
	}

	/** The VU manufacturing month and year, "MMYY". */
	public String getValrotixDate() {

		return monthYear( valrotixSerial );
	}

	public Integer getValrotixManufacturerCode() {

		return ByteUtil.toUnsigned( valrotixSerial[7] );
	}

	/** The manufacturer code in hex, as the record names the manufacturer by its code only. */
	public String getValrotixManufacturer() {

		return String.format( "%02X", valrotixSerial[7] & 0xFF );
	}

	/** The VU part number. */
	public String getValrotixModel() {

		return partNumber;
	}

	/** The record holds one nation, the vehicle registration nation. */
	public Integer getValrotixNation() {

		return registrationNation;
	}

	public Long getSensorSerialNumber() {

		return ByteUtil.readLong( sensorSerial, 0, 4 );
	}

	public String getSensorDate() {

		return monthYear( sensorSerial );
	}

	public Integer getSensorNation() {

		// This is the same registration nation as the VU, since the record holds no sensor nation.
		return registrationNation;
	}

	/** The BCD month and year bytes of an extended serial number as "MMYY". */
	private static String monthYear( byte[] serial ) {

		// Printed as hex, BCD bytes give their digits directly, e.g. 0x03 0x24 gives "0324".
		return String.format( "%02X%02X", serial[4] & 0xFF, serial[5] & 0xFF );
	}
}
