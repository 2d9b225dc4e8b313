package unnamed;

/**
 * Description of a watchlist.
 **/
public class WatchlistInfo
{
    /**
     * Name of the watchlist.
     */
    public String name;
    /**
     * ID of the watchlist
     */
    public int id;
    public int count;

    /**
     * The chart panel this watchlist belongs to; it is set once by the constructor.
     */
    private final ChartPanel2 owner;

    /**
     * Creates an instance
     */
    public WatchlistInfo(ChartPanel2 owner, String name, int id, int count) {
        this.owner = owner;
        this.name = name;
        this.id = id;
        this.count = count;
    }
}
