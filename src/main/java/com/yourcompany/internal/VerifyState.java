package com.yourcompany.internal;

/**
 * Verification states, each with a three-character label.
 */
public enum VerifyState {
    /**
     * Labels are padded to three characters, so "ON " keeps its trailing space for fixed-width
     * output.
     */
    ON("ON "),
    OFF("OFF"),
    INVALID("INV"),
    VERIFYING("???");

    public final String label;

    VerifyState(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
