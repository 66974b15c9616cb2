package belvoria;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class BelvoRiaApp extends SingleFrameApplication {

    /**
     * At startup create and show the main frame of the application.
     */
    @Override protected void startup() {
        show(new BelvoRiaView(this));
    }

    /**
     * This method is to initialize the specified window by injecting resources.
     * Windows shown in our application come fully initialized from the GUI
     * builder, so this additional configuration is not needed.
     */
    @Override protected void configureWindow(Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of BelvoRiaApp
     */
    public static BelvoRiaApp getApplication() {
        // Returns the single application instance that the framework created in launch; every view
        // and dialog reaches the main frame and shared context through it.
        return Application.getInstance(BelvoRiaApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        // Hands start-up to the framework, which creates the instance and calls startup on the
        // event thread.
        launch(BelvoRiaApp.class, args);
    }
}
