package tv.belsario.utils;

/**
 * Runs another command under this command's own retries and overall time limit; cancelling this
 * cancels the inner one.
 */
public class MetaCommand extends Command<Boolean> {

    private final Command command;

    public MetaCommand(Command command) {
        this.command = command;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void action(ICommandCallback<Boolean> callback) {
        command.execute(callback);
    }

    @Override
    public void a() {
        command.cancel();
    }
}
