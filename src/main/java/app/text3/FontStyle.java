package app.text3;

/**
 * Wraps a font style int. Equality and hash code depend on that value alone. The text form names 0
 * as Normal and 1 as Italic, and any other value, such as 2, as Invalid.
 */
public final class FontStyle {
   public final int style;

   public FontStyle(int style) {
      this.style = style;
   }

   public static final boolean isEqual(int first, int second) {
      return first == second;
   }

   @Override
   public final boolean equals(Object other) {
      boolean equal = false;
      // instanceof is false for null, so equals(null) returns false.
      if (other instanceof FontStyle) {
         if (this.style == ((FontStyle)other).style) {
            equal = true;
         } else {
            equal = false;
         }
      }

      return equal;
   }

   @Override
   public final int hashCode() {
      // Uses the style value directly, so equal objects always have equal hashes.
      return this.style;
   }

   @Override
   public final String toString() {
      int style = this.style;
      return isEqual(style, 0) ? "Normal" : isEqual(style, 1) ? "Italic" : "Invalid";
   }
}
