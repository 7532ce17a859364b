package app.options;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Predicate;

/**
 * Finds the windows and components a test drives, so that no modal dialog waits for a person.
 */
public final class SwingDriver {

    private SwingDriver() {
    }

    /** The first showing window the test accepts, waited for up to ten seconds. */
    public static Window waitFor(Predicate<Window> accepted) throws InterruptedException {
        // 200 rounds of 50 ms make the ten-second limit.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                // Window.getWindows also lists hidden windows, so only showing ones count.
                if (window.isShowing() && accepted.test(window)) {
                    return window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no such window");
    }

    /** The component of a type (and name, when given) inside the container. */
    public static <T extends Component> T find(Container container, Class<T> type, String name) {
        // Depth-first search: the first match in component order wins, and a null name matches any
        // component of the type.
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && (name == null || name.equals(component.getName()))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing in the tree matches.
        return null;
    }
}
