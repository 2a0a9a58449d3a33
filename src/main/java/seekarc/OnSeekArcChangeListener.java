package seekarc;

import com.at.components.seekark.SeekArc;

/**
 * Told when a SeekArc's progress changes and when a touch on it starts and ends.
 */
public interface OnSeekArcChangeListener {

    /** fromUser is true when the change came from a touch, false when set in code. */
    void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

    void onStartTrackingTouch();

    void onStopTrackingTouch();
}
