package app.text3;

import runtime.StateHolder;

/**
 * Marker interface that adds no methods to StateHolder.
 */
public interface FontLoader extends StateHolder {
}
