/*
 * Provider that returns the module's activity on each get() and throws NullPointerException if
 * provideActivity gives null.
 */
package app.di.module;

import com.dornefen.ptt.PTTActivity;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ActivityFactory implements Provider<PTTActivity> {
    public final ActivityModule module;

    public ActivityFactory(ActivityModule module) {
        this.module = module;
    }

    @Override
    public PTTActivity get() {
        return Preconditions.checkNotNullFromProvides(module.provideActivity());
    }
}
