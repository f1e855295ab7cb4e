package unnamed;

/**
 * The UI state handler; it holds nothing yet, so closing has nothing to write.
 */
public class ParameterStoreImpl implements ParameterStoreApi {

    public void close() {
    }
}
