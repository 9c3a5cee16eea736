package app.attachment;

/**
 * Starts PermissionsHelper's chain of permission requests at its entry, the install permission
 * check, followed by the critical, location and overlay permissions.
 */
public final class PermissionCheck {
    /**
     * PermissionsHelper's code for the entry of the chain (INSTALL_APP_REQUEST_CODE).
     */
    private static final int INSTALL_APP_REQUEST_CODE = 6733;

    public final PermissionsHelper helper;

    public PermissionCheck(PermissionsHelper helper) {
        this.helper = helper;
    }

    public void check() {
        helper.onRequestPermissionsResult(INSTALL_APP_REQUEST_CODE);
    }
}
