package tv.belsario.utils;

/**
 * A MetaCommand whose retries wait longer each time: the first waits the base delay, each next
 * one the previous wait times the multiplier.
 */
public class ExponentialRetriesCommand extends MetaCommand {

    private static final long BASE_DELAY_MS = 500;
    private double retryDelayMultiplier = 2;

    public ExponentialRetriesCommand(Command command) {
        super(command);
    }

    public ExponentialRetriesCommand setRetryDelayMultiplier(double multiplier) {
        this.retryDelayMultiplier = multiplier;
        return this;
    }

    @Override
    protected long retryDelay(int retry) {
        return (long) (BASE_DELAY_MS * Math.pow(retryDelayMultiplier, retry - 1));
    }
}
