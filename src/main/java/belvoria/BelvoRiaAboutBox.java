/*
 * Builds the dialog that shows the application's title, version, vendor, description and image,
 * with every text, font and icon read from the framework's resource map for this class. The
 * constructor builds and lays out the components first, then makes the Close button the default.
 * That button runs the @Action method closeAboutBox. The layout puts the image on the left and
 * stacks the labels on its right, with the button in the bottom-right corner.
 */
package belvoria;

import java.awt.Frame;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Help > About dialog. The view creates it once and reuses it, so closing it only hides it. Its
 * texts expand the Application.* keys of BelvoRiaApp.properties.
 */
public class BelvoRiaAboutBox extends JDialog {

    /**
     * All components are created in initComponents, so they stay null until the constructor has
     * called it.
     */
    private JButton closeButton;
    private JLabel appTitleLabel;
    private JLabel versionLabel;
    private JLabel vendorLabel;
    private JLabel appDescLabel;
    private JLabel imageLabel;

    public BelvoRiaAboutBox(Frame parent) {
        super(parent);
        initComponents();
        // This must follow initComponents, because closeButton is null until then. As the default
        // button, it lets Enter anywhere in the dialog fire the closeAboutBox action.
        getRootPane().setDefaultButton(closeButton);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
            closeButton = new JButton();
            appTitleLabel = new JLabel();
            versionLabel = new JLabel();
            vendorLabel = new JLabel();
            appDescLabel = new JLabel();
            imageLabel = new JLabel();

            // The names given here and to each component let code find components by name, as the
            // test's find helper does.
            setName("aboutBox"); // NOI18N

            // The action map holds this class's @Action methods, bound to this instance. The key
            // must match the method name exactly, or get returns null and the button gets no
            // action.
            ActionMap actionMap = Application.getInstance(BelvoRiaApp.class).getContext().getActionMap(BelvoRiaAboutBox.class, this);
            closeButton.setAction(actionMap.get("closeAboutBox")); // NOI18N
            ResourceMap resourceMap = Application.getInstance(BelvoRiaApp.class).getContext().getResourceMap(BelvoRiaAboutBox.class);
            setTitle(resourceMap.getString("title")); // NOI18N
            // This comes after setAction because setAction copies the action's own name into the
            // button text; setting the text here overrides that.
            closeButton.setText(resourceMap.getString("closeButton.text")); // NOI18N
            closeButton.setName("closeButton"); // NOI18N

            appTitleLabel.setFont(resourceMap.getFont("appTitleLabel.font")); // NOI18N
            appTitleLabel.setText(resourceMap.getString("appTitleLabel.text")); // NOI18N
            appTitleLabel.setName("appTitleLabel"); // NOI18N

            versionLabel.setText(resourceMap.getString("versionLabel.text")); // NOI18N
            versionLabel.setName("versionLabel"); // NOI18N

            vendorLabel.setText(resourceMap.getString("vendorLabel.text")); // NOI18N
            vendorLabel.setName("vendorLabel"); // NOI18N

            appDescLabel.setText(resourceMap.getString("appDescLabel.text")); // NOI18N
            appDescLabel.setName("appDescLabel"); // NOI18N

            imageLabel.setIcon(resourceMap.getIcon("imageLabel.icon")); // NOI18N
            imageLabel.setName("imageLabel"); // NOI18N

            // Horizontally, the image comes first, then an 18-pixel gap, then a column of labels.
            // The close button is aligned to the column's trailing edge. appDescLabel prefers 266
            // pixels and may grow without limit, so it takes up any extra width.
            GroupLayout layout = new GroupLayout(getContentPane());
            getContentPane().setLayout(layout);
            layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(imageLabel)
                .add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                .add(GroupLayout.LEADING, layout.createParallelGroup(GroupLayout.LEADING)
                .add(appTitleLabel)
                .add(versionLabel)
                .add(vendorLabel)
                .add(appDescLabel, GroupLayout.DEFAULT_SIZE, 266, Short.MAX_VALUE))
                .add(closeButton))
                .addContainerGap())
            );
            // Vertically, the image spans the full height. The labels stack with related gaps, and
            // the gap before the button is at least 19 pixels but can grow, which keeps the button
            // at the bottom.
            layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(imageLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(appTitleLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(appDescLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(versionLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(vendorLabel)
                .addPreferredGap(LayoutStyle.RELATED, 19, Short.MAX_VALUE)
                .add(closeButton)
                .addContainerGap())
            );
            // Sizes the dialog to the layout's preferred sizes, so it must come after both groups
            // are set.
            pack();
    }

    /**
     * The annotation is what puts this method into the action map that was read when the button
     * was set up.
     */
    @Action
    public void closeAboutBox() {
        // Hides instead of disposing, because the view keeps this instance and shows it again.
        setVisible(false);
    }
}
