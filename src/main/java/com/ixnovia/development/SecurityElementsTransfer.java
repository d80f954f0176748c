/*
 * Copies security definitions from the .def files of an existing deployment into the matching .def
 * files of a new one. main reads the desks list from the source directory, and for each desk
 * element resolves and parses both its source and its target .def file. Four passes then mirror
 * security onto the target document: first the desk root, then fields, forms and functions matched
 * by name or id. Every pass rebuilds security elements inside the target document through
 * copySecurityElement, which keeps only roles and objects with their roles. A target file is
 * rewritten only when at least one pass reports a change, and any exception stops the whole run
 * with status -1.
 */
package com.ixnovia.development;

import com.ixnovia.plaant.dbdef.DbRole;
import com.ixnovia.util.Log;
import com.ixnovia.util.xml.Xml;
import com.ixnovia.util.xml.XmlWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Utility for saving security elements before version upgrade.
 * It moves security elements from old xml .def files to new xml .def files.
 *
 * Usage:
 * java -Ddir.source=<sourceDir> -Ddir.target=<targetDir> -Ddesks.list.name=<desksListName> com.ixnovia.development.SecurityElementsTransfer
 * sourceDir - the directory where existing desksList file resides - e.g. <OrionDir>/applications/<appName>/ejb.jar
 * targetDir - the directory where 'to deploy' desksList file resides - e.g. <anyDir>/deployment/server/<appName>/ejb.jar
 * desksListName - Name of the desksList xml file from sourceDir
 *
 */
public class SecurityElementsTransfer {
    public static void main(String[] args) {
        String dirSource;
        String dirTarget;
        String desksListName;

        // All three system properties are required; if any is missing, the help text is shown and
        // the JVM exits with -1.
        dirSource = System.getProperty("dir.source");
        dirTarget = System.getProperty("dir.target");
        desksListName = System.getProperty("desks.list.name");
        if (dirSource == null || dirTarget == null || desksListName == null) {
            Log.err("Invalid input parameters");
            printHelp();
            System.exit(-1);
        }
        
        try {
            File flSourceDesksList = new File(dirSource + System.getProperty("file.separator") + desksListName);
            FileInputStream insSourceDesksList = new FileInputStream(flSourceDesksList);
            Document docSourceDesksList = Xml.createDocument(insSourceDesksList);
            insSourceDesksList.close();
            Element rootSourceDesksList = docSourceDesksList.getDocumentElement();
            Element desksSourceDesksList = Xml.getFirstElement(rootSourceDesksList, "desks");
            // getElementsByTagName matches desk elements at any depth below the desks element, in
            // document order.
            NodeList nlistDesksSourceDesksList = desksSourceDesksList.getElementsByTagName("desk");
            for (int i = 0; i < nlistDesksSourceDesksList.getLength(); i++) {
                Element deskSource = (Element)nlistDesksSourceDesksList.item(i);
                String deskNameSource = deskSource.getAttribute("deskName");
                // The desk name is read as a dotted path: a desk named a.b.c resolves to
                // <dirSource>/a/b/c.def, and to the same relative path under dirTarget for the
                // target file.
                String deskSourceLocation = dirSource + System.getProperty("file.separator") + deskNameSource.replace('.', '/') + ".def";
                File flSourceDesk = new File(deskSourceLocation);
                FileInputStream insSourceDesk = new FileInputStream(flSourceDesk);
                Document docSourceDesk = Xml.createDocument(insSourceDesk);
                insSourceDesk.close();
                Element rootSourceDesk = docSourceDesk.getDocumentElement();
                Xml.getNodeText(Xml.getFirstElement(rootSourceDesk, "deskHumanName"));

                String deskTargetLocation = dirTarget + System.getProperty("file.separator") + deskNameSource.replace('.', '/') + ".def";
                File flTargetDesk = new File(deskTargetLocation);
                // The target file must already exist. If it does not, the exception aborts the
                // run, and desks processed before it stay rewritten.
                FileInputStream insTargetDesk = new FileInputStream(flTargetDesk);
                Document docTargetDesk = Xml.createDocument(insTargetDesk);
                insTargetDesk.close();
                
                // Each result goes into its own variable so that all four passes run; a combined
                // || would stop after the first pass that reports a change.
                boolean changed1 = processDeskSecurity(docTargetDesk, docSourceDesk);
                boolean changed2 = processFieldsSecurity(docTargetDesk, docSourceDesk);
                boolean changed3 = processFormsSecurity(docTargetDesk, docSourceDesk);
                boolean changed4 = processFunctionsSecurity(docTargetDesk, docSourceDesk);
                // A pass reports a change whenever the source has a security element at a matched
                // level, even if the target's content is the same, so such a desk is rewritten
                // anyway.
                boolean changed = changed1 || changed2 || changed3 || changed4;

                if (changed) {
                    // The whole target document is serialized and written over the target file
                    // with FileWriter, which uses the platform default encoding.
                    String targetDesk = XmlWriter.toString(docTargetDesk, false);
                    insTargetDesk.close();

                    FileWriter flWrtTargetDesk = new FileWriter(flTargetDesk);
                    flWrtTargetDesk.write(targetDesk);
                    flWrtTargetDesk.close();
                    Log.deb("changed desk:" + deskNameSource);
                }
            }

        } catch (Exception ex) {
            Log.err(ex);
            System.exit(-1);
        }
    }


