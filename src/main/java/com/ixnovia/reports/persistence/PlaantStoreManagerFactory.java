/*
 * Builds the destination that stores a finished report, chosen from a DestEnum and its parameter
 * map. getInstance creates the factory by reflection, and newDestination picks the store class by
 * comparing DestEnum constants with ==, which holds across serialization because DestEnum resolves
 * to its constants. Every store extends MemoryDestination, so blocks are gathered in memory in the
 * storage filter's form. Each onFinished override first calls super.onFinished, which fills the
 * bytes that getBytes returns, and then sends them to a file, a repository document, a mail, a
 * printer or a preview window.
 */
package com.ixnovia.reports.persistence;

import com.ixnovia.mail.Mailer;
import com.ixnovia.plaant.util.PlaantUtilities;
import com.ixnovia.reports.ReportException;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Makes the destination a finished report is stored in. The system property
 * com.ixnovia.reports.StoreManagerFactory may name a subclass to use instead. Each destination
 * collects the report in memory in the form of the storage filter and stores it when the job
 * finishes, reading its place from the destination parameters of the job.
 */
public class PlaantStoreManagerFactory {

    /**
     * Each call creates a new instance; no factory is cached. The named class needs a public
     * no-argument constructor. Any failure is caught as Exception and wrapped in ReportException,
     * including a missing class or a class that is not a subclass (ClassCastException).
     */
    public static PlaantStoreManagerFactory getInstance() throws ReportException {
        String name = System.getProperty("com.ixnovia.reports.StoreManagerFactory", PlaantStoreManagerFactory.class.getName());
        try {
            return (PlaantStoreManagerFactory) Class.forName(name).newInstance();
        } catch (Exception e) {
            throw new ReportException(e);
        }
    }

    /**
     * A missing key in params gives null, which is passed on to the store. MEMORY and PREVIEW
     * never read params, so every other destination needs a non-null map.
     */
    public Destination newDestination(DestEnum dest, Map params, String filter) throws ReportException {
        if (dest == DestEnum.MEMORY) {
            return new MemoryDestination(filter);
        }
        if (dest == DestEnum.LOCAL_FILE) {
            return new FileStore(filter, (String) params.get("FileName"));
        }
        if (dest == DestEnum.REPOSITORY) {
            return new RepositoryStore(filter, (String) params.get("DocumentName"));
        }
        if (dest == DestEnum.EMAIL) {
            return new MailStore(filter, (String) params.get("MailTo"), (String) params.get("MailSubject"), (String) params.get("MailIntro"));
        }
        if (dest == DestEnum.PREVIEW) {
            return new PreviewStore(filter);
        }
        // SERVER_PRINTER names its printer; LOCAL_PRINTER and FAX print on the default one.
        return new PrintStore(filter, (String) params.get("Printer"));
    }

    /**
     * Writes the report to a file of the client.
     */
    static class FileStore extends MemoryDestination {
        final String fileName;

        FileStore(String filter, String fileName) throws ReportException {
            super(filter);
            this.fileName = fileName;
        }

        /**
         * super.onFinished must run first, because getBytes is null until then. writeTo closes the
         * file stream even when the write fails.
         */
        public void onFinished() throws ReportException {
            super.onFinished();
            try {
                writeTo(new FileOutputStream(fileName));
            } catch (IOException e) {
                throw new ReportException(e);
            }
        }
    }

    /**
     * Writes the report to a repository document, made when it does not exist.
     */
    static class RepositoryStore extends MemoryDestination {
        final String docName;

        RepositoryStore(String filter, String docName) throws ReportException {
            super(filter);
            this.docName = docName;
        }

        /**
         * detach sits in finally so the thread's attach depth is restored on every path. docName
         * may begin with a session alias, as in "nick:/out/report.xml". The document is created
         * without parents, so its folder must already exist.
         */
        public void onFinished() throws ReportException {
            super.onFinished();
            RepositoryController.attach();
            try {
                RepositoryDocument doc = RepositoryController.getDocument(docName);
                if (doc == null) {
                    doc = RepositoryController.createDocument(docName);
                }
                writeTo(doc.getOutputStream());
            } catch (IOException e) {
                throw new ReportException(e);
            } finally {
                RepositoryController.detach();
            }
        }
    }

    /**
     * Mails the report as an attachment to the address given, with its subject and the intro as the message.
     */
    static class MailStore extends MemoryDestination {
        /**
         * The filter is stored here again because the superclass field is private, and the temp
         * file suffix is chosen from it.
         */
        final String filter;
        final String to;
        final String subject;
        final String intro;

        MailStore(String filter, String to, String subject, String intro) throws ReportException {
            super(filter);
            this.filter = filter;
            this.to = to;
            this.subject = subject;
            this.intro = intro;
        }

        public void onFinished() throws ReportException {
            super.onFinished();
            try {
                // A "plain" report gets a .txt suffix and an "xmlappender" report gets .xml. The
                // finally deletes the temp file whether or not mailing succeeded, and the outer
                // catch wraps any failure in ReportException.
                File file = File.createTempFile("report", "plain".equals(filter) ? ".txt" : ".xml");
                try {
                    writeTo(new FileOutputStream(file));
                    Mailer mailer = PlaantUtilities.getMailer((Properties) null);
                    mailer.sendMail(new String[] { to }, subject, intro, new File[] { file });
                } finally {
                    file.delete();
                }
            } catch (Exception e) {
                throw new ReportException(e);
            }
        }
    }

    /**
     * Prints the report on the named print service, or the default one when no name is given.
     */
    static class PrintStore extends MemoryDestination {
        final String printer;

        PrintStore(String filter, String printer) throws ReportException {
            super(filter);
            this.printer = printer;
        }

        public void onFinished() throws ReportException {
            super.onFinished();
            PrintService service = null;
            if (printer == null) {
                service = PrintServiceLookup.lookupDefaultPrintService();
            } else {
                // Every service is scanned without stopping, so if several share the name, the
                // last one wins.
                PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
                for (int i = 0; i < services.length; i++) {
                    if (services[i].getName().equals(printer)) {
                        service = services[i];
                    }
                }
            }
            if (service == null) {
                // With no printer name and no default service, the message reads "No printer
                // found." with two spaces.
                throw new ReportException("No printer " + (printer == null ? "" : printer) + " found.");
            }
            DocPrintJob job = service.createPrintJob();
            try {
                // AUTOSENSE leaves the service to detect the data format from the bytes. No
                // attributes are passed.
                job.print(new SimpleDoc(getBytes(), DocFlavor.BYTE_ARRAY.AUTOSENSE, null), null);
            } catch (Exception e) {
                throw new ReportException(e);
            }
        }
    }

    /**
     * Shows the report text in a window of the client.
     */
    static class PreviewStore extends MemoryDestination {

        PreviewStore(String filter) throws ReportException {
            super(filter);
        }

        public void onFinished() throws ReportException {
            super.onFinished();
            JTextArea text;
            try {
                // The xmlappender form is written as UTF-8, so it decodes cleanly here; plain
                // bytes are read as UTF-8 too.
                text = new JTextArea(new String(getBytes(), "UTF-8"), 30, 80);
            } catch (IOException e) {
                throw new ReportException(e);
            }
            text.setEditable(false);
            JDialog dialog = new JDialog();
            dialog.setTitle("Preview");
            dialog.getContentPane().add(new JScrollPane(text));
            dialog.pack();
            dialog.setVisible(true);
        }
    }
}
