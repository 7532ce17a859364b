package app.filter;

import app.equipment.EquipmentInfo;

/**
 * Selects stored equipment, and tells whether its list groups the equipment per day.
 */
public interface CardFilter {

	public boolean accepts(EquipmentInfo equipmentInfo);
	/**
	 * When true, records are compared with their timestamps cut to the day.
	 */
	public boolean combinesPerDay();

}
