package app.map.view;

/**
 * A cache of entries keyed by name.
 */
public abstract class BaseCache {

    public abstract boolean contains(String key);

    public abstract void clear();
}
