package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics). The real client sends
 * to Google's services and runs only with the project's Firebase keys, which the project does not
 * have. This one records nothing and sends nothing. Only the members the app calls.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";

        private Event() {
        }
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Records nothing: there is no analytics service to send to. */
    public void setUserId(String id) {
    }

    /** Records nothing: there is no analytics service to send to. */
    public void setUserProperty(String name, String value) {
    }

    /** Records nothing: there is no analytics service to send to. */
    public void logEvent(String name, Bundle params) {
    }
}
