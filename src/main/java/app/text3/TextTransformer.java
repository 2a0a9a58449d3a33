package app.text3;

/**
 * Maps a font family, a font spec, a style and a weight to replacement values.
 */
public interface TextTransformer {
	FontFamily transformFamily(FontFamily family);
	FontSpec transformFont(FontSpec fontSource);
	int transformStyle(int style);
	int transformWeight(int weight);
}
