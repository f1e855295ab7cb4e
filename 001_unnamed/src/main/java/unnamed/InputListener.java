package unnamed;

/**
 * Told when an InputDialog closes.
 */
public interface InputListener {

    /**
     * code is the one the dialog was made with; ok is true when the user accepted it.
     */
    void onDialogResult(int code, boolean ok, InputDialog dialog);
}
