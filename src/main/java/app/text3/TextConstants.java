package app.text3;

import core.TaggedValue;

/**
 * Shared text defaults: a tagged size of 12 and one TextDefaults instance.
 */
public abstract class TextConstants {
	public static final TaggedValue defaultSize = new TaggedValue(12, null);
	public static final TextDefaults defaultConfig = new TextDefaults();
}
