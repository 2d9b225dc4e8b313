/*
 * Holds a symbol with its description and exchange; the two-argument constructor leaves symbol
 * null.
 */
package unnamed;

public class SymbolInfo {
	public String symbol, description, exchange;

	public SymbolInfo(String description, String exchange) {
		this.symbol = null;
		this.description = description;
		this.exchange = exchange;
	}

	public SymbolInfo(String symbol, String description, String exchange) {
		this.symbol = symbol;
		this.description = description;
		this.exchange = exchange;
	}
}
