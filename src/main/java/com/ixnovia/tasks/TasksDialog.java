/*
 * Modal dialog that lists the current user's tasks as the task controller returns them, and lets
 * the user refresh the list, remove the selected task or close the dialog. The list model is
 * refilled from the controller when the dialog is built, after Refresh and after each removal, so
 * it shows the controller's latest answer. Building the dialog does not show it; the caller makes
 * it visible.
 */
package com.ixnovia.tasks;

import com.ixnovia.security.UserCredentials;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Modal dialog listing the user's tasks; a selected task can be removed.
 */
public class TasksDialog extends JDialog {
    private final TaskController controller;
    private final UserCredentials uc;
    /**
     * Backs the list; reload empties it and refills it in the order the controller returns the
     * tasks.
     */
    private final DefaultListModel model = new DefaultListModel();
    private final JList list = new JList(model);

    private TasksDialog(Frame owner, TaskController controller, UserCredentials uc) {
        super(owner, "Tasks", true);
        this.controller = controller;
        this.uc = uc;
        init();
    }

    private TasksDialog(Dialog owner, TaskController controller, UserCredentials uc) {
        super(owner, "Tasks", true);
        this.controller = controller;
        this.uc = uc;
        init();
    }

    /**
     * parent may be a Frame, a Dialog or null.
     */
    public static TasksDialog createDialog(Object parent, TaskControllerStub controller, UserCredentials uc) {
        // Only a Dialog owner uses the Dialog constructor; anything else, null included, is cast
        // to Frame, so a null parent gives a dialog with no owner.
        if (parent instanceof Dialog) {
            return new TasksDialog((Dialog) parent, controller, uc);
        }
        return new TasksDialog((Frame) parent, controller, uc);
    }

    private void init() {
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);

        JButton refresh = new JButton("Refresh");
        refresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                reload();
            }
        });
        JButton remove = new JButton("Remove");
        remove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Null when nothing is selected, and then the button does nothing.
                Task task = (Task) list.getSelectedValue();
                if (task != null) {
                    controller.removeTask(task.getId());
                    reload();
                }
            }
        });
        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(refresh);
        buttons.add(remove);
        buttons.add(close);
        getContentPane().add(buttons, BorderLayout.SOUTH);

        // Fills the list before sizing and centring on the owner, so the dialog opens with current
        // data.
        reload();
        setSize(500, 300);
        setLocationRelativeTo(getOwner());
    }

    private void reload() {
        model.clear();
        Task[] tasks = controller.getTasks(uc.getName());
        for (int i = 0; i < tasks.length; i++) {
            model.addElement(tasks[i]);
        }
    }
}
