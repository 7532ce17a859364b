/*
 * Adds a company name and address to the card description; the constructors store them after the
 * card fields, and the getters return them. Neither field takes part in naming, records or
 * comparison, which stay those of CardInfo. Two company cards that differ only in company data
 * therefore compare equal.
 */
package app.equipment;

public class CompanyCardInfo extends CardInfo {

	protected String companyName,companyAddress;
	
	public CompanyCardInfo(int id,
							EquipmentType type,
							long timestamp,
							String registrationNation,
							String firstName, 
							String sureName,
							String cardNumber,
							long expiry, 
							long issue,
							String companyName,
							String companyAddress) {
		super(id, type, timestamp, registrationNation, firstName, sureName, cardNumber, expiry, issue);
		this.companyAddress=companyAddress;
		this.companyName=companyName;
	}

	public CompanyCardInfo(EquipmentType type,
							long timestamp,
							String registrationNation,
							String firstName, 
							String sureName,
							String cardNumber,
							long expiry, 
							long issue,
							String companyName,
							String companyAddress) {
		// Passes -1 as the id, as the id-less CardInfo constructor does.
		super(-1, type, timestamp, registrationNation, firstName, sureName, cardNumber, expiry, issue);
		this.companyAddress=companyAddress;
		this.companyName=companyName;	}
	
	public String getCompanyName() {
		return this.companyName;
	}
	
	public String getCompanyAddress() {
		return this.companyAddress;
	}

}
