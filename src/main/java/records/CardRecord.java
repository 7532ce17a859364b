/*
 * Orders card records that have the same timestamp and class by card number, then surname, then
 * first name, then expiry and issue times. Texts compare ignoring case and outer spaces, with null
 * counting as empty.
 */
package records;

/**
 * The card that card downloads are grouped under.
 */
public class CardRecord extends ContainerInfo {

	private final String firstName, sureName, cardNumber;
	private final long expiry, issue;

	public CardRecord(String firstName, String sureName, String cardNumber, long timestamp, long expiry, long issue) {
		super(timestamp);
		this.firstName = firstName;
		this.sureName = sureName;
		this.cardNumber = cardNumber;
		this.expiry = expiry;
		this.issue = issue;
	}

	@Override
	protected int compareFields(ContainerInfo other) {
		// compareHolder calls this only after the class names match, so the cast holds on that
		// path.
		CardRecord record = (CardRecord) other;
		int ret = compareText(this.cardNumber, record.cardNumber);
		ret = (ret != 0) ? ret : compareText(this.sureName, record.sureName);
		ret = (ret != 0) ? ret : compareText(this.firstName, record.firstName);
		ret = (ret != 0) ? ret : Long.compare(this.expiry, record.expiry);
		ret = (ret != 0) ? ret : Long.compare(this.issue, record.issue);
		return ret;
	}
}
