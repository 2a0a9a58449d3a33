package app.text3;

/**
 * Font family that stores a family name and a separate display name.
 */
public final class NamedFontFamily extends FontFamilyBase {
   public final String displayName;
   public final String familyName;

   /**
    * Takes the family name first and the display name second.
    */
   public NamedFontFamily(String familyName, String displayName) {
      this.familyName = familyName;
      this.displayName = displayName;
   }

   @Override
   public final String toString() {
      // Returns the display name, not the family name.
      return this.displayName;
   }
}
