/*
 * Pairs an accept test for equipment with a comparator, returned raw so that each implementation
 * picks the element type it orders.
 */
package app.filter;

import app.equipment.EquipmentInfo;
import java.util.Comparator;

public interface ComparableFilter {
	
	public boolean accepts(EquipmentInfo equipmentInfo);
	public @SuppressWarnings("rawtypes") Comparator comparator();

}
