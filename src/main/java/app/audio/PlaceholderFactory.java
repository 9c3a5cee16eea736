/*
 * Provider that builds a new Placeholder on each get(), while the factory itself is one shared
 * instance in SingletonHolder.
 */
package app.audio;

public final class PlaceholderFactory implements javax.inject.Provider<Placeholder> {

    public static final class SingletonHolder {
        public static final PlaceholderFactory INSTANCE = new PlaceholderFactory();
    }

    @Override
    public Placeholder get() {
        return new Placeholder();
    }
}
