package ui.buttonbar;

import app.cache.DbStatus;
import app.cache.EquipmentManager;
import app.cache.StatusListener;
import app.cache.StorageStatusTask;
import database.DbType;
import app.equipment.DownloadBatch;
import app.equipment.EquipmentInfo;
import app.filter.CardFilter;
import app.filter.EquipmentQuery;
import equipment.store.EquipmentBatch;
import view.ViewPanel;

import java.util.Comparator;

/**
 * A module's equipment list: the stored equipment the filter accepts, one entry per vehicle or
 * card (per day when the filter combines per day), newest first. The list is read anew when a
 * database's status changes, as when a scan of the stored files is done.
 */
public class ButtonWindow implements StatusListener {

	private final String title;
	private final ViewPanel panel;
	private final EquipmentQuery query;

	/**
	 * @param multipleSelection whether more than one entry can be selected
	 * @param selectFirst       whether a refresh selects the first entry when nothing is selected
	 */
	public ButtonWindow( final CardFilter filter, String title, boolean multipleSelection, boolean selectFirst ) {

		this.title = title;
		this.panel = new ViewPanel( filter.combinesPerDay(), multipleSelection, selectFirst );
		this.query = query( filter );
		// Registered last, once panel and query are set, because any status change calls
		// refresh(). The list stays empty until the first status change or refresh().
		StorageStatusTask.addListener( this );
	}

	/**
	 * The query of all stored equipment the filter accepts, one batch per vehicle or card record.
	 */
	public static EquipmentQuery query( final CardFilter filter ) {

		return new EquipmentQuery() {

			@Override
			public boolean accepts( EquipmentInfo equipmentInfo ) {
				return filter.accepts( equipmentInfo );
			}

			@Override
			public boolean combinesPerDay() {
				return filter.combinesPerDay();
			}

			@SuppressWarnings( "rawtypes" )
			@Override
			public Comparator comparator() {
				// The batches are sorted by their own natural ordering.
				return Comparator.naturalOrder();
			}

			@Override
			public void process( EquipmentBatch batch, DownloadBatch equipment ) {
				// Every accepted download goes into its batch as it is.
				batch.add( equipment );
			}
		};
	}

	public String getTitle() {

		return title;
	}

	public ViewPanel getPanel() {

		return panel;
	}

	/**
	 * Reads the list anew from the stored equipment; the selected entry stays selected.
	 */
	public void refresh() {

		// May run on any thread: setEquipment moves the list update onto the Swing event thread.
		panel.setEquipment( EquipmentManager.findEquipmentList( query ) );
	}

	@Override
	public void onStatusChanged( DbType dbTypeId, DbStatus status ) {

		// Any change of any database rereads the whole list; type and status are not looked at.
		refresh();
	}
}
