/*
 * Runs a timed step-response simulation in the main window. The user sets a flow rate, which
 * newFlowRate keeps between 1 and 50. Starting the tracer creates a background task that, once a
 * second, publishes a sample rising exponentially toward a fixed level, with random noise added,
 * and the display labels show the newest sample. Record appends the shown values to the output
 * area, and Save writes that area to a file. Reset cancels the running task and restores the state
 * the constructor set up, so the constructor and reset must stay in step.
 */
package belvoria;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.Task;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * The application's main frame.
 */
public class BelvoRiaView extends FrameView {

    /**
     * A pattern with a two-digit exponent, for example 12345 formats as "1.23E04".
     */
    DecimalFormat threeSigFigs = new java.text.DecimalFormat("0.00E00");
    /**
     * Formats to exactly two decimals, for example 1.98019 becomes "1.98"; used for times and flow
     * rates.
     */
    DecimalFormat notScientific2 = new java.text.DecimalFormat("##0.00");
    /**
     * Formats to four decimals, used for percent values such as 0.6258.
     */
    DecimalFormat notScientific4 = new java.text.DecimalFormat("##0.0000");
    /**
     * The task from the latest start, kept so reset can cancel it; it stays null until the first
     * start.
     */
    StartTracerFlowTask flowTask;

    public BelvoRiaView(SingleFrameApplication app) {
        super(app);
        initComponents();
        // vFlow is assigned before the field's value, so the value listener sees an equal number
        // and does not write back.
        vFlow = 5.;
        flowRateFormattedTextField.setValue(vFlow);
        ResourceMap rmap = getResourceMap();
        // Both icons are cached so that starting the task and reset can swap the diagram without
        // reloading resources.
        afterStepIcon = rmap.getIcon("altDiagramLabel.icon");
        beforeStepIcon = rmap.getIcon("diagramLabel.icon");
        tracerFlowLabel.setText("at 1% of Process Flow");
        // Nothing can be recorded until a task has started; the task's constructor enables this
        // button.
        recordButton.setEnabled(false);
   }

