package view;

import java.util.EventObject;

/**
 * The selection of an equipment list changed; as a plain ViewEvent nothing is selected any more,
 * as an EquipmentEvent it names the selected vehicle or card with its equipment.
 */
public class ViewEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public ViewEvent(ViewPanel source) {
        // The source is always the list whose selection changed.
        super(source);
    }
}
