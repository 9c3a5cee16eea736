package app.hardware;

/**
 * What LedNotifier shows with the notification LED.
 */
public enum LedCommand {
    LED_COMMAND_OFF,
    LED_COMMAND_RED_CONTINOUS,
    LED_COMMAND_GREEN_CONTINOUS
}
