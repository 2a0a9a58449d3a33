package app.text3;

/**
 * Font family with no fields whose only behavior is a fixed label.
 */
public final class DefaultFontFamily extends FontFamilyBase {
   @Override
   public final String toString() {
      return "FontFamily.Default";
   }
}
