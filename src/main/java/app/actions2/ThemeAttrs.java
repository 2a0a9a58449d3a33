/*
 * Groups four fixed integer arrays under toolbar, bottom-sheet, styleable and gradient-border
 * names. Java arrays are writable, so a write through any field is seen by every reader.
 */
package app.actions2;

public abstract class ThemeAttrs {
	public static final int[] toolbarAttrs = {2130968894, 2130968895, 2130968896, 2130968897, 2130968920, 2130968921, 2130968922, 2130969627, 2130969628, 2130969797};
	public static final int[] bottomSheetAttrs = {2130968886, 2130968891, 2130968938};
	public static final int[] styleableAttrs = {2130968681, 2130968683, 2130968860, 2130969495, 2130969644, 2130969647, 2130969648, 2130969682, 2130969685, 2130969775, 2130969814, 2130969943, 2130969950, 2130969997};
	public static final int[] gradientBorderAttrs = {2130970112, 2130970113, 2130970114};
}
