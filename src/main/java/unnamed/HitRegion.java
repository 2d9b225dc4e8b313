/*
 * Screen-space regions recorded while drawing and later searched to find the shape under a point.
 * The meaning of the four ints depends on kind: kind 0 holds segment endpoints, kind 1 a centre
 * with the radius in maxX, kind 2 an ellipse box as x, y, width and height, and kind 4 a box as x,
 * y, width and height. findClosest scores each region, keeps the lowest score below the proximity
 * bound and copies that region's tag into its owner.
 */
package unnamed;

import java.util.Vector;

public class HitRegion {
   int kind;
   public int minX, minY, maxX, maxY;
   DrawingObject owner;
   String tag;

   HitRegion (int kind, int minX, int minY, int maxX, int maxY,
        String tag, DrawingObject owner) {
      this.kind = kind;
      this.minX = minX;
      this.minY = minY;
      this.maxX = maxX;
      this.maxY = maxY;
      this.owner = owner;
      this.tag = tag;
   }

   public final DrawingObject getOwner() { return owner; }
   public final int getKind() { return kind; }

   public final boolean overlapsRect (int minX, int minY, int maxX, int maxY) {
      // Inclusive on every edge, so rectangles that only touch still overlap.
      return this.minX <= maxX && this.maxX >= minX &&
             this.minY <= maxY && this.maxY >= minY;
   }

   public final boolean isNear (HitRegion hit2, int proximityX, int proximityY) {
      // Each of the four coordinates is compared on its own, so two regions are near only when
      // every corner lies within the given distances.
      return
        Math.abs (minX - hit2.minX) <= proximityX &&
        Math.abs (minY - hit2.minY) <= proximityY &&
        Math.abs (maxX - hit2.maxX) <= proximityX &&
        Math.abs (maxY - hit2.maxY) <= proximityY;
   }

   public static final HitRegion findClosest (int x, int y, int proximity, Vector hits) {
      HitRegion closest = null;
      // A score must beat proximity strictly, and segment scores are squared pixels, so proximity
      // 25 accepts segments less than 5 pixels away. On ties the earlier region is kept.
      double closestScore = (double) proximity;

      for (int i = 0; i < hits.size(); i++) {
         HitRegion region = (HitRegion) hits.elementAt (i);
         if (region.kind == 0) {
            double score = HitRegion.segmentDistanceSq (region.minX, region.minY,
                region.maxX, region.maxY, x, y);
            if (score < closestScore) {
               closestScore = score;
               closest = region;
            }
         } else if (region.kind == 2) {
            if (HitRegion.isInsideCircle (region.minX, region.minY, region.maxX, region.maxY, x, y)) {
               // Any point inside the ellipse gets this fixed score, so a kind 4 box at 4.0 or a
               // segment closer than about 2.24 pixels still wins over it.
               double score = 5;   // for bias
               if (score < closestScore) {
                  closestScore = score;
                  closest = region;
               }
            }
         } else if (region.kind == 1) {
             int dx = (x - region.minX);
             int dy = (y - region.minY);
             double radius = Math.sqrt((double) (dx * dx + dy * dy));
             // Squared distance from the ring, since Math.sqrt of maxX squared is its absolute
             // value. Example: centre (0,0), radius 10 and point (13,0) give (13 - 10)^2 = 9.
             double score = (radius - Math.sqrt((double)(region.maxX*region.maxX))); 
             score = score * score;
             if (score < closestScore) {
                closestScore = score;
                closest = region;
             }
         } else if (region.kind == 2) {
            int size = region.maxX;
            int balloonHt = region.maxY;
            int hx = region.minX - (size < 0 ? balloonHt/4 : -balloonHt/4);
            int hy = region.minY;
            double score = (x - hx) * (x - hx) + (y - hy) * (y - hy);
            if (score < closestScore) {
               closestScore = score;
               closest = region;
            }
            if (y >= region.minY - (balloonHt/2) &&
                y <= region.minY + (balloonHt/2) &&
                ((size < 0 && 
                  x >= region.minX - (balloonHt/2)-2 + size &&
                  x <= region.minX) ||
                 (size > 0 &&
                  x >= region.minX &&
                  x <= region.minX + (balloonHt/2) + 2 + size))) {
               score = 4.0;   // for bias
               if (score < closestScore) {
                  closestScore = score;
                  closest = region;
               }
            }
         } else if (region.kind == 4) {
            int width = region.maxX;
            int height = region.maxY;
            if (y >= region.minY &&
                y <= region.minY + height &&
                x >= region.minX &&
                x <= region.minX + width) {
               // Any point inside the box, edges included, gets this fixed score.
               double score = 4.0;   // for bias
               if (score < closestScore) {
                  closestScore = score;
                  closest = region;
               }
            }
         } 
      }
      if (closest != null) {
         // Side effect: the chosen owner's tag is overwritten, with null if the region has no tag.
         closest.owner.setTag (closest.tag);
      }
      return closest;
   }

   /**
    * Squared distance from (px,py) to the segment. Points before the start measure to the start,
    * points past the end measure to the end, and for other points the squared projection is
    * subtracted, leaving the perpendicular part. Example: segment (0,0)-(10,0) and point (4,3)
    * give projection 60, projSq 3600/100 = 36 and result 36 + 9 - 36 = 9. A zero-length segment
    * gives the distance to the start.
    */
   public final static double segmentDistanceSq (double x1, double y1, double x2, double y2,
        double px, double py) {
      double dx12 = x2-x1;
      double dy12 = y2-y1;  
      double dxp1 = px-x1;
      double dyp1 = py-y1;  
      double projSq;

      if (dxp1*dx12 + dyp1*dy12 <= 0.0) {
         projSq = 0.0;
      } else {
         // Measure from the far end of the segment instead.
         dxp1 = dx12 - dxp1;
         dyp1 = dy12 - dyp1;
         double proj = dxp1*dx12 + dyp1*dy12;
         if (proj <= 0.0) {
            projSq = 0.0;
         } else {
            projSq = proj * proj / (dx12 * dx12 + dy12 * dy12);
         }
      }

      return dxp1*dxp1 + dyp1*dyp1 - projSq;
   }

   public final static boolean isInsideCircle (int ellipseX, int ellipseY,
           int ellipseW, int ellipseH, double px, double py) {
      // Maps the point into the unit box and tests it against the inscribed circle of radius .5. A
      // zero width or height yields NaN or infinity, so the result is false.
      double dx = (px - ellipseX) / ellipseW - .5;
      double dy = (py - ellipseY) / ellipseH - .5;
      return (dx * dx + dy * dy) < .25;
   }
}
