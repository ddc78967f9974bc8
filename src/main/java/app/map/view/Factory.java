package app.map.view;

/**
 * Makes a T from an X.
 */
public interface Factory<T, X> {

    T create(X x);
}
