package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.attachment.AppLog;

/**
 * Builders for log texts, and the intents MessageNotifier sends to NotificationService.
 */
public final class TextHelper {
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Appends the throwable to the text and logs it as an error under the tag.
     */
    public static void appendAndLog(Throwable throwable, StringBuilder builder, String tag) {
        builder.append(throwable);
        AppLog.logError(tag, builder.toString());
    }

    public static Intent createIntent(Context context, Class<?> target, String action, Bundle extras) {
        Intent intent = new Intent(context, target);
        intent.setAction(action);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Same as newBuilder.
     */
    public static StringBuilder builder(String text) {
        return newBuilder(text);
    }
}
