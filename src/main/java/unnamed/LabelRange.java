/*
 * Immutable holder that pairs a label with a from index and a to index; its package-private
 * constructor limits creation to this package.
 */
package unnamed;

public class LabelRange {
   private final int fromIndex, toIndex;
   private final String label;

   LabelRange (int fromIndex, int toIndex, String label) {
      this.fromIndex = fromIndex;
      this.toIndex = toIndex;
      this.label = label;
   }

   public final int getFromIndex() { return fromIndex; }
   public final int getToIndex() { return toIndex; }
   public final String getLabel() { return label; }
}
