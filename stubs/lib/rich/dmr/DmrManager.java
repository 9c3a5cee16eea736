package rich.dmr;

/**
 * Stand-in for rich.dmr.DmrManager, the system service ("dmrservice") of a DMR radio vendor's SDK,
 * which is on no registry and exists only on the device. Only the members the app calls: the
 * radio's working mode.
 */
public class DmrManager {

    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
