package unnamed;

import java.util.StringTokenizer;

/**
 * Splits a line on one delimiter character. Adjacent delimiters collapse, and reading past the
 * last token throws NoSuchElementException.
 */
public class TokenReader extends StringTokenizer {

    public TokenReader(String s, char delim) {
        super(s, String.valueOf(delim));
    }

    /**
     * Same as hasMoreTokens.
     */
    public final boolean hasMore() {
        return hasMoreTokens();
    }

    /**
     * Same as nextToken.
     */
    public final String next() {
        return nextToken();
    }
}
