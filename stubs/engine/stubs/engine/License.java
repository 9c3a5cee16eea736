package stubs.engine;

/**
 * Stand-in for the native engine (libpttp): a licence file, and the licence server behind its
 * lookups. The stand-in's server knows no licence, so every lookup answers 3 (not found) and every
 * value read from "the found entry" is the no-licence value.
 */
final class License extends Native {
    static final int NOT_FOUND = 3;

    final byte[] data;

    License(byte[] data) {
        this.data = data == null ? new byte[0] : data.clone();
    }

    int find(String... keys) {
        return NOT_FOUND;
    }
}
