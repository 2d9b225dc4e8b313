/*
 * A public, changeable pair of a name string and an int value.
 */
package unnamed;

public class NamedInt
{
    public NamedInt(String s, int i)
    {
        name = s;
        value = i;
    }

    public String name;
    public int value;
}
