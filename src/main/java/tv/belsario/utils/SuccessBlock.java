/*
 * Pairs an outcome flag with an arbitrary payload object; both are fixed at construction and read
 * only through getters.
 */
package tv.belsario.utils;

/** A success flag with the object it concerns. */
public class SuccessBlock {
    private final boolean successStatus;
    private final Object info;

    public SuccessBlock(boolean successStatus, Object info) {
        this.successStatus = successStatus;
        this.info = info;
    }

    public boolean isSuccessStatus() {
        return successStatus;
    }

    public Object getInfo() {
        return info;
    }
}
