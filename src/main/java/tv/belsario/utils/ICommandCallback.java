package tv.belsario.utils;

/**
 * Result of an asynchronous command: exactly one of the two methods is called per run.
 */
public interface ICommandCallback<T> {
    void onSuccess(T result);

    void onFailure(BelsarioError error);
}
