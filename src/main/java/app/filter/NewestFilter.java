package app.filter;

import app.equipment.DownloadBatch;
import app.equipment.EquipmentInfo;
import records.ContainerInfo;
import equipment.store.EquipmentBatch;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Reduces each equipment batch to the single download with the newest timestamp.
 */
public class NewestFilter implements EquipmentQuery {
	
	private CardFilter filter;
	
	public NewestFilter(CardFilter filter) {
		this.filter=filter;
	}

	@Override
	public boolean accepts(EquipmentInfo equipmentInfo) {
		return this.filter.accepts(equipmentInfo);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void process(EquipmentBatch batch, DownloadBatch equipment) {
		DownloadBatch newest=equipment;
		for (DownloadBatch download : (ArrayList<DownloadBatch>)batch.getBatches() ) {
			// Strict greater-than keeps the incoming download when timestamps tie with one already
			// in the batch.
			if (download.getInfo().getTimestamp()>newest.getInfo().getTimestamp())
				newest=download;
		}
		// Clearing before adding leaves exactly the summary record and the newest download in the
		// batch.
		batch.clear();
		batch.add(newest.getInfo().toRecord(true));//add equipment info no full list of downloads
		batch.add(newest);//add complete list of downloads
	}

	@Override
	public boolean combinesPerDay() {
		return false;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Comparator comparator() {
		return new Comparator<ContainerInfo>() {
			public int compare(ContainerInfo o1, ContainerInfo o2) {
				// One batch per vehicle or card, whatever the time of its downloads.
				return o1.compareHolder(o2);
			}
		};
	}

}
