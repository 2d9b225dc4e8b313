package unnamed;

/**
 * Maps a name and type to a TimeSeries2.
 */
public abstract interface Resolver
{
  public abstract TimeSeries2 resolve(String name, String type);
}