    @Action
    public void showAboutBox() {
        // The about box is built once, on first request, and reused afterwards.
        if (aboutBox == null) {
            JFrame mainFrame = BelvoRiaApp.getApplication().getMainFrame();
            aboutBox = new BelvoRiaAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        BelvoRiaApp.getApplication().show(aboutBox);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        mainPanel = new JPanel();
        diagramLabel = new JLabel();
        timeLabel = new JLabel();
        volumePercentLabel = new JLabel();
        timeValueLabel = new JLabel();
        volumePercentValueLabel = new JLabel();
        recordButton = new JButton();
        startTracerButton = new JButton();
        resetButton = new JButton();
        flowLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        outputTextArea = new JTextArea();
        tracerFlowLabel = new JLabel();
        flowRateFormattedTextField = new JFormattedTextField();
        menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu();
        saveMenuItem = new JMenuItem();
        JMenuItem exitMenuItem = new JMenuItem();
        JMenu helpMenu = new JMenu();
        JMenuItem aboutMenuItem = new JMenuItem();
        userGuideMenuItem = new JMenuItem();

        mainPanel.setName("mainPanel"); // NOI18N

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(belvoria.BelvoRiaApp.class).getContext().getResourceMap(BelvoRiaView.class);
        diagramLabel.setIcon(resourceMap.getIcon("diagramLabel.icon")); // NOI18N
        diagramLabel.setText(resourceMap.getString("diagramLabel.text")); // NOI18N
        diagramLabel.setName("diagramLabel"); // NOI18N

        timeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        timeLabel.setText(resourceMap.getString("timeLabel.text")); // NOI18N
        timeLabel.setName("timeLabel"); // NOI18N

        volumePercentLabel.setHorizontalAlignment(SwingConstants.CENTER);
        volumePercentLabel.setText(resourceMap.getString("volumePercentLabel.text")); // NOI18N
        volumePercentLabel.setName("volumePercentLabel"); // NOI18N

        timeValueLabel.setHorizontalAlignment(SwingConstants.CENTER);
        timeValueLabel.setText(resourceMap.getString("timeValueLabel.text")); // NOI18N
        timeValueLabel.setName("timeValueLabel"); // NOI18N

        volumePercentValueLabel.setHorizontalAlignment(SwingConstants.CENTER);
        volumePercentValueLabel.setText(resourceMap.getString("volumePercentValueLabel.text")); // NOI18N
        volumePercentValueLabel.setName("volumePercentValueLabel"); // NOI18N

        // Buttons and menu items get their behaviour from the @Action methods of this view, found
        // by name, so renaming a method breaks the binding.
        ActionMap actionMap = org.jdesktop.application.Application.getInstance(belvoria.BelvoRiaApp.class).getContext().getActionMap(BelvoRiaView.class, this);
        recordButton.setAction(actionMap.get("recordOutput")); // NOI18N
        recordButton.setText(resourceMap.getString("recordButton.text")); // NOI18N
        recordButton.setName("recordButton"); // NOI18N

        startTracerButton.setAction(actionMap.get("startTracerFlow")); // NOI18N
        startTracerButton.setText(resourceMap.getString("startTracerButton.text")); // NOI18N
        startTracerButton.setName("startTracerButton"); // NOI18N

        resetButton.setAction(actionMap.get("reset")); // NOI18N
        resetButton.setText(resourceMap.getString("resetButton.text")); // NOI18N
        resetButton.setName("resetButton"); // NOI18N

        flowLabel.setHorizontalAlignment(SwingConstants.CENTER);
        flowLabel.setText(resourceMap.getString("flowLabel.text")); // NOI18N
        flowLabel.setName("flowLabel"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        outputTextArea.setColumns(20);
        outputTextArea.setRows(5);
        outputTextArea.setName("outputTextArea"); // NOI18N
        jScrollPane1.setViewportView(outputTextArea);

        tracerFlowLabel.setHorizontalAlignment(SwingConstants.CENTER);
        tracerFlowLabel.setText(resourceMap.getString("tracerFlowLabel.text")); // NOI18N
        tracerFlowLabel.setName("tracerFlowLabel"); // NOI18N

        // The field parses and shows numbers with one decimal place, so its value arrives as a
        // Number that newFlowRate converts to double.
        flowRateFormattedTextField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.0"))));
        flowRateFormattedTextField.setHorizontalAlignment(SwingConstants.CENTER);
        flowRateFormattedTextField.setText(resourceMap.getString("flowRateFormattedTextField.text")); // NOI18N
        flowRateFormattedTextField.setToolTipText(resourceMap.getString("flowRateFormattedTextField.toolTipText")); // NOI18N
        flowRateFormattedTextField.setName("flowRateFormattedTextField"); // NOI18N
        // Fires only when the field's value changes, which is all newFlowRate handles.
        flowRateFormattedTextField.addPropertyChangeListener("value", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                newFlowRate(evt);
            }
        });

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
            .addContainerGap()
            .add(mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 678, Short.MAX_VALUE)
            .add(mainPanelLayout.createSequentialGroup()
            .add(mainPanelLayout.createParallelGroup(GroupLayout.LEADING, false)
            .add(flowLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(startTracerButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(resetButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(tracerFlowLabel, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)
            .add(flowRateFormattedTextField))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(diagramLabel)
            .add(18, 18, 18)
            .add(mainPanelLayout.createParallelGroup(GroupLayout.LEADING, false)
            .add(recordButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(volumePercentValueLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(timeLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(timeValueLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(volumePercentLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
            .addContainerGap())
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
            .add(mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(diagramLabel)
            .add(mainPanelLayout.createSequentialGroup()
            .add(mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
            .addContainerGap()
            .add(timeLabel)
            .add(18, 18, 18)
            .add(timeValueLabel))
            .add(mainPanelLayout.createSequentialGroup()
            .add(35, 35, 35)
            .add(flowLabel)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(flowRateFormattedTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
            .add(6, 6, 6)
            .add(mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
            .add(13, 13, 13)
            .add(volumePercentLabel)
            .add(18, 18, 18)
            .add(volumePercentValueLabel))
            .add(mainPanelLayout.createSequentialGroup()
            .add(39, 39, 39)
            .add(startTracerButton)))
            .add(6, 6, 6)
            .add(tracerFlowLabel)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(mainPanelLayout.createParallelGroup(GroupLayout.BASELINE)
            .add(recordButton)
            .add(resetButton))))
            .add(18, 18, 18)
            .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 134, Short.MAX_VALUE)
            .addContainerGap())
        );

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        saveMenuItem.setAction(actionMap.get("saveData")); // NOI18N
        // Ctrl+Shift+S triggers saveData.
        saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK));
        saveMenuItem.setName("saveMenuItem"); // NOI18N
        fileMenu.add(saveMenuItem);

        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        userGuideMenuItem.setAction(actionMap.get("showUserGuide")); // NOI18N
        userGuideMenuItem.setText(resourceMap.getString("userGuideMenuItem.text")); // NOI18N
        userGuideMenuItem.setName("userGuideMenuItem"); // NOI18N
        helpMenu.add(userGuideMenuItem);

        menuBar.add(helpMenu);

        // Installs the panel and menu bar into the framework's frame, which the application shows
        // at startup.
        setComponent(mainPanel);
        setMenuBar(menuBar);
    }

    /**
     * Clamps edited flow rates into the range 1 to 50. Entering 60 sets vFlow to 50 and writes
     * 50.0 back, which fires the listener again. On that second call the value equals vFlow, so
     * nothing more happens and the recursion stops.
     */
    private void newFlowRate(PropertyChangeEvent evt) {
        double newFlowRate = ((Number)flowRateFormattedTextField.getValue()).doubleValue();
        // This equality check is what ends the write-back loop, and it also ignores the
        // constructor's and reset's initial value.
        if (newFlowRate != vFlow) {
            if (newFlowRate < 1.0) {
                vFlow = 1.0;
            } else if (newFlowRate > 50.) {
                vFlow = 50.;
            } else {
                vFlow = newFlowRate;
            }
            // Writes the clamped value back so the field shows the rate that is actually used.
            flowRateFormattedTextField.setValue(new Double(vFlow));
        }
    }

    /**
     * Returning a Task lets the framework run it off the event thread; the COMPONENT blocking
     * scope blocks the triggering component while the task runs.
     */
    @org.jdesktop.application.Action(block = Task.BlockingScope.COMPONENT)
    public Task startTracerFlow()
    {
        // Also stores the task so reset can reach it later.
        return this.flowTask = new StartTracerFlowTask(this.getApplication());
    }

    /**
     * One sample of the simulation.
     */
    public class MyDataPoint {
        /**
         * Elapsed time in minutes since the task's loop started.
         */
        double et;
        /**
         * The simulated outlet percent, noise included.
         */
        double pct;
    }

    /**
     * Publishes MyDataPoint samples from its background loop. process receives them on the display
     * thread, and only cancellation ends the loop.
     */
    private class StartTracerFlowTask extends org.jdesktop.application.Task<Object, MyDataPoint> {
        /**
         * Read once in the constructor, so later edits to the field cannot change a running task.
         */
        double flowRate;
        /**
         * The newest sample. A new instance is published every second and never changed after,
         * so the display thread reads time and percent from the same sample.
         */
        MyDataPoint point;

        /**
         * Runs when the action fires, before the background work starts, so it can safely touch
         * the Swing components. It locks the flow field, enables recording, swaps the diagram and
         * writes the data header.
         */
        StartTracerFlowTask(org.jdesktop.application.Application app) {
            super(app);
            flowRateFormattedTextField.setEnabled(false);
            recordButton.setEnabled(true);
            flowRate = ((Number)flowRateFormattedTextField.getValue()).doubleValue();
            diagramLabel.setIcon(afterStepIcon);
            // The tracer stream is 1% of the flow, for example 5.0 gives "0.05 L/min".
            tracerFlowLabel.setText(notScientific2.format(0.01*flowRate) + " L/min");
            String txt = "CSTR Step Response Data";
            txt += "\nNo tracer in flow prior to step.";
            // The total is the flow plus the tracer's 1%, for example 5.0 gives "5.05 L/min".
            txt += "\nTotal feed flow after step: "+notScientific2.format(1.01*flowRate)+ " L/min";
            txt += " containing "+ notScientific4.format(0.9900990099009901)+ " volume percent tracer";
            txt += "\nElapsed time (min)\tOutlet Tracer Volume Percent";
            // The first data row is time zero with zero tracer, matching the tab-separated columns
            // that recordOutput appends later.
            txt += "\n"+notScientific2.format(0.0)+"\t"+notScientific4.format(0.0);
            outputTextArea.setText(txt);
        }

        @Override protected Object doInBackground() {
            // The time constant shrinks as flow grows, for example a flow of 5 gives tau of about
            // 1.980 minutes.
            double tau = 9.900990099009901/flowRate;
            long t0 = System.currentTimeMillis();
            double w0 = 0.9900990099009901;
            while(true) {
                point = new MyDataPoint();
                // Converts milliseconds since t0 into minutes, so 90000 ms becomes 1.5.
                double t = (System.currentTimeMillis() - t0) / 1000. / 60.;
                point.et = t;
                // A first-order rise toward w0, for example with a flow of 5 and t equal to tau
                // this gives 0.9901 times (1 minus e to the minus 1), about 0.626.
                point.pct = w0 * (1 - Math.exp(-t/tau));
                // inject a little noise at +/- 2.5%
                point.pct += (Math.random()*2. - 1.)*0.025*w0;
                // A new instance is created on each pass, so a sample that has already been
                // published is never changed afterward.
                publish(point);
                // cancel(true) from reset interrupts this sleep, and returning is the loop's only
                // way out.
                try {Thread.sleep(1000);}
                catch (InterruptedException ex) {return null;}
            }
        }
        /**
         * Samples may arrive in batches; only the newest one is shown.
         */
        @Override protected void process(List<MyDataPoint> pointList) {
            MyDataPoint thePoint = pointList.get(pointList.size() - 1);
            timeValueLabel.setText(notScientific2.format(thePoint.et));
            volumePercentValueLabel.setText(notScientific4.format(thePoint.pct));
        }
        @Override protected void succeeded(java.lang.Object result) {
        }
    }

    /**
     * Asks for confirmation first, because it clears the recorded data. Only on OK does it cancel
     * the task and restore the constructor's state: flow 5, the original icon and label, and
     * recording disabled.
     */
    @org.jdesktop.application.Action public void reset() {
		JFrame mainFrame = BelvoRiaApp.getApplication().getMainFrame();
        int n = JOptionPane.showConfirmDialog(
            mainFrame,
            "This will erase the data window, continue?",
            "Reset Warning",
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
        if (n==JOptionPane.OK_OPTION) {
            // no task exists until the tracer flow has been started
            if (flowTask != null) {
                // Passing true interrupts the sleeping background loop, so it returns at once
                // instead of running on.
                flowTask.cancel(true);
            }
            timeValueLabel.setText("0.00");
            volumePercentValueLabel.setText("0.00");
            outputTextArea.setText("");
            flowRateFormattedTextField.setEnabled(true);
            // vFlow is set before the field, as in the constructor, so the listener sees no
            // change.
            vFlow = 5.;
            flowRateFormattedTextField.setValue(new Double(vFlow));
            diagramLabel.setIcon(beforeStepIcon);
            tracerFlowLabel.setText("at 1% of Process Flow");
            recordButton.setEnabled(false);
        } else if (n == JOptionPane.NO_OPTION) {return;}
    }

    /**
     * Appends the values currently shown, as formatted label text, as one tab-separated row under
     * the header that the task wrote.
     */
    @org.jdesktop.application.Action public void recordOutput() {
        String dataPoint = "\n"+timeValueLabel.getText()+
            "\t"+volumePercentValueLabel.getText();
        outputTextArea.append(dataPoint);
    }

    @Action
    public void showUserGuide() {
        // Created once and then reused; closeUserGuide only hides it, so its state survives
        // between showings.
        if (userGuide == null) {
            JFrame mainFrame = BelvoRiaApp.getApplication().getMainFrame();
            userGuide = new BelvoRiaUserGuide(mainFrame);
            userGuide.setLocationRelativeTo(mainFrame);
        }
        BelvoRiaApp.getApplication().show(userGuide);
    }

    @Action
    public void saveData() throws IOException {
		JFrame mainFrame = BelvoRiaApp.getApplication().getMainFrame();
        JFileChooser fc = new JFileChooser();
        // Cancelling or closing the chooser writes nothing.
        int returnVal = fc.showSaveDialog(mainFrame);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File dataFile = fc.getSelectedFile();
            // Closed even when the write fails.
            try (FileWriter outputStream = new FileWriter(dataFile)) {
                // Writes the text area's full contents, header and recorded rows included,
                // replacing any existing file.
                outputTextArea.write(outputStream);
            }
        } else {return;} // user did not hit OK, so get out.
    }

    private JLabel diagramLabel;
    private JLabel flowLabel;
    private JFormattedTextField flowRateFormattedTextField;
    private JScrollPane jScrollPane1;
    private JPanel mainPanel;
    private JMenuBar menuBar;
    private JTextArea outputTextArea;
    private JButton recordButton;
    private JButton resetButton;
    private JMenuItem saveMenuItem;
    private JButton startTracerButton;
    private JLabel timeLabel;
    private JLabel timeValueLabel;
    private JLabel tracerFlowLabel;

    private JMenuItem userGuideMenuItem;
    private JLabel volumePercentLabel;
    private JLabel volumePercentValueLabel;

    private JDialog aboutBox;
    private JDialog userGuide;
    /**
     * The accepted flow rate, kept in the range 1 to 50 after each edit, and 5 after construction
     * and reset.
     */
    private double vFlow;
    /**
     * The diagram icon shown before a start and after reset; the other icon is shown while a task
     * is active.
     */
    private Icon beforeStepIcon;
    private Icon afterStepIcon;
}
