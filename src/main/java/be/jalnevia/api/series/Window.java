package be.jalnevia.api.series;

/**
 * A run of {@code count} entries starting at {@code offset}; 50 entries unless told otherwise.
 */
public class Window {
    static final int DEFAULT_COUNT = 50;

    public final int offset;
    public final int count;

    private Window(int offset, int count) {
        this.offset = offset;
        this.count = count;
    }

    public static Window offset(int offset) {
        return new Window(offset, DEFAULT_COUNT);
    }

    public Window count(int count) {
        return new Window(offset, count);
    }

    /**
     * Steps back by the window's count, never below offset 0.
     */
    public Window previous() {
        return new Window(Math.max(0, offset - count), count);
    }

    public Window next() {
        return new Window(offset + count, count);
    }
}
