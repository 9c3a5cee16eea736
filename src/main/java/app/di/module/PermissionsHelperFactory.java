/*
 * Provider that builds a new PermissionsHelper on each get(), fetching the activity from
 * activityProvider at that moment; a null result throws NullPointerException.
 */
package app.di.module;

import app.attachment.PermissionsHelper;

import com.dornefen.ptt.PTTActivity;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PermissionsHelperFactory implements Provider<PermissionsHelper> {
    public final ActivityModule module;
    public final Provider<PTTActivity> activityProvider;

    public PermissionsHelperFactory(ActivityModule module, Provider<PTTActivity> activityProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
    }

    @Override
    public PermissionsHelper get() {
        return Preconditions.checkNotNullFromProvides(module.providePermissionsHelper(activityProvider.get()));
    }
}
