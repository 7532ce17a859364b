package equipment.store;

import app.equipment.DownloadBatch;
import records.ContainerInfo;

import java.util.ArrayList;

/**
 * The stored equipment of one vehicle or card record, as a query groups it.
 */
public class EquipmentBatch {

	private ContainerInfo record;
	private ArrayList<DownloadBatch> batches = new ArrayList<DownloadBatch>();

	public EquipmentBatch(ContainerInfo record) {
		this.record = record;
	}

	/**
	 * Sets the record the batch stands for; it does not become one of the batch's equipment.
	 */
	public void add(ContainerInfo record) {
		// Replaces the record; the equipment already added stays.
		this.record = record;
	}

	public void add(DownloadBatch equipment) {
		batches.add(equipment);
	}

	public void clear() {
		batches.clear();
	}

	public ArrayList<DownloadBatch> getBatches() {
		// The live list: changes made through it change the batch. getChildren hands out the same
		// list.
		return batches;
	}

	public ArrayList<DownloadBatch> getChildren() {
		return getBatches();
	}
}
