package unnamed;

/**
 * Completion callback of a request. onDone is called once the reply has been read into the
 * request; onError when the request failed, with the exception if there was one.
 */
public interface ParentApplet {
    public void onDone(LoaderParams request);
    public void onError(LoaderParams request, Exception e);
}
