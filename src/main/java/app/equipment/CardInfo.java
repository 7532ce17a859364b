/*
 * Describes one card download: holder first name and surname, card number, and expiry and issue
 * values, on top of the base equipment fields. formatName builds a file name in one of three
 * layouts from the card number, nation, holder names and the timestamp, which is in seconds and
 * formatted in UTC. timestampFromFileName reads the time back out of a name in any of those
 * layouts. toRecord turns the card into a CardRecord, and compareCards gives the ordering that
 * both equals and compareTo use.
 */
package app.equipment;

import records.CardRecord;
import records.ContainerInfo;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CardInfo extends EquipmentInfo {
	
	/**
	 * compareCards and buildNameKey call trim on these, so a null value here throws there.
	 */
	private String firstName,sureName,cardNumber;
	private long expiry,issue;	

	public CardInfo(int id,
					EquipmentType type,
					long timestamp,
					String registrationNation,
					String firstName, 
					String sureName,
					String cardNumber,
					long expiry, 
					long issue) {
		super(id, type,timestamp,registrationNation);
		this.firstName=firstName;
		this.sureName=sureName;
		this.cardNumber=cardNumber;
		this.issue=issue;
		this.expiry=expiry;
	}
	
	public CardInfo(EquipmentType type,
					long timestamp,
					String registrationNation,
					String firstName, 
					String sureName,
					String cardNumber,
					long expiry, 
					long issue) {
		// Same as the constructor above, but passes -1 as the id to the base class.
		super(-1, type,timestamp,registrationNation);
		this.firstName=firstName;
		this.sureName=sureName;
		this.cardNumber=cardNumber;
		this.issue=issue;
		this.expiry=expiry;
	}
	
	public String getFirstName() {
		return firstName;
	}

	public String getSureName() {
		return sureName;
	}

	public String getCardNumber() {
		return cardNumber;
	}
	public long getExpiry() {
		return expiry;
	}

	public long getIssue() {
		return issue;
	}

	@Override
	public String formatName(FileNameScheme scheme) {
		StringBuffer sb=new StringBuffer();
		Date date;
		DateFormat df;
		String cardNo;
		switch(scheme) {
		case FILENAME_SCHEME_SPAIN:
			df=new SimpleDateFormat("yyyyMMdd_HHmm");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			// getTimestamp is in seconds, so it is multiplied by 1000 for Date's milliseconds; the
			// UTC zone keeps the name independent of the local time zone.
			date=new Date(getTimestamp()*1000);
			cardNo=cardNumber;
			// Only the first 14 characters of the card number go into the name, so a 16-character
			// number loses its last two.
			if (cardNo.length()>14)
				cardNo=cardNo.substring(0, 14);
			sb.append("C_");
			sb.append(cardNo);
			sb.append("_");
			sb.append(getNation());
			sb.append("_");
			sb.append(df.format(date));
			sb.append(".TGD");
			break;
		case FILENAME_SCHEME_FRANCE:
			df=new SimpleDateFormat("yyMMddHHmm");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			date=new Date(getTimestamp()*1000);
			// Unlike the other two layouts, this one trims the number first, so surrounding spaces
			// do not use up the 14-character field.
			cardNo=cardNumber.trim();
			if (cardNo.length()>14)
				cardNo=cardNo.substring(0, 14);
			sb.append(getNation().toUpperCase());
			// The nation is padded with '_' to three characters, so "D" becomes "D__".
			if (getNation().length()<3){
				for (int i=0;i<3-getNation().length();i++)
					sb.append('_');
			}
			sb.append(cardNo.toUpperCase());
			// The number is padded with '_' to 14 characters, so nation (3) plus number (14) put
			// the 10-digit date at characters 17 to 27; timestampFromFileName reads it from
			// exactly there.
			if (cardNo.length()<14){
				for (int i=0;i<14-cardNo.length();i++)
					sb.append('_');
			}
			sb.append(df.format(date));
			sb.append(".C1B");
			break;
		case FILENAME_SCHEME_EUR:
			df=new SimpleDateFormat("yyyyMMdd_HHmm");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			date=new Date(getTimestamp()*1000);
			cardNo=cardNumber;
			if (cardNo.length()>14)
				cardNo=cardNo.substring(0, 14);
			sb.append("C_");
			sb.append(df.format(date));
			sb.append("_");
			// buildNameKey gives the first initial, '_', then the surname, so first name "abc" and
			// surname "xyz" give "a_xyz".
			sb.append(buildNameKey());
			sb.append("_");
			sb.append(cardNo);
			sb.append(".DDD");
			break;
		};
		// A scheme not listed above leaves the buffer empty; whatever was built goes, with the
		// scheme, to the two-argument formatName overload, whose result is returned.
		return formatName(sb.toString(), scheme);
	}
	
	private String buildNameKey() {
		StringBuffer name=new StringBuffer();
		String firstName=this.firstName.trim();
		String sureName=this.sureName.trim();
		// A blank first name adds nothing, so the key starts with "_"; a blank surname leaves it
		// ending in "_".
		if (firstName.length()>0)
			name.append(firstName.charAt(0));
		name.append("_");
		if (sureName.length()>0)
			name.append(sureName);
		return name.toString();
	}
	
	/**
	 * Returns seconds since the epoch, or 0 when the name fits none of the three layouts or cannot
	 * be parsed.
	 */
	public static long timestampFromFileName(Path path) {
		long timestamp=0;
		String fileName=path.getFileName().toString().toUpperCase();
		try {
			if (fileName.startsWith("C_") && fileName.endsWith(".DDD")) {
				// In the EUR layout "C_" is followed directly by the 13-character "yyyyMMdd_HHmm",
				// so characters 2 to 15 hold the date.
				String date=fileName.substring(2, 15);
				DateFormat df=new SimpleDateFormat("yyyyMMdd_HHmm");
				df.setTimeZone(TimeZone.getTimeZone("UTC"));
				// Dividing by 1000 turns the parsed milliseconds back into seconds, matching
				// getTimestamp.
				timestamp=df.parse(date).getTime()/1000;
			} else if (fileName.endsWith(".C1B")) {
				// The .C1B layout has no prefix to test; the date is read by fixed position, after
				// the 3-character nation and the 14-character padded number.
				String date=fileName.substring(17, 27);
				DateFormat df=new SimpleDateFormat("yyMMddHHmm");
				df.setTimeZone(TimeZone.getTimeZone("UTC"));
				timestamp=df.parse(date).getTime()/1000;				
			}
			else if (fileName.startsWith("C_") && fileName.endsWith(".TGD")) {
				// The 13 characters before ".TGD" hold "yyyyMMdd_HHmm", the date at the end of the name.
				String date=fileName.substring(fileName.length()-17, fileName.length()-4);
				DateFormat df=new SimpleDateFormat("yyyyMMdd_HHmm");
				df.setTimeZone(TimeZone.getTimeZone("UTC"));
				timestamp=df.parse(date).getTime()/1000;				
			} 
		}
		catch(Exception e) {
			// A name too short for substring or an unparseable date both land here; the trace is
			// printed and timestamp stays 0.
			e.printStackTrace();
		}
		return timestamp;
	}

	@Override
	public ContainerInfo toRecord(boolean combinePerDay) {
		// With combinePerDay the record gets the base class's combinedTimestamp() instead of the
		// exact download time.
		return new CardRecord(firstName,sureName,cardNumber,
				combinePerDay?combinedTimestamp():getTimestamp(),
						expiry, issue);
	}
	
	/**
	 * Different types are ordered by enum declaration order. Within one type, timestamp, names and
	 * card number are compared, with names and number trimmed and upper-cased, then expiry and
	 * issue. Each step runs only while ret is still 0, so the first difference decides.
	 */
	public int compareCards(EquipmentInfo o) {
		int ret=0;
		if (o.getType().equals(this.type)) {
			// Every equipment of the same type is taken to be a CardInfo; any other class throws
			// ClassCastException here.
			CardInfo info=(CardInfo)o;
			ret=(ret!=0)?ret:Long.compare(this.timestamp, info.timestamp);
			ret=(ret!=0)?ret:this.firstName.trim().toUpperCase().compareTo(info.firstName.trim().toUpperCase());
			ret=(ret!=0)?ret:this.sureName.trim().toUpperCase().compareTo(info.sureName.trim().toUpperCase());
			ret=(ret!=0)?ret:this.cardNumber.trim().toUpperCase().compareTo(info.cardNumber.trim().toUpperCase());
			ret=(ret!=0)?ret:Long.compare(this.expiry, info.expiry);
			ret=(ret!=0)?ret:Long.compare(this.issue, info.issue);
		} else
			ret=this.type.compareTo(o.getType());
		return ret;
	}
	
	@Override 
	public boolean equals(Object o) {
		if (o!=null && o instanceof CardInfo)
			return compareCards((CardInfo)o)==0;
		return false;
	}

	@Override
	public int compareTo(Object other) {
		// other must be an EquipmentInfo, or the cast throws.
		return this.compareCards((EquipmentInfo)other);
	}
	
}
