/*
 * Stand-in for the wizard style switch of the commercial JIDE wizard library (com.jidesoft.wizard),
 * which jide-oss lacks. The stand-in WizardDialog has one look, so the style asked for changes
 * nothing.
 */
package com.jidesoft.wizard;

public final class WizardStyle {

    private WizardStyle() {
    }

    public static void setStyle(int style) {
    }
}
