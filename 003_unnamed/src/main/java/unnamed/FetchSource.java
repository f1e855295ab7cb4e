package unnamed;

/**
 * Where a fetcher reads from.
 */
public interface FetchSource {
}
