/*
 * Accepts every type except the four card types, UNKNOWN included, and asks for downloads to be
 * combined per day.
 */
package app.filter;

import app.equipment.EquipmentInfo;

public class NonCardFilter implements CardFilter {

	@Override
	public boolean accepts(EquipmentInfo equipmentInfo) {
		boolean ret=true;
		switch(equipmentInfo.getType()){
		case DRIVER_CARD:
		case WORKSHOP_CARD:
		case CONTROL_CARD:
		case COMPANY_CARD: ret=false; break;
		default: break;
		}
		return ret;
	}

	@Override
	public boolean combinesPerDay() {
		return true;
	}

}
