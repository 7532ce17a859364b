/*
 * Accepts equipment whose type is one of those given at construction; per-day combining is off
 * unless the second constructor sets it.
 */
package app.filter;

import app.equipment.EquipmentInfo;
import app.equipment.EquipmentType;

public class TypeFilter implements CardFilter {
	
	private EquipmentType[] types;
	private boolean combinePerDay=false;
	
	public TypeFilter(EquipmentType...equipmentTypes) {
		types=equipmentTypes;
	}
	
	public TypeFilter(boolean combinePerDay, EquipmentType... equipmentTypes) {
		types=equipmentTypes;
		this.combinePerDay=combinePerDay;
	}
	
	@Override
	public boolean accepts(EquipmentInfo equipmentInfo) {
		boolean ret=false;
		for (EquipmentType type : this.types)
			ret|=equipmentInfo.getType().equals(type);
		return ret;
	}

	@Override
	public boolean combinesPerDay() {
		return combinePerDay;
	}

}
