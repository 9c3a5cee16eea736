/*
 * Keeps the one activity given at construction. providePermissionsHelper builds a new
 * PermissionsHelper for whichever activity is passed in, which need not be the stored one.
 */
package app.di.module;

import app.attachment.PermissionsHelper;

import com.dornefen.ptt.PTTActivity;

/**
 * Provides the activity and the objects made for it.
 */
public final class ActivityModule {
    public final PTTActivity activity;

    public ActivityModule(PTTActivity activity) {
        this.activity = activity;
    }

    public PTTActivity provideActivity() {
        return activity;
    }

    public PermissionsHelper providePermissionsHelper(PTTActivity activity) {
        return new PermissionsHelper(activity);
    }
}
