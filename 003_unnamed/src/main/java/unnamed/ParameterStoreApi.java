package unnamed;

/**
 * The UI state handler. Nothing keeps UI state yet; close ends it (ServiceLocator.shutdown).
 */
public interface ParameterStoreApi {

    public void close();
}
