/*
 * Matches in two stages: the wrapped CardFilter must accept the equipment first, and only then is
 * its record built and compared with the given vehicle. Per-day grouping follows the wrapped
 * filter. Accepted equipment goes into the batch as it is, ordered by natural order.
 */
package app.filter;

import app.equipment.DownloadBatch;
import app.equipment.EquipmentInfo;
import records.ContainerInfo;
import records.PdfRecord;
import equipment.store.EquipmentBatch;
import java.util.Comparator;

/**
 * Selects the equipment of one vehicle (by its VIN) among what a CardFilter accepts.
 */
public class VehicleQuery implements EquipmentQuery {

	private CardFilter filter;
	private PdfRecord vehicle;

	public VehicleQuery(CardFilter filter, PdfRecord vehicle) {
		this.filter=filter;
		this.vehicle=vehicle;
	}

	@Override
	public boolean accepts(EquipmentInfo equipmentInfo) {
		boolean ret=false;
		if (this.filter.accepts(equipmentInfo)) {
			// The record is always built without cutting to the day, whatever the wrapped filter's
			// per-day setting.
			ContainerInfo record=equipmentInfo.toRecord(false);
			// A record of any other type is rejected before the cast, so the cast cannot fail.
			ret=(record instanceof PdfRecord) && vehicle.isSameVehicle((PdfRecord)record);
		}
		return ret;
	}

	@Override
	public void process(EquipmentBatch batch, DownloadBatch equipment) {
		batch.add(equipment);
	}

	@Override
	public boolean combinesPerDay() {
		return this.filter.combinesPerDay();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Comparator comparator() {
		return Comparator.naturalOrder();
	}

}
