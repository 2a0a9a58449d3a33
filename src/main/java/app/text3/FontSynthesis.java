package app.text3;

/**
 * Wraps a font synthesis int that is matched by exact value. describe gives 0 None, 1 All, 2
 * Weight and 3 Style, and anything else Invalid.
 */
public final class FontSynthesis {
   public final int flags;

   public FontSynthesis(int flags) {
      this.flags = flags;
   }

   public static final boolean isEqual(int first, int second) {
      return first == second;
   }

   /**
    * Values match whole numbers, not bits: 3 reads as "Style", not as All plus Weight.
    */
   public static String describe(int flags) {
      return isEqual(flags, 0) ? "None" : isEqual(flags, 1) ? "All" : isEqual(flags, 2) ? "Weight" : isEqual(flags, 3) ? "Style" : "Invalid";
   }

   @Override
   public final boolean equals(Object other) {
      boolean equal = false;
      if (other instanceof FontSynthesis) {
         if (this.flags == ((FontSynthesis)other).flags) {
            equal = true;
         } else {
            equal = false;
         }
      }

      return equal;
   }

   @Override
   public final int hashCode() {
      // Equal to the flags value, consistent with equals.
      return this.flags;
   }

   @Override
   public final String toString() {
      return describe(this.flags);
   }
}
