package com.google.firebase.crashlytics;

/**
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics). The real client
 * reports to Google's services and runs only with the project's Firebase keys, which the project
 * does not have. This one records nothing and sends nothing. Only the members the app calls.
 */
public final class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    /** Collection has nowhere to go here, so the flag changes nothing. */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }

    /** Records nothing: there is no crash reporting service to send to. */
    public void setCustomKey(String key, String value) {
    }

    /** Records nothing: there is no crash reporting service to send to. */
    public void setUserId(String identifier) {
    }

    /** Records nothing: there is no crash reporting service to send to. */
    public void log(String message) {
    }
}
