package app.map.view;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A resource that classes wrap through the factories they register here.
 */
public class Registry {

    private static final CopyOnWriteArrayList<Factory<?, Registry>> factories = new CopyOnWriteArrayList<Factory<?, Registry>>();

    private final String name;

    public Registry(String name) {
        this.name = name;
    }

    public static void register(Factory<?, Registry> factory) {
        if (factory != null) {
            factories.addIfAbsent(factory);
        }
    }

    /**
     * The wrapper of this resource made by the first registered factory whose product is of the
     * given class, or null when there is none.
     */
    public <T> T wrap(Class<T> type) {
        AppUtils2.initClass(type);
        for (Factory<?, Registry> factory : factories) {
            Object made = factory.create(this);
            if (type.isInstance(made)) {
                return type.cast(made);
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Registry && name.equals(((Registry) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
