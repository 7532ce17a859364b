/*
 * Lists the kinds of equipment, each with a fixed integer code from 0 to 12, so a type can be
 * stored and restored as a number. fromCode maps a code back to its constant and returns UNKNOWN
 * for 0 and for any code outside 1 to 12, so it never throws.
 */
package app.equipment;

public enum EquipmentType {
	
		UNKNOWN(0),
		DRIVER_CARD(1),
		WORKSHOP_CARD(2),
		CONTROL_CARD(3),
		COMPANY_CARD(4),
		MASSMEMORY(5),
		QUICKCKECK(6),
		SVA_DOWNLOAD(7),
		INSP_PDF(8),
		DL_CERT_PDF(9),
		DL_NON_CERT_PDF(10),
		DL_EXPORT_ZIP(11),
		REP_PDF(12);
		
		/**
		 * Declaration order matches code order, so compareTo, which follows declaration order,
		 * also orders by code.
		 */
		int code;
		
		public static EquipmentType[] copyOfValues() {
			// Returns a fresh array, so callers may change it without affecting the enum.
			return EquipmentType.values().clone();
		}
		
		EquipmentType(int intValue) {
			this.code=intValue;
		}
		
		public int getCode() {
			return this.code;
		}
		
		public static EquipmentType fromCode(int intValue) {
			switch(intValue) {
			case 1 :return DRIVER_CARD;
			case 2 :return WORKSHOP_CARD;
			case 3 :return CONTROL_CARD;
			case 4 :return COMPANY_CARD;
			case 5 :return MASSMEMORY;
			case 6 :return QUICKCKECK;
			case 7 :return SVA_DOWNLOAD;
			case 8 :return INSP_PDF;
			case 9 :return DL_CERT_PDF;
			case 10 :return DL_NON_CERT_PDF;
			case 11 :return DL_EXPORT_ZIP;
			case 12 :return REP_PDF;
			default: return UNKNOWN;
			}
		}
		
		

	}
