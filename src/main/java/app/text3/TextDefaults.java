package app.text3;

import textconfig.ConfigRegistry;
import textconfig.Defaults;
import textconfig.TextConfig;

/**
 * Its constructor builds a TextConfig with primary and secondary from Defaults and zero flags, and
 * the instance holds no state of its own.
 */
public final class TextDefaults {
	public TextDefaults() {
		new ConfigRegistry();
		TextConfig config = new TextConfig();
		config.primary = Defaults.primary;
		config.secondary = Defaults.secondary;
		config.flags = 0;
	}
}
