package com.ixnovia.reports.persistence;

import com.ixnovia.reports.job.Block;

import ejbhost.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * A report sent by e-mail: the message goes to the address entered, with its subject, and carries
 * the report.
 */
public class PlaantStoreManagerFactoryTest {

    @Test
    public void mailedReportGoesToTheAddressEnteredWithItsSubject() throws Exception {
        // the server whose mailer the destination looks up
        Host.get();
        Map params = new HashMap();
        params.put("MailTo", "jana.novak@shop.example");
        params.put("MailSubject", "Orders of December");
        params.put("MailIntro", "The orders, attached.");
        Destination dest = PlaantStoreManagerFactory.getInstance().newDestination(DestEnum.EMAIL, params, "plain");
        dest.onData(new Block("\"ORD-0001\";\"488.6\"\n".getBytes("UTF-8")));
        dest.onFinished();

        // the host's mail transport writes each message into the mail folder
        String mail = null;
        File[] files = new File("target/test-mail").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String text = new String(Files.readAllBytes(files[i].toPath()), "UTF-8");
            if (text.indexOf("Subject: Orders of December") >= 0) {
                mail = text;
            }
        }
        assertTrue("no message with the subject in target/test-mail", mail != null);
        assertTrue(mail, mail.indexOf("To: jana.novak@shop.example") >= 0);
        assertTrue(mail, mail.indexOf("\"ORD-0001\";\"488.6\"") >= 0);
    }
}
