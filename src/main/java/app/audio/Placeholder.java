package app.audio;

public final class Placeholder {
}
