/*
 * Opens a session on the document a Descriptor points to, looks up the named activity on that
 * document through the session's container administrator, feeds it the stored input bytes and
 * drains its result stream into a byte array. The session is closed on every path out of call, and
 * the result stream is closed whether it is read or dropped.
 */
package com.ixnovia.repository.impl.scheduler.quartz;

import com.ixnovia.active.Active;
import com.ixnovia.active.Activity;
import com.ixnovia.active.ExecutableActivity;
import com.ixnovia.active.NoSuchActivityException;
import com.ixnovia.repository.DocumentLink;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.security.UserCredentials;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * Runs an activity of a repository document as a scheduled call: the document is opened through
 * its link under the caller's credentials, and the activity's output is returned as bytes.
 */
public abstract class ActivityCaller {

    /**
     * What to call: the link to the document, the activity id and the activity's input.
     */
    public static class Descriptor implements Serializable {
        private final DocumentLink link;
        private final String activityId;
        /**
         * May be null; call then sends the activity an empty stream instead.
         */
        private final byte[] input;

        public Descriptor(DocumentLink link, String activityId, byte[] input) {
            this.link = link;
            this.activityId = activityId;
            this.input = input;
        }

        public DocumentLink getLink() {
            return link;
        }

        public String getActivityId() {
            return activityId;
        }

        public byte[] getInput() {
            return input;
        }
    }

    public ActivityCaller() {
        super();
    }

    /**
     * Gives the activity's output, or null when it produces none.
     */
    public Object call(Descriptor descr, UserCredentials uc) throws Exception {
        // The session is opened from the descriptor's link under the credentials passed to call,
        // with null as the first argument.
        RepositoryHandler session = descr.getLink().createSession(null, uc);
        try {
            // The link's current document is cast to Active, so a link to anything else fails here
            // with ClassCastException, and the session is still closed by the finally block.
            Active target = (Active) session.getCurrentDocument();
            Activity activity = session.getContainerAdministrator().getActivity(descr.getActivityId(), target);
            // A missing activity (null fails instanceof too) and one that is not executable are
            // both reported as NoSuchActivityException.
            if (!(activity instanceof ExecutableActivity)) {
                throw new NoSuchActivityException("Activity " + descr.getActivityId() + " cannot be executed");
            }
            ExecutableActivity exec = (ExecutableActivity) activity;
            byte[] input = descr.getInput() == null ? new byte[0] : descr.getInput();
            InputStream out = exec.execute(target, new ByteArrayInputStream(input));
            // Bytes are returned only when the stream is non-null and the activity says it
            // produces output for this target; otherwise any stream is closed unread and the
            // result is null.
            if (out == null || !exec.producesOutput(target)) {
                if (out != null) {
                    out.close();
                }
                return null;
            }
            return readAll(out);
        } finally {
            session.close();
        }
    }

    /**
     * Reads until end of stream in 4096-byte chunks and closes the stream in finally, even when a
     * read fails, so the caller hands over ownership of it.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } finally {
            in.close();
        }
    }
}