    /**
     * Collects only the direct role children of the element, not roles nested deeper, as DbRole
     * values. A role counts as readonly only when the attribute is exactly "true". A role already
     * in the list by DbRole's equals is skipped, so duplicates collapse to their first occurrence.
     */
    private static List getRolesFromElement(Element sec) {
        NodeList children = sec.getChildNodes();
        List rList = new ArrayList();
        for (int i = 0; i < children.getLength(); i++) {
            Node r = children.item(i);
            if (r.getNodeType() == Node.ELEMENT_NODE && ((Element)r).getTagName().equals("role")) {
                String roleName = Xml.getNodeText((Element)r);
                boolean isRO = ((Element) r).getAttribute("readonly").equals("true");
                DbRole role = new DbRole(roleName, isRO);
                if (!rList.contains(role)) {
                    rList.add(role);
                }
            }
        }
        return rList;
    }

    private static void printHelp() {
        Log.prn("SecurityElementsTransfer - helper utility for saving security elements before version upgrade.");
        Log.prn("It moves security elements from old xml .def files to new xml .def files.");
        Log.prn("Usage:");
        Log.prn("java -Ddir.source=<sourceDir> -Ddir.target=<targetDir> -Ddesks.list.name=<desksListName> com.ixnovia.development.SecurityElementsTransfer");
        Log.prn("sourceDir - the directory where existing desksList file resides - e.g. <OrionDir>/applications/<appName>/ejb.jar");
        Log.prn("targetDir - the directory where 'to deploy' desksList file resides - e.g. <anyDir>/deployment/server/<appName>/ejb.jar");
        Log.prn("desksListName - Name of the desksList xml file from sourceDir");
    }

