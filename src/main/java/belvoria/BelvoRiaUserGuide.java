/*
 * Builds a dialog that shows help text from the application's resources, read-only inside a
 * scrolling editor pane, above a row holding an icon label and a close button. The close button is
 * bound through the framework's action map to closeUserGuide, which only hides the dialog.
 * BelvoRiaView keeps one instance in its userGuide field and can show it again without rebuilding
 * it. All texts, the icon and the title font come from the resource map, so the guide's content
 * changes with the resources and not with this code.
 */
package belvoria;

import java.awt.Frame;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * The main frame is passed as owner, and nothing here sets modality, so the main window stays
 * usable while the guide is open.
 */
public class BelvoRiaUserGuide extends JDialog {

    private JButton closeButton;
    private JEditorPane jEditorPane1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JScrollPane jScrollPane1;

	public BelvoRiaUserGuide(Frame parent) {
		super(parent);
		initComponents();
        // Makes Enter trigger the close action while the dialog has focus; the guide's editor,
        // which takes the focus first, passes Enter on instead of keeping it.
        getRootPane().setDefaultButton(closeButton);
        jEditorPane1.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "none");
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
            closeButton = new JButton();
            jLabel1 = new JLabel();
            jLabel2 = new JLabel();
            jScrollPane1 = new JScrollPane();
            jEditorPane1 = new JEditorPane();

            setName("Form");

            // The action map binds methods marked @Action on this instance, looked up by method
            // name, so the key "closeUserGuide" must match that method exactly or the button gets
            // no action.
            ActionMap actionMap = Application.getInstance(BelvoRiaApp.class).getContext().getActionMap(BelvoRiaUserGuide.class, this);
            closeButton.setAction(actionMap.get("closeUserGuide")); // NOI18N
            ResourceMap resourceMap = Application.getInstance(BelvoRiaApp.class).getContext().getResourceMap(BelvoRiaUserGuide.class);
            // Setting the text after the action replaces whatever name the action itself supplied.
            closeButton.setText(resourceMap.getString("closeButton.text")); // NOI18N
            closeButton.setName("closeButton"); // NOI18N

            jLabel1.setIcon(resourceMap.getIcon("jLabel1.icon")); // NOI18N
            jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
            jLabel1.setName("jLabel1"); // NOI18N

            jLabel2.setFont(resourceMap.getFont("jLabel2.font")); // NOI18N
            jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
            jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
            jLabel2.setName("jLabel2"); // NOI18N

            jScrollPane1.setName("jScrollPane1"); // NOI18N

            // The content type decides how the text set two lines later is parsed, so it has to be
            // applied before setText.
            jEditorPane1.setContentType(resourceMap.getString("jEditorPane1.contentType")); // NOI18N
            jEditorPane1.setEditable(false);
            jEditorPane1.setText(resourceMap.getString("jEditorPane1.text")); // NOI18N
            jEditorPane1.setName("jEditorPane1"); // NOI18N
            jScrollPane1.setViewportView(jEditorPane1);

            GroupLayout layout = new GroupLayout(getContentPane());
            getContentPane().setLayout(layout);
            // The widths are preferred hints: the scroll pane and title start at 523 and may grow
            // without limit, and the 420 gap pushes the close button to the right edge.
            layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 523, Short.MAX_VALUE)
                .add(jLabel2, GroupLayout.DEFAULT_SIZE, 523, Short.MAX_VALUE)
                .add(layout.createSequentialGroup()
                .add(jLabel1)
                .addPreferredGap(LayoutStyle.RELATED, 420, Short.MAX_VALUE)
                .add(closeButton, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
            );
            layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel2)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 302, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                .add(closeButton)
                .add(jLabel1))
                .addContainerGap())
            );
            // Sizes the dialog to the layout's preferred sizes before the caller positions it
            // relative to the main frame.
            pack();
	}
        @Action
        public void closeUserGuide() {
            // Hides rather than disposes, so the same dialog and its loaded text stay ready for
            // the next showUserGuide call.
            this.setVisible(false);
        }
}
