package callback;

/**
 * Receives the outcome of a dialog or a task: a tag or text and a result code.
 */
public interface ResultListener {
    void onResult(String text, int code);
}
