package stubs.engine;

/** Stand-in for the native engine (libpttp): base of its objects, each reached through its pointer. */
abstract class Native {
    final long ptr = Engine.put(this);
}
