/*
 * Accepts only mass memory, quick check and workshop card equipment and rejects every other type;
 * it reports that downloads are not combined per day.
 */
package app.filter;

import app.equipment.EquipmentInfo;

public class DownloadableFilter implements CardFilter {

	@Override
	public boolean accepts(EquipmentInfo equipmentInfo) {
		boolean ret=false;
		switch(equipmentInfo.getType()){
		case MASSMEMORY:
		case QUICKCKECK:
		case WORKSHOP_CARD:
			ret=true;
			break;
		default:
			break;
		}		
		return ret;
	}

	@Override
	public boolean combinesPerDay() {
		return false;
	}

}
