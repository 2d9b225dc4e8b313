/*
 * Turns a field description into two tag-to-name tables, then feeds a stream line by line to a
 * QuoteHandler built from them. It returns whether the load counts as a success.
 */
package unnamed;

import java.io.BufferedReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class QuoteLoader2 {    
    
    public static final boolean parseQuotes(BufferedReader in, QuoteListener2 parser,
                                       DataListener upStreamListener,
                                       String info) {        
        
        QuoteHandler handler = null;
        boolean result = true;
        try {
            // The info string holds groups of three tokens: name, tag and type. Type 0 goes to
            // decimalFields, and any other type goes to wholeFields, each keyed by tag. For
            // example, "Last|L|0|Vol|V|1" maps L to Last as decimal and V to Vol as whole. A token
            // count that is not a multiple of three makes nextToken throw, which the catch turns
            // into false.
            StringTokenizer tok = new StringTokenizer(info, "|");                                 
            Hashtable decimalFields = new Hashtable(3);
            Hashtable wholeFields = new Hashtable(3);
            while (tok.hasMoreTokens()) {
                String name = tok.nextToken();
                String tag = tok.nextToken();
                String type = tok.nextToken();
                if (Integer.parseInt(type) == 0) {
                    decimalFields.put(tag, name);                    
                } else {
                    wholeFields.put(tag, name);                    
                }
            }                                                            
            handler = new QuoteHandler(upStreamListener, parser, decimalFields, wholeFields);
            handler.start();
                                    
            // Lines are fed until the stream ends or an empty line arrives, and an empty line sets
            // result to false.
            String line = StreamerInfo.readLine(in);            
            while (line != null && !line.equals("")) {
                handler.feed(line);                                            
                line = StreamerInfo.readLine(in);
            }
            if (line != null && line.equals("")) {
                result = false;
            }
        } catch (Exception e) {
            result = false;
            StreamerInfo.log("QuoteParser", "Exception while parsing: " + e.getMessage());
        } finally {
        	
        	// This try swallows any failure of close, including the NullPointerException raised
        	// when the handler was never built because the info parse failed.
        	try {
				handler.close();
			} catch (Exception e) {
			}
			
			// a handler that has completed its work makes the load a success
			if (handler != null && handler.isDone()) {				
				result = true;
			}
        }        
        return result;
    }    
}
