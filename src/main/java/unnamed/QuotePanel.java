/*
 * Draws a box of quote rows for one symbol: last, change, optional bid, ask and size, then open,
 * high, low, volume and last trade. update takes each new quote, records which values differ from
 * the previous one and requests a repaint. paint lays the rows out top to bottom and tints changed
 * rows until three seconds after the last change. Both hold lock, so a paint never sees a
 * half-applied quote. The panel's height follows the row count and the font height.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.DecimalFormat;

public class QuotePanel extends Canvas implements Fonts {
  private ChartController app;
  private GlobalContext config;

  private Object lock = new Object();
  private FontMetrics metrics;

  private int width;
  private int lineHeight;
  private int rowY;

  private String symbol;
  private double last;
  private double change;
  private double open;
  private double high;
  private double low;
  private long volume;
  private double bid;
  private double ask;
  private int bidSize;
  private int askSize;
  private String lastTrade = "";

  /**
   * Time of the last update that changed anything; paint resets it to 0 once three seconds pass,
   * which also ends the highlights.
   */
  private long changedAt;
  private boolean lastChanged;
  private boolean changeChanged;
  private boolean openChanged;
  private boolean highChanged;
  private boolean lowChanged;
  private boolean volumeChanged;
  private boolean bidChanged;
  private boolean askChanged;
  private boolean sizeChanged;

  private int height = 0;

  private static final DecimalFormat priceFormat = new DecimalFormat("#0.0000");

  public QuotePanel(ChartController app) {
    this.config = app.app;
    this.app = app;
    setBackground(Colors.BACKGROUND);
    setForeground(Colors.FOREGROUND);
    if (config.bidAskDataEnabled) {
      height = 136;
    } else {
      height = 96;
    }
  }

  public final boolean update(String symbol, double last, double change,
  double open, double high, double low, long volume, double bid, int bidSize,
  double ask, int askSize, String lastTrade) {
    boolean updated = false;
    synchronized(lock) {
      // Flags are reset on every call, so only values that differ from the immediately previous
      // quote are highlighted.
      clearChanges();
      // A first quote or a new symbol counts as updated but sets no highlight flags, so nothing is
      // tinted right after a symbol switch.
      if ((this.symbol == null) || (!this.symbol.equals(symbol))) {
        updated = true;
      } else {
        if (this.last != last) {
          updated = true;
          lastChanged = true;
        }
        if (this.change != change) {
          updated = true;
          changeChanged = true;
        }
        if (this.open != open) {
          updated = true;
          openChanged = true;
        }
        if (this.high != high) {
          updated = true;
          highChanged = true;
        }
        if (this.low != low) {
          updated = true;
          lowChanged = true;
        }
        if (this.volume != volume) {
          updated = true;
          volumeChanged = true;
        }
        if (this.bid != bid) {
          updated = true;
          bidChanged = true;
        }
        if (this.ask != ask) {
          updated = true;
          askChanged = true;
        }
        if (this.bidSize != bidSize) {
          updated = true;
          sizeChanged = true;
        }
        if (this.askSize != askSize) {
          updated = true;
          sizeChanged = true;
        }
        // A new last-trade text triggers a repaint but has no highlight flag; its row is always
        // drawn untinted.
        if (!this.lastTrade.equals(lastTrade)) {
          updated = true;
        }
      }

      this.symbol = symbol;
      this.last = last;
      this.change = change;
      this.open = open;
      this.high = high;
      this.low = low;
      this.volume = volume;
      this.bid = bid;
      this.ask = ask;
      this.bidSize = bidSize;
      this.askSize = askSize;
      this.lastTrade = lastTrade;

      if (updated) {
        changedAt = System.currentTimeMillis();
        repaint();
      }
      // While a highlight period is pending, each update repaints, so paint gets the chance to
      // clear the tint once three seconds have passed.
      if (changedAt != 0) {
        repaint();
      }
    }
    return updated;
  }

  private final void clearChanges() {
    lastChanged = false;
    changeChanged = false;
    bidChanged = false;
    askChanged = false;
    openChanged = false;
    highChanged = false;
    lowChanged = false;
    volumeChanged = false;
    sizeChanged = false;
  }

  public final void paint(Graphics g) {
    synchronized(lock) {
      // Three seconds after the last change, highlights are dropped and changedAt returns to 0,
      // which stops the extra repaints in update.
      if (System.currentTimeMillis() - changedAt > 3000) {
        clearChanges();
        changedAt = 0;
      }

      // Metrics, width and line height must be set before any drawRow call, since drawRow reads
      // them; rowY starts at one line height because drawString takes the text baseline.
      g.setFont(Fonts.QUOTE);
      metrics = g.getFontMetrics();
      width = getSize().width;
      lineHeight = metrics.getHeight();
      rowY = lineHeight;

      // Seven rows, or ten with bid, ask and size, plus 8 pixels; for example, a 12-pixel line
      // height gives 92 or 128.
      int neededHeight = ((config.bidAskDataEnabled) ? (10) : (7)) * lineHeight + 8;
      // When the rows need a different height, the new height is stored and the component
      // invalidated, so getMinimumSize reports it on the next layout.
      if (height != neededHeight) {
        /* resize to fit the rows and lay the frame out again */
        app.frame.sidePanel.setVisible(false);
        height = neededHeight;
        invalidate();
        app.frame.sidePanel.setVisible(true);
        app.frame.revalidateAll();
      }

      g.setColor(Color.black);
      g.drawRect(0, 0, size().width - 1, size().height - 3);

      String[] strs = new String[7];
      strs[0] = priceFormat.format(last);
      strs[1] = priceFormat.format(change);
      strs[2] = priceFormat.format(bid);
      strs[3] = priceFormat.format(ask);
      strs[4] = priceFormat.format(open);
      strs[5] = priceFormat.format(high);
      strs[6] = priceFormat.format(low);

      /* hack to remove trailing 0's */
      for (int xx = 0; xx < 2; xx++) {
        boolean allZeros = true;
        int yy = 0;
        for (yy = 0; yy < strs.length; yy++) {
          if (!strs[yy].endsWith("0")) {
            allZeros = false;
            break;
          }
        }
        if (!allZeros) {
          break;
        }
        for (yy = 0; yy < strs.length; yy++) {
          strs[yy] = strs[yy].substring(0, strs[yy].length() - 1);
        }
      }
      drawRow(g, "Last: ", strs[0], lastChanged);
      Color changeColor = Colors.FOREGROUND;
      if (change > 0) {
        changeColor = Colors.UP;
      }
      if (change < 0) {
        changeColor = Colors.DOWN;
      }
      drawRow(g, "Change: ", strs[1], changeColor, changeChanged);
      if (config.bidAskDataEnabled) {
        drawRow(g, "Bid: ", strs[2], bidChanged);
        drawRow(g, "Ask: ", strs[3],askChanged);
        // Integer.MIN_VALUE in either size shows N/A instead of the bid x ask pair.
        if ((bidSize == Integer.MIN_VALUE) || (askSize == Integer.MIN_VALUE)) {
          drawRow(g, "Size: ", "N/A", sizeChanged);
        } else {
          drawRow(g, "Size: ", String.valueOf(bidSize) + " x " + String.valueOf(askSize), sizeChanged);
        }
      }
      drawRow(g, "Open: ", strs[4], openChanged);
      drawRow(g, "High: ", strs[5], highChanged);
      drawRow(g, "Low: ", strs[6], lowChanged);
      drawRow(g, "Total Vol: ", DateUtil.formatVolume(volume), volumeChanged);
      drawRow(g, "Last Trade: ", lastTrade, false);
    }
  }

  private final void drawRow(Graphics g, String label, String value, boolean highlight) {
    drawRow(g, label, value, null, highlight);
  }

  private final void drawRow(Graphics g, String label, String value, Color color, boolean highlight) {
    drawRow(g, label, value, null, 0, color, highlight);
  }

  /**
   * A row with a blank label or value is skipped without advancing rowY, so the later rows move
   * up. The label sits at x 2; value is right-aligned 2 pixels from the edge and shifted left by
   * xadjust, and value2, when given, is right-aligned at the edge.
   */
  private final void drawRow(Graphics g, String label, String value, String value2, int xadjust, Color c, boolean highlight) {
    if (DateUtil.isBlank(label) || DateUtil.isBlank(value)) {
      return;
    }
    if (highlight) {
      g.setColor(Colors.BACKGROUND.brighter());
      // The tint is inset 2 pixels at each side and spans one line height, ending 2 pixels below
      // the baseline.
      g.fillRect(2, rowY - lineHeight + 2, width - 4, lineHeight);
    }
    g.setColor(Colors.FOREGROUND);
    g.drawString(label, 2, rowY);
    if (c != null) {
      g.setColor(c);
    }
    g.drawString(value, width - 2 - metrics.stringWidth(value) - xadjust, rowY);
    if (value2 != null) {
      g.drawString(value2, width - 2 - metrics.stringWidth(value2), rowY);
    }
    rowY += lineHeight;
  }

  /**
   * Width is fixed at 140; height is the value that paint keeps matched to the row count.
   */
  public final Dimension getMinimumSize() {
    return new Dimension(140, height);
  }

  public final Dimension getPreferredSize() {
    return getMinimumSize();
  }
}
