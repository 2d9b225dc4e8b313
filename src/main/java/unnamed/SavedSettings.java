package unnamed;

import java.util.Date;

/**
 * This class represents a set of saved preferences, a snapshot of the underlying
 * properties in the identified chart view.
 **/
public class SavedSettings
{
    /**
     * The chart in which the snapshot was taken.
     **/
    public ChartController window;

    /**
     * The symbol at the time of the snapshot.
     **/
    public String symbol;

    /**
     * The name given to the saved properties.
     **/
    public String title;

    /**
     * The description given to the saved properties.
     **/
    public String description;

    /**
     * Whether or not the saved properties are shared.
     **/
    public boolean isShared;

    /**
     * Whether or not the saved properties represent the default
     * set of properties for this user.
     **/
    public boolean isDefault;

    /**
     * The name of the formula in use, if any, at the time of the snapshot.
     **/
    public String formula;

    /**
     * The date at which these settings were last modified.
     **/
    public Date lastModified;
}
