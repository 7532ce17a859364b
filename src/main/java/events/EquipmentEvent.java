package events;

import equipment.store.EquipmentBatch;
import view.ViewEvent;
import view.ViewPanel;

/**
 * A vehicle or card was selected in an equipment list: its stored equipment.
 */
public class EquipmentEvent extends ViewEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so a serialized copy of the event comes back with a null container.
     */
    private final transient EquipmentBatch container;

    public EquipmentEvent(ViewPanel source, EquipmentBatch container) {
        super(source);
        this.container = container;
    }

    public EquipmentBatch getEquipmentContainer() {
        return container;
    }
}
