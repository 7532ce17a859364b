/*
 * Wraps a fixed string so org.json writers emit it verbatim as ready-made JSON.
 */
package app.inspection;

import org.json.JSONString;

/**
 * Fixed string returned from toJSONString.
 */
public class StringHolder implements JSONString {
    private String value = "";

    public StringHolder(String str) {
        value = str;
    }

    @Override
    public String toJSONString()
    {
        return value;
    }
};
