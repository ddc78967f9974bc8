/*
 * Wraps a Registry value; instances are made through the factory the static block registers with
 * Registry. Equality and hash follow the wrapped value.
 */
package app.map.view;

public final class ValueWrapper {

    private Registry value;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ValueWrapper other = (ValueWrapper) obj;
        return value.equals(other.value);
    }

    @Override
    public int hashCode() {
        // A null value hashes to 31.
        return (31 + ((value == null) ? 0 : value.hashCode()));
    }

    private ValueWrapper(Registry resource) {
        this.value = resource;
    }

    static {
        Registry.register(new Factory<ValueWrapper, Registry>() {
            @Override
            public ValueWrapper create(Registry x) {
                return new ValueWrapper(x);
            }
        });
    }
}
