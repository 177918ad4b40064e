package be.jalnevia.api.series;

/**
 * A page of a series, numbered from 1, each as wide as a default {@link Window}.
 */
public class Page {
    public final int number;

    private Page(int number) {
        this.number = number;
    }

    public static Page first() {
        return page(1);
    }

    public static Page page(int number) {
        return new Page(number);
    }

    /**
     * The page before this one, never below the first.
     */
    public Page previous() {
        return page(Math.max(1, number - 1));
    }

    public Page next() {
        return page(number + 1);
    }

    public Window window() {
        return Window.offset((number - 1) * Window.DEFAULT_COUNT);
    }
}
