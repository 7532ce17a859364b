package h;

/**
 * Supplies a piece of JSON text that JsonBuilder writes as it is, without quoting.
 */
public interface StringSupplier {

    String get();
}
