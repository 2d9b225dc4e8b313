/*
 * Abstract base for named shapes that have an anchor point. Subclasses override getAnchor and
 * updatePoint, and the final resetToAnchor and updateAnchor work only through those two hooks. A
 * subclass that keeps the default null anchor therefore gets no effect from updateAnchor. The
 * shape always reports itself as ranged, and its description falls back to the name.
 */
package unnamed;

public abstract class AnchoredShape extends ChartShape {
   String name;
   String subtitle;

   public AnchoredShape (String name, int type, String label, int style, boolean filled, ChartRenderer renderer) {
      super (type, label, style, filled, renderer);
      this.name = name;
   }

   public AnchoredShape (String name, int type, int style, boolean filled, ChartRenderer renderer) {
      this (name, type, null, style, filled, renderer);
   }

// Query Interface:

   public ChartPoint getAnchor() {
      return null;
   }

// Mutator Interface:

   public void updatePoint (ChartPoint point) {
   }

   public final void resetToAnchor() {
      updatePoint (new ChartPoint (getAnchor()));
   }

   public void onUpdate() {
   }

   /**
    * Copies the coordinates into the existing anchor object instead of replacing it, so whatever
    * holds that object sees the change.
    */
   public final void updateAnchor (ChartPoint anchor) {
      ChartPoint target = getAnchor();
      if (target != null)
         target.copyFrom (anchor);
   }

   public boolean isComplete() { return true; }
   public final boolean isRanged() { return true; }

   public final String getSubtitle() {
      return subtitle;
   }

   public final String getName() { return name; }
   public String getDescription() {
      return getName();
   }

// Setters:

   protected final void setSubtitle (String str) { subtitle = str; }

}
