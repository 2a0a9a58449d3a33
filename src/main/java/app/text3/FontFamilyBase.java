/*
 * Empty abstract layer that the default and named font families extend from FontFamily.
 */
package app.text3;

public abstract class FontFamilyBase extends FontFamily {
}
