package certificates;

import app.equipment.EquipmentType;
import app.equipment.VehicleUnitInfo;
import download.DownloadCert;

/**
 * A quick check report: the workshop confirms the quick check download of a vehicle unit. It is
 * kept and printed like a download certificate, as a report document.
 */
public class QuickCheckCert extends DownloadCert {

	/**
	 * A stored report, from the text written by getValues.
	 */
	public QuickCheckCert( String data ) {
		// Built without vehicle unit info, so the report's values come only from the stored text
		// set next.
		super( true, null );
		setData( data );
	}

	/**
	 * A new report for the vehicle unit whose quick check was just downloaded.
	 */
	public QuickCheckCert( VehicleUnitInfo quickCheck ) {
		super( true, quickCheck );
	}

	@Override
	public EquipmentType getDocumentType() {
		// The report is kept under this document type, not the download certificate's.
		return EquipmentType.REP_PDF;
	}

	@Override
	public String getTitleKey() {
		return "WORKSHOP.QUICKCHECK_REPORT.TITLE";
	}
}
