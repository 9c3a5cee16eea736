/*
 * Clears the owning LoginFragment's pendingLogin flag when run, allowing the about-screen click
 * again after the one-second delay.
 */
package app.ui;

public final class ResetFlagRunnable implements Runnable {
    public final LoginFragment owner;

    public ResetFlagRunnable(LoginFragment loginFragment) {
        this.owner = loginFragment;
    }

    @Override
    public final void run() {
        this.owner.pendingLogin = false;
    }
}
