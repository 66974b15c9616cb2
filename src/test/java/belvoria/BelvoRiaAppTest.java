/*
 * Starts the program once through its main method, then drives the main window as a user would.
 * Each test first returns the window to its start state by pressing Reset and answering the
 * confirmation. Components are found by name in the component tree, and all reads and clicks run
 * on the event dispatch thread through onEdt. Anything that opens a modal dialog is clicked with
 * clickLater instead. waitFor and waitForWindow poll on the event thread until a condition holds
 * or five seconds pass.
 */
package belvoria;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.EventObject;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.*;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs each job of the program through its main window, started as BelvoRiaApp.main starts it.
 * Needs a display (xvfb-run).
 */
public class BelvoRiaAppTest {

    /**
     * Shared by all tests and set once in launch.
     */
    private static BelvoRiaApp app;

    @BeforeClass
    public static void launch() throws Exception {
        BelvoRiaApp.main(new String[0]);
        // The test fetches the instance on the event thread; every later lookup starts from its
        // main frame.
        app = onEdt(BelvoRiaApp::getApplication);
    }

    /** Every test starts from the start state: Reset, answered OK. */
    @Before
    public void resetToStart() throws Exception {
        // Reset opens a modal confirmation. A click through onEdt would block in invokeAndWait
        // until the dialog closed, so the test thread could never answer it; clickLater avoids
        // that.
        clickLater("resetButton");
        answer(JOptionPane.OK_OPTION);
        // The start button being enabled again is the signal that the reset has finished.
        waitFor(() -> find("startTracerButton").isEnabled());
    }

    @Test
    public void startShowsMainWindow() throws Exception {
        ResourceMap appMap = app.getContext().getResourceMap();
        assertEquals(appMap.getString("Application.title"), onEdt(() -> app.getMainFrame().getTitle()));
        assertNotNull(this.<JLabel>find("diagramLabel").getIcon());
        assertEquals("5.0", text("flowRateFormattedTextField"));
        assertEquals("0.00", text("timeValueLabel"));
        assertEquals("0.00", text("volumePercentValueLabel"));
        assertFalse(find("recordButton").isEnabled());
        assertEquals("File", this.<JMenu>find("fileMenu").getText());
        assertEquals("Help", this.<JMenu>find("helpMenu").getText());
        assertEquals("Save Data", this.<JMenuItem>find("saveMenuItem").getText());
        assertEquals("Exit", this.<JMenuItem>find("exitMenuItem").getText());
    }

    @Test
    public void flowIsKeptWithinOneToFifty() throws Exception {
        // Typed values are clamped into range: 0.5 becomes 1.0, 75 becomes 50.0, and 12.5 stays as
        // it is. The last assertion checks that the committed value, not only the text, is 12.5.
        assertEquals("1.0", enterFlow("0.5"));
        assertEquals("50.0", enterFlow("75"));
        assertEquals("12.5", enterFlow("12.5"));
        assertEquals(12.5, ((Number) this.<JFormattedTextField>find("flowRateFormattedTextField").getValue()).doubleValue(), 0);
    }

    @Test
    public void startTracerRunsAndRecordAppendsTheShownReading() throws Exception {
        Icon before = this.<JLabel>find("diagramLabel").getIcon();
        click("startTracerButton");
        assertFalse(find("flowRateFormattedTextField").isEnabled());
        assertFalse(find("startTracerButton").isEnabled());
        assertTrue(find("recordButton").isEnabled());
        assertNotSame(before, this.<JLabel>find("diagramLabel").getIcon());
        // The tracer flow is 1% of the default 5.0 L/min, which is 0.05. The total is 5.05, and
        // 0.05 / 5.05 × 100 = 0.990099…, shown as 0.9901.
        assertEquals("0.05 L/min", text("tracerFlowLabel"));
        String header = text("outputTextArea");
        assertTrue(header, header.contains("Total feed flow after step: 5.05 L/min containing 0.9901 volume percent tracer"));
        assertTrue(header, header.endsWith("\nElapsed time (min)\tOutlet Tracer Volume Percent\n0.00\t0.0000"));
        // Waiting until the time moves past zero ensures the recorded row differs from the
        // header's 0.00 row.
        waitFor(() -> !"0.00".equals(text("timeValueLabel")));

        // The labels are read and Record is clicked in one event-thread task, so the timer cannot
        // change the labels between the read and the record.
        String row = onEdt(() -> {
            String shown = "\n" + text("timeValueLabel") + "\t" + text("volumePercentValueLabel");
            ((JButton) find("recordButton")).doClick();
            return shown;
        });
        assertEquals(header + row, text("outputTextArea"));
    }

