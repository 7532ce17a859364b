/*
 * Accepts an equipment when its record, built with this filter's per-day setting, compares equal
 * to the given record. Every accepted equipment goes into the batch unchanged, and batches are
 * ordered by the records' natural order.
 */
package app.filter;

import app.equipment.DownloadBatch;
import app.equipment.EquipmentInfo;
import records.ContainerInfo;
import equipment.store.EquipmentBatch;
import java.util.Comparator;

/**
 * Selects all equipment that belongs to one vehicle or card record.
 */
public class ContainerEquipmentFilter implements EquipmentQuery {

	private ContainerInfo containerInfo;
	private boolean combinePerDay;

	public ContainerEquipmentFilter(ContainerInfo containerInfo, boolean combinePerDay) {
		this.containerInfo=containerInfo;
		this.combinePerDay=combinePerDay;
	}

	@Override
	public boolean accepts(EquipmentInfo equipmentInfo) {
		// Passing combinePerDay makes a per-day record, whose timestamp is cut to the day, match
		// only a record that was cut the same way. Equality is judged by compareTo, not equals.
		return equipmentInfo.toRecord(combinePerDay).compareTo(containerInfo)==0;
	}

	@Override
	public void process(EquipmentBatch batch, DownloadBatch equipment) {
		batch.add(equipment);
	}

	@Override
	public boolean combinesPerDay() {
		return combinePerDay;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Comparator comparator() {
		return Comparator.naturalOrder();
	}

}
