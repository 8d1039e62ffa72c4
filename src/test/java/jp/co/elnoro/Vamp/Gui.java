package jp.co.elnoro.Vamp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: drives the windows on the event thread and finds what a modal dialog shows.
 */
public class Gui {

    public interface Step {
        void run() throws Exception;
    }

    /** Runs the step on the event thread and waits for it. */
    public static void onEdt(final Step step) throws Exception {
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) throw failure[0];
    }

    /** Clicks on the event thread without waiting, for buttons that open modal dialogs. */
    public static CountDownLatch press(final AbstractButton button) {
        final CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            button.doClick();
            done.countDown();
        });
        return done;
    }

    /** Waits until the pressed button's action, with every dialog it opened, has ended. */
    public static void await(CountDownLatch done) throws InterruptedException {
        if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("the action did not end");
    }

    /** Polls for up to ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        if (!condition.getAsBoolean()) throw new AssertionError("never: " + what);
    }

    /** Waits until a showing window holds a component of the type, and returns it. */
    public static <T> T waitFor(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                T found = window.isShowing() ? find(window, type) : null;
                if (found != null) return found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static <T> T find(Component component, Class<T> type) {
        if (type.isInstance(component)) return type.cast(component);
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the option pane, checks its message and answers it. */
    public static void answer(String message, int option) throws Exception {
        final JOptionPane pane = waitFor(JOptionPane.class);
        if (!message.equals(pane.getMessage())) throw new AssertionError("shown: " + pane.getMessage());
        onEdt(() -> pane.setValue(Integer.valueOf(option)));
    }

    /** Reads a field that the window keeps to itself. */
    public static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
