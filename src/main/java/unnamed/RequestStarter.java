package unnamed;

/**
 * Starts a request and returns at once with a handle to it.
 */
public interface RequestStarter {
    public Request execute(LoaderParams request);
}
