package be.jalnevia.api.text;

/**
 * A value given as a string. Subclasses name what the string means; two values are equal only
 * when they are of the same class and hold the same string.
 */
public abstract class ExtendableString {
    private final String value;

    protected ExtendableString(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && value.equals(((ExtendableString) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
