package overview;

/**
 * The overview block of a vehicle download (TREP 0x81); it has the layout of the overview block.
 */
public class VehicleOverviewBlock extends OverviewBlock {

    /**
     * Parses exactly as OverviewBlock; nothing is overridden.
     */
    public VehicleOverviewBlock(boolean driverMode) {
        super(driverMode);
    }
}
