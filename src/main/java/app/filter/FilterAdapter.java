/*
 * Presents a CardFilter as a ComparableFilter: accepts is delegated to the wrapped filter, and the
 * comparator orders Long values from largest to smallest.
 */
package app.filter;

import app.equipment.EquipmentInfo;
import java.util.Comparator;

public class FilterAdapter implements ComparableFilter {
	
	private CardFilter filter;
	
	public FilterAdapter(CardFilter filter) {
		this.filter=filter;
	}

	@Override
	public boolean accepts(EquipmentInfo equipmentInfo) {
		return filter.accepts(equipmentInfo);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Comparator comparator() {
		return new Comparator<Long>() {
			public int compare(Long o1, Long o2) {
				// Negating compareTo reverses the order: 5 against 3 gives -1, so 5 sorts first.
				return -1*o1.compareTo(o2);
			}
		};
	}

}