    @Test
    public void resetAsksAndOnlyOkRestoresTheStartState() throws Exception {
        enterFlow("20");
        click("startTracerButton");
        String data = text("outputTextArea");

        clickLater("resetButton");
        // Cancel must leave the data and the run untouched.
        answer(JOptionPane.CANCEL_OPTION);
        assertEquals(data, text("outputTextArea"));
        assertTrue(find("recordButton").isEnabled());

        clickLater("resetButton");
        answer(JOptionPane.OK_OPTION);
        waitFor(() -> find("startTracerButton").isEnabled());
        assertEquals("", text("outputTextArea"));
        assertEquals("5.0", text("flowRateFormattedTextField"));
        assertTrue(find("flowRateFormattedTextField").isEnabled());
        assertFalse(find("recordButton").isEnabled());
        assertEquals("at 1% of Process Flow", text("tracerFlowLabel"));
        // Waits longer than one timer step, then checks that the time has not moved, which shows
        // the timer of the reset run has stopped.
        Thread.sleep(1500);
        assertEquals("the cancelled run must stop updating", "0.00", text("timeValueLabel"));
    }

    @Test
    public void saveWritesTheDataWindowAndCancelWritesNothing() throws Exception {
        click("startTracerButton");
        File dir = Files.createTempDirectory("belvoria").toFile();
        File saved = new File(dir, "data.txt");
        File cancelled = new File(dir, "cancelled.txt");

        // Approving must write the data window's text, read back here as UTF-8. Cancelling must
        // not create the file.
        choose(saved, true);
        assertEquals(text("outputTextArea"), new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        choose(cancelled, false);
        assertFalse(cancelled.exists());
    }

    @Test
    public void aboutShowsNameAndVersionAndOpensAgain() throws Exception {
        JDialog about = reopens("aboutMenuItem", BelvoRiaAboutBox.class);
        ResourceMap appMap = app.getContext().getResourceMap();
        String texts = onEdt(() -> ((JLabel) find(about, "appTitleLabel")).getText() + ((JLabel) find(about, "versionLabel")).getText());
        assertTrue(texts, texts.contains(appMap.getString("Application.title")));
        assertTrue(texts, texts.contains(appMap.getString("Application.version")));
    }

    @Test
    public void userGuideShowsItsHtmlAndOpensAgain() throws Exception {
        JDialog guide = reopens("userGuideMenuItem", BelvoRiaUserGuide.class);
        JEditorPane pane = (JEditorPane) find(guide, "jEditorPane1");
        assertEquals("text/html", pane.getContentType());
        assertFalse(pane.isEditable());
        assertTrue(onEdt(pane::getText).contains("Process Flow"));
        assertEquals("Close", ((JButton) find(guide, "closeButton")).getText());
        onEdt(() -> {
            // Sends both the press and the release of Enter straight to the pane on the event
            // thread. The guide must hide itself in response.
            for (int id : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED}) {
                pane.dispatchEvent(new KeyEvent(pane, id, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
            }
            return null;
        });
        assertFalse("Enter in the guide's text closes it", guide.isVisible());
    }

    @Test
    public void exitMenuItemAsksTheApplicationToExit() throws Exception {
        // This is a one-element array so the anonymous listener can record the event it receives.
        final EventObject[] asked = new EventObject[1];
        Application.ExitListener refuse = new Application.ExitListener() {
            // Returning false vetoes the exit. If willExit is ever reached, the veto failed.
            public boolean canExit(EventObject event) { asked[0] = event; return false; }
            public void willExit(EventObject event) { fail("the test JVM must not exit"); }
        };
        app.addExitListener(refuse);
        try {
            click("exitMenuItem");
            assertNotNull(asked[0]);
        } finally {
            // Removed in finally so that the refusing listener never outlives this test.
            app.removeExitListener(refuse);
        }
    }

    /** Opens a Help dialog from its menu item, closes it, opens it again: the same, visible dialog. */
    private JDialog reopens(String menuItem, Class<? extends JDialog> type) throws Exception {
        click(menuItem);
        JDialog dialog = (JDialog) waitForWindow(type::isInstance);
        onEdt(() -> { ((JButton) find(dialog, "closeButton")).doClick(); return null; });
        assertFalse(dialog.isVisible());
        click(menuItem);
        // Closing only hides the dialog, so the second click must show the very same instance.
        assertSame(dialog, waitForWindow(type::isInstance));
        return dialog;
    }

    private String enterFlow(String typed) throws Exception {
        return onEdt(() -> {
            JFormattedTextField field = find("flowRateFormattedTextField");
            field.setText(typed);
            // commitEdit parses the text through the field's formatter and throws ParseException
            // if it cannot parse it. The text read back afterwards is the reformatted, clamped
            // value.
            field.commitEdit();
            return field.getText();
        });
    }

    /** File > Save, then the chooser's Save (approve) or Cancel with the file selected. */
    private void choose(File file, boolean approve) throws Exception {
        clickLater("saveMenuItem");
        Window dialog = waitForWindow(w -> find(w, JFileChooser.class) != null);
        onEdt(() -> {
            JFileChooser chooser = (JFileChooser) find(dialog, JFileChooser.class);
            chooser.setSelectedFile(file);
            if (approve) chooser.approveSelection(); else chooser.cancelSelection();
            return null;
        });
        // The file is written, or skipped, before the chooser dialog is hidden, so waiting for the
        // hide means the file check that follows sees the result.
        waitFor(() -> !dialog.isVisible());
    }

    /** Answers the modal confirmation that is showing. */
    private void answer(int option) throws Exception {
        Window dialog = waitForWindow(w -> find(w, JOptionPane.class) != null);
        // Setting the option pane's value makes the dialog that holds it close, and the confirm
        // call returns that option.
        onEdt(() -> { ((JOptionPane) find(dialog, JOptionPane.class)).setValue(option); return null; });
        waitFor(() -> !dialog.isVisible());
    }

    private String text(String name) throws Exception {
        return onEdt(() -> {
            Component c = find(name);
            // Only labels and text components are supported; any other component type throws
            // ClassCastException.
            return c instanceof JLabel ? ((JLabel) c).getText() : ((javax.swing.text.JTextComponent) c).getText();
        });
    }

    private void click(String name) throws Exception {
        onEdt(() -> { ((AbstractButton) find(name)).doClick(); return null; });
    }

    private void clickLater(String name) {
        SwingUtilities.invokeLater(() -> ((AbstractButton) find(name)).doClick());
    }

    @SuppressWarnings("unchecked")
    private <T extends Component> T find(String name) {
        // The unchecked cast takes its type from the caller, so asking for the wrong type fails
        // only where the result is used.
        return (T) find(app.getMainFrame(), name);
    }

    private static Component find(Component c, Object nameOrType) {
        // Matches either by component name or, when given a Class, by type; && binds tighter than
        // ||. A JMenu's items sit in its popup menu, so they are reached through
        // getMenuComponents.
        if (nameOrType.equals(c.getName()) || nameOrType instanceof Class && ((Class<?>) nameOrType).isInstance(c)) return c;
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
                : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component child : children) {
            Component found = find(child, nameOrType);
            if (found != null) return found;
        }
        return null;
    }

    private static Window waitForWindow(Predicate<Window> match) throws Exception {
        Window[] found = new Window[1];
        waitFor(() -> {
            // Scans all windows, so if several match, the last one found wins.
            for (Window w : Window.getWindows()) if (w.isVisible() && match.test(w)) found[0] = w;
            return found[0] != null;
        });
        return found[0];
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks the condition on the event thread every 50 ms and fails with "timed out" after
        // 5000 ms.
        for (long end = System.currentTimeMillis() + 5000; !onEdt(condition); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        // invokeAndWait throws an Error when called on the event dispatch thread, so calls made
        // there run directly.
        if (SwingUtilities.isEventDispatchThread()) return call.call();
        FutureTask<T> task = new FutureTask<>(call);
        SwingUtilities.invokeAndWait(task);
        // get rethrows any exception from the call wrapped in an ExecutionException.
        return task.get();
    }
}
