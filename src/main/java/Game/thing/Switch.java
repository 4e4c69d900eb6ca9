package Game.thing;

import Game.scene.LevelScene;

/**
 * switch/lever
 */
public final class Switch extends Actor {
    /**
     * Counts overlapping presses; the switch stays down until every press has a matching release.
     */
    private int count;  //trigger counter
    public int triggerCount;
    public int active;  //1 when released, 0 when pressed

    //constructor, set initial values
    public Switch(LevelScene cs) {
        super(cs);
        count = 0;
        active = 1;
    }

    /**
     * switch was triggered
     */
    public final void press() {

        count++;
        // Only grows: release never lowers it, so reset sees every press ever made.
        triggerCount++;

        if (count > 0) {  //pressed down
            active = 0;
            setFrame(0);
        }
    }

    /**
     * switch was released
     */
    public final void release() {

        count--;

        if (count <= 0) {  //fully released
            active = 1;
            setFrame(1);
        }
    }

    /**
     * show the frame matching the current state
     */
    public final void toggle() {

        if (active == 1) {
            setFrame(1);
        } else {
            setFrame(0);
        }
    }

    /**
     * restore the state from the trigger count
     */
    public final void reset() {

        // Any past press restores the switch pressed down, with count set to the total presses.
        if (triggerCount == 0) {
            count = triggerCount;
            active = 1;
            setFrame(1);
        } else {
            count = triggerCount;
            active = 0;
            setFrame(0);
        }
    }
}
