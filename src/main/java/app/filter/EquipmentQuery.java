package app.filter;

import app.equipment.DownloadBatch;
import app.equipment.EquipmentInfo;
import equipment.store.EquipmentBatch;
import java.util.Comparator;

/**
 * A query over the stored equipment: the accepted equipment is grouped into one batch per
 * vehicle or card record, in the order of the comparator (over ContainerInfo).
 */
public interface EquipmentQuery {

	public boolean accepts(EquipmentInfo equipmentInfo);
	public boolean combinesPerDay();
	/**
	 * Raw comparator over ContainerInfo. It gives the order in which the batches come.
	 */
	public @SuppressWarnings("rawtypes") Comparator comparator();

	/**
	 * Takes one accepted equipment into the batch of its record.
	 */
	public void process(EquipmentBatch batch, DownloadBatch equipment);

}
