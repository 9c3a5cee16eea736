package app.attachment;

/**
 * The name most callers use for AppLog.
 */
public class LogFile extends AppLog {
}
