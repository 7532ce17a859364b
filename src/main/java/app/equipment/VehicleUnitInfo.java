/*
 * Describes a vehicle unit download identified by VIN and VRN, carrying a FileContent object
 * alongside. formatName builds names in three layouts and picks prefixes and extensions by type:
 * mass memory against other types in the Spain and France layouts, and SVA downloads against the
 * rest in the EUR layout. toRecord produces a PdfRecord from VIN, VRN and time. compareVehicles
 * orders by type, timestamp, VIN and VRN for equals and compareTo.
 */
package app.equipment;

import records.ContainerInfo;
import records.PdfRecord;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class VehicleUnitInfo extends EquipmentInfo {
	
	private String vin,vrn;
	/**
	 * content is only stored and returned; naming, records and comparison ignore it.
	 */
	private FileContent content;

	public VehicleUnitInfo(int id,EquipmentType type, long timestamp, String registrationNation, 
			String vin, String vrn, FileContent content) {
		super(id, type, timestamp,registrationNation);
		this.vin=vin;
		this.vrn=vrn;
		this.content=content;
	}
	

	public VehicleUnitInfo(EquipmentType type, long timestamp, String registrationNation, 
			String vin, String vrn, FileContent content) {
		super(-1, type, timestamp,registrationNation);
		this.vin=vin;
		this.vrn=vrn;
		this.content=content;
	}
	
	public boolean matchesVin(String pattern){
		return matches(pattern, this.vin);
	}
	
	public boolean matchesVrn(String pattern) {
		return matches(pattern, this.vrn);
	}
	
	public String getVin() {
		return vin;
	}
	
	public String getVrn() {
		return vrn;
	}
	
	public FileContent getContent() {
		return content;
	}

	@Override
	public String formatName(FileNameScheme scheme) {
		StringBuffer sb=new StringBuffer();
		DateFormat df;
		switch(scheme) {
		case FILENAME_SCHEME_SPAIN:
			df=new SimpleDateFormat("yyyyMMdd_HHmm");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			// MASSMEMORY gets "V_" and every other type gets "S_"; VRN and nation go in untrimmed
			// here.
			sb.append(getType().equals(EquipmentType.MASSMEMORY)?"V_":"S_");
			sb.append(vrn);
			sb.append("_");
			sb.append(getNation());
			sb.append("_");
			sb.append(df.format(new Date(getTimestamp()*1000)));
			sb.append(".TGD");
			break;
		case FILENAME_SCHEME_FRANCE:
			df=new SimpleDateFormat("yyMMddHHmm");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			// In this layout mass memory has no prefix and ends in .V1B, while other types start
			// with "S_" and end in .A1B.
			sb.append(getType().equals(EquipmentType.MASSMEMORY)?"":"S_");
			sb.append(getNation());
			// The nation is padded to 3 characters and the trimmed VRN to 13, so in a mass memory
			// name the 10-digit date starts at character 16, and at 18 when "S_" leads.
			if (getNation().length()<3){
				for (int i=0;i<3-getNation().length();i++)
					sb.append('_');
			}
			sb.append(vrn.trim());
			if (vrn.trim().length()<13){
				for (int i=0;i<13-vrn.trim().length();i++)
					sb.append('_');
			}
			sb.append(df.format(new Date(getTimestamp()*1000)));
			sb.append(getType().equals(EquipmentType.MASSMEMORY)?".V1B":".A1B");
			break;
		case FILENAME_SCHEME_EUR:
			df=new SimpleDateFormat("yyyyMMdd_HHmm");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Only SVA_DOWNLOAD gets "S_"; MASSMEMORY and QUICKCKECK both get "M_", as in
			// M_<yyyyMMdd_HHmm>_<vrn>_<vin>.DDD.
			sb.append(getType().equals(EquipmentType.SVA_DOWNLOAD)?"S_":"M_");
			sb.append(df.format(new Date(getTimestamp()*1000)));
			sb.append("_");
			sb.append(vrn.trim());
			sb.append("_");
			sb.append(vin.trim());
			sb.append(".DDD");
			break;
		};
		return formatName(sb.toString(), scheme);
	}

	@Override
	public ContainerInfo toRecord(boolean combinePerDay) {
		// Uses the same PdfRecord type as PdfInfo, with the exact time or the per-day combined
		// one.
		return new PdfRecord(vin,vrn,
							combinePerDay?combinedTimestamp():getTimestamp());
	}

	/**
	 * Within one type, timestamp, then trimmed and upper-cased VIN, then VRN are compared. Content
	 * is not compared, so two downloads with the same time, VIN and VRN are equal whatever they
	 * hold.
	 */
	public int compareVehicles(EquipmentInfo o) {
		int ret=0;
		if (o.getType().equals(this.type)) {
			VehicleUnitInfo info=(VehicleUnitInfo)o;
			ret=(ret!=0)?ret:Long.compare(this.timestamp, info.timestamp);
			ret=(ret!=0)?ret:this.vin.trim().toUpperCase().compareTo(info.vin.trim().toUpperCase());
			ret=(ret!=0)?ret:this.vrn.trim().toUpperCase().compareTo(info.vrn.trim().toUpperCase());
		} else
			ret=this.type.compareTo(o.getType());
		return ret;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o!=null && o instanceof VehicleUnitInfo)
			return compareVehicles((VehicleUnitInfo)o)==0;
		return false;
	}

	@Override
	public int compareTo(Object other) {
		return this.compareVehicles((EquipmentInfo)other);
	}
	
}
