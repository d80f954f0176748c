/*
 * Part of the stand-in for the application server's mail service (see Host): no mail server
 * exists here, so the javax.mail "smtp" transport is replaced (META-INF/javamail.providers) by
 * one that writes each message as a file into the mail folder of the host's settings
 * (plaant.host.mail.dir).
 */
package ejbhost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;

public class FileTransport extends Transport {

    private static int counter;

    public FileTransport(Session session, URLName urlname) {
        super(session, urlname);
    }

    protected boolean protocolConnect(String host, int port, String user, String password) {
        return true;
    }

    public void sendMessage(Message msg, Address[] addresses) throws MessagingException {
        if (addresses == null || addresses.length == 0) {
            throw new MessagingException("No recipients");
        }
        File dir = new File(Host.get().setting("plaant.host.mail.dir", "target/mail"));
        dir.mkdirs();
        File file;
        synchronized (FileTransport.class) {
            file = new File(dir, System.currentTimeMillis() + "-" + (++counter) + ".eml");
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                msg.writeTo(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new MessagingException("Cannot write " + file, e);
        }
    }
}
