/*
 * Plays the floor-event sound for one of four icon positions through an AudioSettingsFragment's
 * floor controller; that fragment creates one listener per floor switch, with positions 0 to 3.
 */
package app.ui;

import android.view.View;

import app.audio.PttAudio.FloorEvent;

public final class FloorActionListener implements View.OnClickListener {
    public final int position;
    /**
     * Typed as Object but cast to AudioSettingsFragment on every click, so any other owner fails
     * with ClassCastException.
     */
    public final Object owner;

    @Override
    public final void onClick(View view) {
        switch(this.position) {
            case 0:
                ((AudioSettingsFragment)this.owner).floorController.playSound(FloorEvent.GRANTED);
                return;
            case 1:
                ((AudioSettingsFragment)this.owner).floorController.playSound(FloorEvent.RELEASE);
                return;
            case 2:
                ((AudioSettingsFragment)this.owner).floorController.playSound(FloorEvent.TAKEN);
                return;
            case 3:
                ((AudioSettingsFragment)this.owner).floorController.playSound(FloorEvent.REVOKE);
                return;
            default:
                // A position outside 0 to 3 throws NullPointerException, because the thrown
                // reference is null.
                throw null;
        }
    }

    public FloorActionListener(int position, Object owner) {
        this.position = position;
        this.owner = owner;
    }
}
