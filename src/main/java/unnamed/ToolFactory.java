/*
 * Creates drawing tools for a renderer, either from a saved comma-separated line or from a type
 * code and a first anchor. createToolFromText decodes style, type and filled from the fifth field
 * and passes the whole text to the matching tool's text constructor. createToolOfType builds a
 * tool that has only a start point. The static types list pairs type codes with a 0 or 1 and a
 * display name.
 */
package unnamed;

import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class ToolFactory {

    private final ChartRenderer owner;
    /**
     * Shared by every factory and returned as is by getTypes, so changes made through the returned
     * Vector affect all callers.
     */
    private static Vector types;

    static {
        (ToolFactory.types = new Vector()).addElement(new LabelRange(0, 0, "Trendline"));
        ToolFactory.types.addElement(new LabelRange(5, 0, "Channel"));
        ToolFactory.types.addElement(new LabelRange(6, 0, "Price Level (Horiz. Line)"));
        ToolFactory.types.addElement(new LabelRange(4, 0, "Text Note"));
        ToolFactory.types.addElement(new LabelRange(11, 0, "Oval"));
        ToolFactory.types.addElement(new LabelRange(2, 1, "Fibonacci Retracements"));
        ToolFactory.types.addElement(new LabelRange(3, 1, "Fibonacci Time Series"));
        ToolFactory.types.addElement(new LabelRange(7, 1, "Fibonacci Arcs"));
        ToolFactory.types.addElement(new LabelRange(8, 1, "Fibonacci Fans"));
    }

    public ToolFactory(final ChartRenderer panel) {
        this.owner = panel;
    }

    public static final Vector getTypes() {
        return ToolFactory.types;
    }

    public final ChartShape createTool(final String path) {
        // A time zone of null is passed, and a null result for an unknown type casts through as
        // null.
        return (ChartShape) this.createToolFromText(path, null);
    }

    public final DrawingObject createToolFromText(final String text, final TimeZone timeZone) {
        final StringTokenizer tk = new StringTokenizer(text, ",");
        // The first four fields are skipped unread, and the full text still goes to the tool
        // constructor below. Fewer than five fields throws NoSuchElementException, and a
        // non-numeric fifth field throws NumberFormatException.
        tk.nextToken();
        tk.nextToken();
        tk.nextToken();
        tk.nextToken();
        // the fifth field holds the style in bits 8-15 and the tool type in the remaining bits
        final int config = new Integer(tk.nextToken());
        // Config 0x0385 gives style 3 and flags 0x85; the 0x80 bit sets filled, leaving type 5
        // (Channel). The mask keeps bits above 15, so such values match no case.
        final int style = (config & 0xFF00) >> 8;
        int flags = config & 0xFFFF00FF;
        boolean filled = false;
        // type 1 is a flagged trendline; for other types bit 0x80 carries the flag
        if(flags == 1) {
            flags = 0;
            filled = true;
        } else if((flags & 0x80) != 0x0) {
            filled = true;
            flags &= 0xFFFFFF7F;
        }
        // Codes with no case here return null. Examples are 10 and 12, and also 1 when it is
        // reached through 0x81.
        switch(flags) {
            case 0: {
                return new TrendlineTool(style, filled, text, timeZone, this.owner);
            }
            case 5: {
                return new Channel(style, filled, text, timeZone, this.owner);
            }
            case 4: {
                // TextNote receives the inverse of the decoded flag. The price level, series,
                // arcs, oval and marker constructors take no filled flag at all.
                return new TextNote(style, !filled, text, timeZone, this.owner);
            }
            case 6: {
                return new PriceLevelTool(style, text, timeZone, this.owner);
            }
            case 2: {
                return new FibonacciRetracementsTool(style, filled, text, timeZone, this.owner);
            }
            case 3: {
                return new FibonacciSeries(style, text, timeZone, this.owner);
            }
            case 7: {
                return new FibonacciArcsTool(style, text, timeZone, this.owner);
            }
            case 8: {
                return new FibonacciFansTool(style, filled, text, timeZone, this.owner);
            }
            case 9: {
                return new ChartPattern(style, filled, text, timeZone, this.owner);
            }
            case 11: {
                return new OvalTool(style, text, timeZone, this.owner);
            }
            case 13: {
                return new MarkerTool(text, timeZone, this.owner);
            }
            default:
                return null;
        }
    }

    public final AnchoredShape createToolOfType(final int type, final String label, final int style, final ChartPoint start) {
        // Codes 9 and 13, which createToolFromText accepts, return null here. Every tool starts
        // unfilled except TextNote, which is given true, and each gets a null second point, with
        // Channel also getting a null third.
        switch(type) {
            case 0: {
                return new TrendlineTool(label, style, start, null, false, this.owner);
            }
            case 5: {
                return new Channel(label, style, start, null, null, false, this.owner);
            }
            case 4: {
                return new TextNote(label, style, start, null, true, this.owner);
            }
            case 6: {
                return new PriceLevelTool(label, style, start, null, false, this.owner);
            }
            case 2: {
                return new FibonacciRetracementsTool(label, style, start, null, false, this.owner);
            }
            case 3: {
                return new FibonacciSeries(label, style, start, null, this.owner);
            }
            case 7: {
                return new FibonacciArcsTool(label, style, start, null, false, this.owner);
            }
            case 8: {
                return new FibonacciFansTool(label, style, start, null, false, this.owner);
            }
            case 11: {
                return new OvalTool(label, style, start, null, false, this.owner);
            }
            default:
                return null;
        }
    }

    public final ChartRenderer getOwner() {
        return this.owner;
    }

}
