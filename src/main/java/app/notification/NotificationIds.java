/*
 * Holds a single process-wide atomic counter for unique notification ids.
 */
package app.notification;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationIds {
    public static final AtomicInteger counter = new AtomicInteger(0);
}
