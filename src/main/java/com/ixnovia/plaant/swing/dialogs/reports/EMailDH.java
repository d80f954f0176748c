/*
 * Builds a four-row Swing form for sender, recipient, subject and intro text, prefilled from the
 * params map. putParams copies the field texts into a caller's map and keeps that map as params.
 * validate then checks the recipient in params, not in the fields, so putParams must run before
 * validate. setParams must supply a map before the first prepareControls call, because that method
 * reads params without a null check, and prepareControls must run before putParams or
 * enableControls, which use the fields it creates.
 */
package com.ixnovia.plaant.swing.dialogs.reports;

import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.www.model.view.EMailDHWeb;
import com.ixnovia.reports.persistence.DestEnum;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.GridBagConstraints;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class EMailDH implements DestHandler {
    /**
     * Built once by prepareControls and handed back on every later call.
     */
    JPanel controlGrid;
    JTextField from, to, subject, intro;
    /**
     * Created lazily by prepareHtmlControls and given this handler, so the HTML view can reach the
     * same params and bundle.
     */
    EMailDHWeb eMailDHWeb;
    ResourceBundle bundle;
    /**
     * Map last passed to setParams or putParams; prepareControls reads it for prefill and validate
     * reads it for checking.
     */
    Map params;
    /**
     * Keys written by putParams and also used as bundle keys for the row labels, in row order.
     */
    public static final String[] PARAM_NAMES = new String[] {"MailFrom", "MailTo", "MailSubject", "MailIntro"};

    public EMailDH() {
    }

    public JPanel prepareControls() {
        // Returning the cached panel means the prefill below happens only once, so a later
        // setParams does not change what the fields show.
        if (controlGrid != null) return controlGrid;
        controlGrid = new JPanel();
        controlGrid.setLayout(new java.awt.GridBagLayout());

        // One constraints object is reused for every cell; GridBagLayout copies the constraints on
        // add, so each cell resets all fields before adding.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.weightx = 0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridx = 0;
        constraints.gridy = 0;
        // Labels sit in column 0 with weightx 0 and text fields in column 1 with weightx 1, so
        // only the field column widens when the panel grows.
        controlGrid.add(new javax.swing.JLabel(ResourceBundleHelper.getString(bundle, "MailFrom") + ":", javax.swing.JLabel.LEFT), constraints);
        from = new JTextField();
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.weightx = 1;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 1;
        constraints.gridy = 0;
        controlGrid.add(from, constraints);
        // A field is prefilled only when its key has a value, and toString lets non-String values
        // show as text.
        if (params.get("MailFrom") != null)
            from.setText(params.get("MailFrom").toString());

        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.weightx = 0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridx = 0;
        constraints.gridy = 1;
        controlGrid.add(new javax.swing.JLabel(ResourceBundleHelper.getString(bundle, "MailTo") + ":", javax.swing.JLabel.LEFT), constraints);
        to = new JTextField();
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.weightx = 1;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 1;
        constraints.gridy = 1;
        controlGrid.add(to, constraints);
        if (params.get("MailTo") != null)
            to.setText(params.get("MailTo").toString());

        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.weightx = 0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridx = 0;
        constraints.gridy = 2;
        controlGrid.add(new javax.swing.JLabel(ResourceBundleHelper.getString(bundle, "MailSubject") + ":", javax.swing.JLabel.LEFT), constraints);
        subject = new JTextField();
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.weightx = 1;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 1;
        constraints.gridy = 2;
        controlGrid.add(subject, constraints);
        if (params.get("MailSubject") != null)
            subject.setText(params.get("MailSubject").toString());

        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.weightx = 0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridx = 0;
        constraints.gridy = 3;
        controlGrid.add(new javax.swing.JLabel(ResourceBundleHelper.getString(bundle, "MailIntro") + ":", javax.swing.JLabel.LEFT), constraints);
        intro = new JTextField();
        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.weightx = 1;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridx = 1;
        constraints.gridy = 3;
        controlGrid.add(intro, constraints);
        if (params.get("MailIntro") != null)
            intro.setText(params.get("MailIntro").toString());

        return controlGrid;
    }

    /**
     * All four keys are written, empty strings included, and the map then becomes params so
     * validate checks exactly these values.
     */
    public void putParams(Map map) {
        map.put("MailFrom", from.getText());
        map.put("MailTo", to.getText());
        map.put("MailSubject", subject.getText());
        map.put("MailIntro", intro.getText());
        params = map;
    }

    public String toString() {
        return ResourceBundleHelper.getString(bundle, "Email");
    }

    public DestEnum getDestType() {
        return DestEnum.EMAIL;
    }

    /**
     * The HTML view gets the bundle only when it is first created, so a later setBundle does not
     * reach it.
     */
    public String prepareHtmlControls() {
        if (eMailDHWeb == null) {
            eMailDHWeb = new EMailDHWeb(this);
            eMailDHWeb.setBundle(bundle);
        }
        return eMailDHWeb.prepareHtmlControls();
    }

    public void setBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    public String[] getParamNames() {
        return PARAM_NAMES;
    }

    public Map getParams() {
        return params;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    /**
     * Problems are collected into one exception headed by Msg0024 and thrown at the end. A missing
     * or empty MailTo adds Msg0045; otherwise a failed pattern check adds Msg0004. The value is
     * cast to String.
     */
    public void validate() throws ValidationException {
        boolean errors = false;
        ValidationException vex = new ValidationException(ResourceBundleHelper.getString(bundle, "Msg0024"));
        String mailTo = (String) params.get("MailTo");
        if (mailTo == null ||  mailTo.length() == 0) {
            errors = true;
            vex.addField("MailTo", ResourceBundleHelper.getString(bundle, "MailTo"), ResourceBundleHelper.getString(bundle, "Msg0045"), false);
        }
        else {
            //regular expression for the email address
            Pattern pat = Pattern.compile(".+@.+\\.[a-z]+");
            Matcher matcher = pat.matcher(mailTo);
            errors = !matcher.find();
            if (errors) {
                vex.addField("MailTo", ResourceBundleHelper.getString(bundle, "MailTo"), ResourceBundleHelper.getString(bundle, "Msg0004"), false);
            }
        }
        // Thrown only when a check above set errors; a valid address returns normally.
        if (errors)
            throw vex;
    }

    /**
     * Needs prepareControls to have created the fields first.
     */
    public void enableControls(boolean e) {
        from.setEnabled(e);
        to.setEnabled(e);
        subject.setEnabled(e);
        intro.setEnabled(e);
    }
}
