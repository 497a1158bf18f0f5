package tv.belsario.api;

/**
 * Options for smartHelp.
 */
public class SmartHelpOptions {
    /**
     * Bit mask of the help subflows that may run: 4 the first-time help card, 8 the smart install
     * card. smartHelp(context) enables both (12).
     */
    public int enabledSubflows = 0;
}
