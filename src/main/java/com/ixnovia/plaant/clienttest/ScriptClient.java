/*
 * Shows a small Swing window whose text area holds a BeanShell script; pressing Run binds one
 * SpeedTestExecutor as the script variable client and evaluates the text. main first copies
 * settings from testClient.properties into the system properties, then opens the window.
 */
package com.ixnovia.plaant.clienttest;

import bsh.EvalError;
import bsh.Interpreter;

import com.ixnovia.util.Log;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;

public class ScriptClient extends JFrame {

    private SpeedTestExecutor executor;
    private JButton buttonRun;
    private Interpreter interpreter;
    private JTextArea editor;

    public ScriptClient() throws HeadlessException {
        super("PlaantScriptableClient");
        setSize(450, 250);
        setLocationRelativeTo(null);
        Container panel = getContentPane();
        panel.setLayout(new BorderLayout());

        editor = new JTextArea();
        buttonRun = new JButton("Run");
        buttonRun.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                doRun();
            }
        });

        panel.add(editor,BorderLayout.CENTER);
        panel.add(buttonRun,BorderLayout.SOUTH);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing the window ends the whole JVM with status 1.
                System.exit(1);
            }
        });

        // One executor and one interpreter live for the window's lifetime, so state and script
        // variables carry over between runs.
        executor = new SpeedTestExecutor();

        interpreter = new Interpreter();
        fillEditor();
    }

    private void fillEditor(){
        // Default script calling init, login, getIterator, readRows, addRows, deleteRows and
        // writeResults on client, using its sample arguments.
        editor.setText(
                "client.init(\"init\");\n" +
                        "client.login(20);\n" +
                        "it = client.getIterator(\"default\");\n" +
                        "client.readRows(it);\n" +
                        "client.addRows(20,\"pokus\",\"koment\");\n" +
                        "it = client.getIterator(\"pokus\");\n" +
                        "client.deleteRows(it);\n" +
                        "client.writeResults(\"pokus\",\"vysledky\");"
        );
    }

    private void doRun(){
        try {
            interpreter.set("client",executor);
            // EvalError from the script is logged and the window stays usable.
            interpreter.eval(editor.getText());
        } catch (EvalError e1) {
            Log.err(e1);
        }
    }

    public static void main(String[] args) {
        Properties prop = new Properties();
		File fil = new File("testClient.properties");
		FileInputStream fis = null;
		try { 
			fis = new FileInputStream(fil); 
		} catch (Exception ex) { ex.printStackTrace(); }
		try { 
			// If the file cannot be opened, fis stays null and load fails; both failures are only
			// printed, so startup continues with no extra properties.
			prop.load(fis); 
		} catch (Exception ex) {  ex.printStackTrace(); }
		finally { if (fis != null) try { fis.close(); } catch (Exception ex) { ex.printStackTrace(); } }
		// File values overwrite any system property with the same key.
		System.getProperties().putAll(prop);
        
        new ScriptClient().show();
    }

}
