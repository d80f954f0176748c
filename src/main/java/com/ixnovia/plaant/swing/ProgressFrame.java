/*
 * Holds a single borderless dialog that shows a centred, localised loading message over a given
 * frame. prepare builds the dialog and replaces any earlier one. get hands it out and throws
 * IllegalStateException until prepare has been called at least once.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.Environment;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ProgressFrame extends JDialog
{
    /**
     * Private, so instances come only through prepare. The text is looked up under the key
     * "Loading" in the client bundle for the default locale, and the 200 by 50 dialog is centred
     * on the parent.
     */
    private ProgressFrame( Frame parent ) throws HeadlessException
    {
        super( parent );
        setUndecorated( true );
        getContentPane().setLayout( new java.awt.BorderLayout() );

        JPanel panel = new JPanel();
        panel.setLayout( new BorderLayout() );
        panel.setBorder( BorderFactory.createRaisedBevelBorder() );
        String label = ResourceBundleHelper.getString(ResourceBundle.getBundle(Environment.get().getClientBundleName(), 
                                                               Locale.getDefault()), "Loading");
        panel.add( new JLabel( label, SwingConstants.CENTER ), BorderLayout.CENTER );
        getContentPane().add( panel, java.awt.BorderLayout.CENTER );
        
        setSize( 200, 50 );
        setLocationRelativeTo( parent );
    }


    private static ProgressFrame inst = null;


    public static void prepare( Frame parent )
    {
        inst = new ProgressFrame( parent );
    }

    public static ProgressFrame get()
    {
        if ( inst == null )
            throw new IllegalStateException( "ProgressFrame not prepared." );
        
        return inst;
    }
}