    /**
     * Matches each source function to the first target function with equal functionName text, then
     * mirrors security onto it. A source security element replaces the target's or is appended to
     * it, and a missing one deletes the target's. Unmatched source functions and target-only
     * functions are left alone. Returns true if any target function was touched.
     */
    private static boolean processFunctionsSecurity(Document docTargetDesk, Document docSourceDesk) {
        Element rootTargetDesk = docTargetDesk.getDocumentElement();
        Element rootSourceDesk = docSourceDesk.getDocumentElement();
        
        boolean changed = false;
        Element sourceFunctions = Xml.getFirstElement(rootSourceDesk, "functions");
        Element targetFunctions = Xml.getFirstElement(rootTargetDesk, "functions");
        if (sourceFunctions == null || targetFunctions == null) {
            return false;
        }
        // getElementsByTagName searches all descendants, so function elements nested anywhere
        // under functions are included on both sides.
        NodeList sFunctions = sourceFunctions.getElementsByTagName("function");
        NodeList tFunctions = targetFunctions.getElementsByTagName("function");
        for (int i = 0; i < sFunctions.getLength(); i++) {
            Element sFunction = (Element)sFunctions.item(i);
            String sFunctionName = Xml.getNodeText(Xml.getFirstElement(sFunction, "functionName"));
            //find the same function in the targetDesk
            boolean found = false;
            Element tFunction = null;
            // Linear search per source function. When nothing matches, tFunction still holds the
            // last candidate, which is why the found flag, not tFunction, decides what happens
            // next.
            for (int j = 0; j < tFunctions.getLength(); j++) {
                tFunction = (Element)tFunctions.item(j);
                String tFunctionName = Xml.getNodeText(Xml.getFirstElement(tFunction, "functionName"));
                if (sFunctionName.equals(tFunctionName)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                Element securitySourceFunction = (Element) Xml.findNodeById(sFunction, "security");
                Element securityTargetFunction = (Element) Xml.findNodeById(tFunction, "security");

                // The replacement is built inside the target document because a DOM node created
                // by one Document cannot be inserted into another.
                if (securitySourceFunction != null) {
                    changed = true;
                    Element newSecurityTargetFunction = copySecurityElement(securitySourceFunction, docTargetDesk);
                    if (securityTargetFunction == null) { //insert the source security
                        tFunction.appendChild(newSecurityTargetFunction);
                    } else {
                        tFunction.replaceChild(newSecurityTargetFunction, securityTargetFunction);
                    }
                } else { //securitySource == null
                    if (securityTargetFunction != null) { //delete from target
                        changed = true;
                        tFunction.removeChild(securityTargetFunction);
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Applies the same mirroring as processFunctionsSecurity to screen-form elements under forms,
     * matched by their id attribute. getAttribute returns an empty string for a missing id, so two
     * forms that both lack an id count as the same form.
     */
    private static boolean processFormsSecurity(Document docTargetDesk, Document docSourceDesk) {
        Element rootTargetDesk = docTargetDesk.getDocumentElement();
        Element rootSourceDesk = docSourceDesk.getDocumentElement();

        boolean changed = false;
        Element sourceForms = Xml.getFirstElement(rootSourceDesk, "forms");
        Element targetForms = Xml.getFirstElement(rootTargetDesk, "forms");
        if (sourceForms == null || targetForms == null) {
            return false;
        }
        NodeList sForms = sourceForms.getElementsByTagName("screen-form");
        NodeList tForms = targetForms.getElementsByTagName("screen-form");
        for (int i = 0; i < sForms.getLength(); i++) {
            Element sForm = (Element)sForms.item(i);
            String sFormName = sForm.getAttribute("id");
            //find the same form in the targetDesk
            boolean found = false;
            Element tForm = null;
            for (int j = 0; j < tForms.getLength(); j++) {
                tForm = (Element)tForms.item(j);
                String tFormName = tForm.getAttribute("id");
                if (sFormName.equals(tFormName)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                Element securitySourceForm = (Element) Xml.findNodeById(sForm, "security");
                Element securityTargetForm = (Element) Xml.findNodeById(tForm, "security");

                if (securitySourceForm != null) {
                    changed = true;
                    Element newSecurityTargetForm = copySecurityElement(securitySourceForm, docTargetDesk);
                    if (securityTargetForm == null) { //insert the source security
                        tForm.appendChild(newSecurityTargetForm);
                    } else {
                        tForm.replaceChild(newSecurityTargetForm, securityTargetForm);
                    }
                } else { //securitySource == null
                    if (securityTargetForm != null) { //delete from target
                        changed = true;
                        tForm.removeChild(securityTargetForm);
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Applies the same mirroring to field elements under fields, matched by the text of their
     * fieldName child.
     */
    private static boolean processFieldsSecurity(Document docTargetDesk, Document docSourceDesk) {
        Element rootTargetDesk = docTargetDesk.getDocumentElement();
        Element rootSourceDesk = docSourceDesk.getDocumentElement();
        boolean changed = false;
        Element sourceFields = Xml.getFirstElement(rootSourceDesk, "fields");
        Element targetFields = Xml.getFirstElement(rootTargetDesk, "fields");
        if (sourceFields == null || targetFields == null) {
            return false;
        }
        NodeList sFields = sourceFields.getElementsByTagName("field");
        NodeList tFields = targetFields.getElementsByTagName("field");
        for (int i = 0; i < sFields.getLength(); i++) {
            Element sField = (Element)sFields.item(i);
            String sFieldName = Xml.getNodeText(Xml.getFirstElement(sField, "fieldName"));
            //find the same field in the targetDesk
            boolean found = false;
            Element tField = null;
            for (int j = 0; j < tFields.getLength(); j++) {
                tField = (Element)tFields.item(j);
                String tFieldName = Xml.getNodeText(Xml.getFirstElement(tField, "fieldName"));
                if (sFieldName.equals(tFieldName)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                Element securitySourceField = (Element) Xml.findNodeById(sField, "security");
                Element securityTargetField = (Element) Xml.findNodeById(tField, "security");

                if (securitySourceField != null) {
                    changed = true;
                    Element newSecurityTargetField = copySecurityElement(securitySourceField, docTargetDesk);
                    if (securityTargetField == null) { //insert the source security
                        tField.appendChild(newSecurityTargetField);
                    } else {
                        tField.replaceChild(newSecurityTargetField, securityTargetField);
                    }
                } else { //securitySource == null
                    if (securityTargetField != null) { //delete from target
                        changed = true;
                        tField.removeChild(securityTargetField);
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Mirrors security once at the desk root. The security node found under the source root is
     * rebuilt into the target, either replacing the target's own or appended as the root's last
     * child. A target security with no source counterpart is removed. main runs this before the
     * field, form and function passes.
     */
    private static boolean processDeskSecurity(Document docTargetDesk, Document docSourceDesk) {
        Element rootTargetDesk = docTargetDesk.getDocumentElement();
        Element rootSourceDesk = docSourceDesk.getDocumentElement();
        boolean changed = false;
        Element securitySourceDesk = (Element)Xml.findNodeById(rootSourceDesk, "security");
        Element securityTargetDesk = (Element)Xml.findNodeById(rootTargetDesk, "security");
        if (securitySourceDesk != null) {
            changed = true;
            Element newSecurityTargetDesk = copySecurityElement(securitySourceDesk, docTargetDesk);
            if (securityTargetDesk == null) { //insert the source security
                rootTargetDesk.appendChild(newSecurityTargetDesk);
            } else {
                rootTargetDesk.replaceChild(newSecurityTargetDesk, securityTargetDesk);
            }
        } else { //securitySource == null
            if (securityTargetDesk != null) { //delete from target
                changed = true;
                rootTargetDesk.removeChild(securityTargetDesk);
            }
        }
        return changed;
    }

    /**
     *
     * Used for desk security and also used for field, function and form security
     */
    private static Element copySecurityElement(final Element securityFrom, final Document docTo) {
        // The result belongs to docTo but is not attached to anything; the caller inserts it.
        Element securityTargetDesk = docTo.createElement("security");

        // Direct role children of the source security come first. Every object found at any depth
        // follows, each with its own direct role children. Other attributes, text and elements of
        // the source are not carried over.
        List sourceRolesList = getRolesFromElement(securityFrom);
        for (Iterator it = sourceRolesList.iterator(); it.hasNext();) {
            DbRole role = (DbRole)it.next();
            Element eRole = docTo.createElement("role");
            // readonly is written only when true, so a role with readonly="false" comes back
            // without the attribute.
            if (role.isReadOnly()) {
                eRole.setAttribute("readonly", "true");
            }
            Text value = docTo.createTextNode(role.getName());
            eRole.appendChild(value);
            securityTargetDesk.appendChild(eRole);
        }

        NodeList objects = securityFrom.getElementsByTagName("object");
        for (int j = 0; j < objects.getLength(); j++) {
            Element object = (Element)objects.item(j);
            // A missing type or ref attribute reads as an empty string and is written back as an
            // empty attribute.
            String type = object.getAttribute("type");
            String ref = object.getAttribute("ref");

            List objectRoleList = getRolesFromElement(object);
            Element eObject = docTo.createElement("object");
            eObject.setAttribute("type", type);
            eObject.setAttribute("ref", ref);
            securityTargetDesk.appendChild(eObject);
            for (Iterator it = objectRoleList.iterator(); it.hasNext();) {
                DbRole role = (DbRole)it.next();
                Element eRole = docTo.createElement("role");
                if (role.isReadOnly()) {
                    eRole.setAttribute("readonly", "true");
                }
                Text value = docTo.createTextNode(role.getName());
                eRole.appendChild(value);
                eObject.appendChild(eRole);
            }
        }
        return securityTargetDesk;
    }
}
