package app.inspection;

import h.StringSupplier;

/**
 * Fixed string returned from get.
 */
public class StringHolder implements StringSupplier {
    private String value = "";

    public StringHolder(String str) {
        value = str;
    }

    @Override
    public String get()
    {
        return value;
    }
};
