/*
 * Describes one kind of command as a bundle of public descriptive fields plus a multiplicative
 * expression that turns string arguments into a whole number. Every constructor funnels into the
 * fifteen-argument one, which stores all values as given. The shorter forms fill the remaining
 * fields with null and turn integer period, level and duration values into text. Instances are
 * appended to a static registry by registerAll from a FormulaSource and are searched there by name
 * or title, with the earliest match winning.
 */
package unnamed;

import java.util.StringTokenizer;
import java.util.Vector;

public class CommandKind
{
  public String name;
  public String title;
  public String expression;
  public int rowCount;
  public String[] labels;
  public String unit;
  public String period;
  public String note;
  public String level;
  public String durationOverride;
  public String kind;
  public int minValue;
  public int maxValue;
  public double[] xValues;
  public double[] yValues;
  /**
   * Shared across the whole process; both lookups scan it in insertion order.
   */
  public static Vector registry = new Vector();

  /**
   * Leaves unit, period, note, level, kind, durationOverride, yValues and labels null.
   */
  public CommandKind(String name, String title, int rowCount, String expression, int minValue, int maxValue, double[] xValues)
  {
    this(name, title, rowCount, expression, null, 0, null, 0, minValue, maxValue, xValues);
  }

  public CommandKind(String name, String title, int rowCount, String expression, String unit, int period, int minValue, int maxValue, double[] xValues)
  {
    this(name, title, rowCount, expression, unit, period, null, 0, minValue, maxValue, xValues);
  }

  public CommandKind(String name, String title, int rowCount, String expression, String unit, int period, int minValue, int maxValue, double[] xValues, double[] yValues)
  {
    this(name, title, rowCount, expression, unit, period, null, 0, minValue, maxValue, xValues, yValues);
  }

  /**
   * A period, level or durationOverride of 0 is stored as null. Any other value is stored as its decimal
   * text, so 14 becomes "14".
   */
  public CommandKind(String name, String title, int rowCount, String expression, String unit, int period, String note, int level, int minValue, int maxValue, double[] xValues)
  {
    this(name, title, rowCount, expression, unit, period != 0 ? "" + period : null, note, level != 0 ? "" + level : null, minValue, maxValue, xValues, null);
  }

  /**
   * Applies the same zero-to-null conversions as the overload above but keeps yValues; kind,
   * durationOverride and labels stay null.
   */
  public CommandKind(String name, String title, int rowCount, String expression, String unit, int period, String note, int level, int minValue, int maxValue, double[] xValues, double[] yValues)
  {
    this(name, title, rowCount, expression, unit, period != 0 ? "" + period : null, note, level != 0 ? "" + level : null, minValue, maxValue, xValues, yValues);
  }

  /**
   * Adds kind and durationOverride, with durationOverride converted from int like period; yValues
   * and labels stay null.
   */
  public CommandKind(String name, String title, int rowCount, String expression, String unit, int period, String note, int level, String kind, int durationOverride, int minValue, int maxValue, double[] xValues)
  {
    this(name, title, rowCount, expression, unit, period != 0 ? "" + period : null, note, level != 0 ? "" + level : null, kind, durationOverride != 0 ? "" + durationOverride : null, minValue, maxValue, xValues, null, null);
  }

  public CommandKind(String name, String title, int rowCount, String expression, String unit, int period, String note, int level, String kind, int durationOverride, int minValue, int maxValue, double[] xValues, double[] yValues)
  {
    this(name, title, rowCount, expression, unit, period != 0 ? "" + period : null, note, level != 0 ? "" + level : null, kind, durationOverride != 0 ? "" + durationOverride : null, minValue, maxValue, xValues, yValues, null);
  }

  /**
   * Keeps labels but sets every optional text field and yValues to null.
   */
  public CommandKind(String name, String title, int rowCount, String expression, int minValue, int maxValue, double[] xValues, String[] labels)
  {
    this(name, title, rowCount, expression, null, null, null, null, null, null, minValue, maxValue, xValues, null, labels);
  }

  public CommandKind(String name, String title, int rowCount, String expression, String unit, int period, int minValue, int maxValue, double[] xValues, String[] labels)
  {
    this(name, title, rowCount, expression, unit, period != 0 ? "" + period : null, null, null, null, null, minValue, maxValue, xValues, null, labels);
  }

