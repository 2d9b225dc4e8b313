package unnamed;

/**
 * Maps a name and type to a DatedSeries.
 */
public abstract interface Resolver
{
  public abstract DatedSeries resolve(String name, String type);
}
