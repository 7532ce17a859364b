/*
 * Describes a PDF document tied to a vehicle by VIN and VRN, with an optional owner. Every
 * constructor sets the nation to "PDF", and one without an owner stores an empty owner. formatName
 * ignores the requested scheme and always builds an EUR-style name from a type prefix, the VRN,
 * the UTC time and the VIN. toRecord wraps VIN, VRN and time in a PdfRecord, and compareDocuments
 * supplies the ordering for equals and compareTo.
 */
package app.equipment;

import records.ContainerInfo;
import records.PdfRecord;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PdfInfo extends EquipmentInfo {
	
	/**
	 * formatName and compareDocuments call methods on owner, so a null owner passed in throws
	 * there.
	 */
	private String vin,vrn,owner;

	public PdfInfo(int id,EquipmentType type, long timestamp, String vin, String vrn) {
		super(id, type, timestamp,"PDF");
		this.vin=vin;
		this.vrn=vrn;
		this.owner="";
	}
	
	public PdfInfo(int id,EquipmentType type, long timestamp, String vin, String vrn, String owner) {
		super(id, type, timestamp,"PDF");
		this.vin=vin;
		this.vrn=vrn;
		this.owner=owner;
	}
	
	public PdfInfo(EquipmentType type, long timestamp, String vin, String vrn) {
		super(-1, type, timestamp,"PDF");
		this.vin=vin;
		this.vrn=vrn;		
		this.owner="";
	}

	public PdfInfo(EquipmentType type, long timestamp, String vin, String vrn, String owner) {
		super(-1, type, timestamp,"PDF");
		this.vin=vin;
		this.vrn=vrn;		
		this.owner=owner;
	}

	public String getVin() {
		return this.vin;
	}

	public String getVrn() {
		return vrn;
	}
	
	@Override
	public String formatName(FileNameScheme scheme) {
		// always convert to EUR standard!!!
		StringBuffer sb=new StringBuffer();
		DateFormat df=new SimpleDateFormat("yyyyMMdd_HHmm");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		sb.append(pdfPrefix());
		sb.append(vrn);
		sb.append("_");
		sb.append(df.format(new Date(getTimestamp()*1000)));
		sb.append("_");
		sb.append(vin);
		// Only certified download PDFs carry a non-empty owner, giving
		// DL_CERT_<vrn>_<yyyyMMdd_HHmm>_<vin>_<owner>.PDF.
		if (getType().equals(EquipmentType.DL_CERT_PDF) && !owner.isEmpty()){
			sb.append("_");
			sb.append(owner);
		}
		sb.append(".PDF");
		// The EUR scheme is passed on whatever scheme the caller asked for.
		return formatName(sb.toString(), FileNameScheme.FILENAME_SCHEME_EUR);
	}
	
	private String pdfPrefix() {
		// A type with no PDF prefix gets the literal "UNKNOWN" with no trailing underscore, so the
		// VRN follows it directly.
		String prefix="UNKNOWN";
		switch(this.getType()) {
		case DL_CERT_PDF: prefix="DL_CERT_"; break;
		case INSP_PDF: prefix="INS_"; break;
		case DL_NON_CERT_PDF: prefix="NON_DL_CERT_"; break;
		case REP_PDF: prefix="RPT_"; break;
		default: break;
		}
		return prefix;
	}

	@Override
	public ContainerInfo toRecord(boolean combinePerDay) {
		// The owner is not passed into the record.
		return new PdfRecord(vin,vrn,
						combinePerDay?combinedTimestamp():getTimestamp());
	}

	public boolean matchesVin(String pattern){
		return matches(pattern, this.vin);
	}
	
	public boolean matchesVrn(String pattern) {
		return matches(pattern, this.vrn);
	}

	public String getOwner() {
		return owner;
	}
	
	/**
	 * Other types are ordered by enum order; within one type, timestamp, then VIN, VRN and owner,
	 * each trimmed and upper-cased, are compared, and the first difference decides. A same-type
	 * argument must be a PdfInfo, or the cast throws.
	 */
	public int compareDocuments(EquipmentInfo o) {
		int ret=0;
		if (o.getType().equals(this.type)) {
			PdfInfo info=(PdfInfo)o;
			ret=(ret!=0)?ret:Long.compare(this.timestamp, info.timestamp);
			ret=(ret!=0)?ret:this.vin.trim().toUpperCase().compareTo(info.vin.trim().toUpperCase());
			ret=(ret!=0)?ret:this.vrn.trim().toUpperCase().compareTo(info.vrn.trim().toUpperCase());
			ret=(ret!=0)?ret:this.owner.trim().toUpperCase().compareTo(info.owner.trim().toUpperCase());
		} else
			ret=this.type.compareTo(o.getType());
		return ret;
	}

	@Override
	public boolean equals(Object o) {
		if (o!=null && o instanceof PdfInfo)
			return compareDocuments((PdfInfo)o) == 0;
		return false;
	}

	@Override
	public int compareTo(Object other) {
		return this.compareDocuments((EquipmentInfo)other);
	}

}