  /**
   * The String-period forms keep period, note and level exactly as passed, with no zero-to-null
   * conversion.
   */
  public CommandKind(String name, String title, int rowCount, String expression, String unit, String period, int minValue, int maxValue, double[] xValues)
  {
    this(name, title, rowCount, expression, unit, period, null, null, minValue, maxValue, xValues, null);
  }

  public CommandKind(String name, String title, int rowCount, String expression, String unit, String period, String note, String level, int minValue, int maxValue, double[] xValues)
  {
    this(name, title, rowCount, expression, unit, period, note, level, null, null, minValue, maxValue, xValues, null, null);
  }

  public CommandKind(String name, String title, int rowCount, String expression, String unit, String period, String note, String level, int minValue, int maxValue, double[] xValues, double[] yValues)
  {
    this(name, title, rowCount, expression, unit, period, note, level, null, null, minValue, maxValue, xValues, yValues, null);
  }

  /**
   * Arrays are stored by reference, so a caller that later changes xValues, yValues or labels
   * changes this instance too.
   */
  public CommandKind(String name, String title, int rowCount, String expression, String unit, String period, String note, String level, String kind, String durationOverride, int minValue, int maxValue, double[] xValues, double[] yValues, String[] labels)
  {
    this.name = name;
    this.title = title;
    this.expression = expression;
    this.rowCount = rowCount;
    this.unit = unit;
    this.period = period;
    this.note = note;
    this.level = level;
    this.kind = kind;
    this.durationOverride = durationOverride;
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.xValues = xValues;
    this.yValues = yValues;
    this.labels = labels;
  }

  /**
   * After trimming, a term that is not a usable argument reference is parsed as a number. Anything
   * that fails to parse as a double yields 0.0, for example x3 when only two arguments were given,
   * and that zeroes the whole product.
   */
  private final double evaluateTerm(String term, String[] args)
  {
    term = term.trim();
    String value = null;
    // x1..x3 stand for the first three arguments
    if ((term.equals("x1")) && (args.length > 0))
      value = args[0];
    else if ((term.equals("x2")) && (args.length > 1))
      value = args[1];
    else if ((term.equals("x3")) && (args.length > 2))
      value = args[2];
    else
      value = term;
    double result = 0.0D;
    try
    {
      if (value != null)
        result = new Double(value).doubleValue();
    }
    catch (NumberFormatException ignored)
    {
    }
    return result;
  }

  /**
   * Multiplies all '*'-separated terms. A positive product returns its whole part plus one; a zero
   * or negative product returns 0. For example, "x1*x2" with arguments 10 and 3 gives 30.0 and
   * returns 31, and a product of 2.5 returns 3. An expression with no terms keeps the starting
   * product of 1.0 and returns 2. StringTokenizer skips empty pieces between adjacent '*'.
   */
  public final int evaluate(String[] args)
  {
    StringTokenizer tokenizer;
    double product = 1.0D;
    tokenizer = new StringTokenizer(this.expression, "*");
    while (tokenizer.hasMoreTokens())
      product *= evaluateTerm(tokenizer.nextToken(), args);
    return product > 0.0D ? (int)product + 1 : 0;
  }

  /**
   * Linear, case-sensitive search that returns the earliest registered entry with this name, or
   * null when none matches.
   */
  public static final CommandKind findByName(String name)
  {
    for (int i = 0; i < registry.size(); i++)
    {
      CommandKind command = (CommandKind)registry.elementAt(i);
      if (command.name.equals(name))
        return command;
    }
    return null;
  }

  /**
   * The same search as findByName, but on title.
   */
  public static final CommandKind findByTitle(String title)
  {
    for (int i = 0; i < registry.size(); i++)
    {
      CommandKind command = (CommandKind)registry.elementAt(i);
      if (command.title.equals(title))
        return command;
    }
    return null;
  }

  /**
   * Appends every command without checking for duplicates, so registering a source twice leaves
   * the earlier copies as the ones the lookups return.
   */
  public static final void registerAll(FormulaSource formulaSource)
  {
    CommandKind[] commands = formulaSource.getCommands();
    for (int i = 0; i < commands.length; i++)
      registry.addElement(commands[i]);
  }
}
