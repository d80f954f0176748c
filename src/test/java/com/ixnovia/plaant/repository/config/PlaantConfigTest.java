/*
 * Runs the administration activities that a linked repository and PlaantConfig offer, picking each
 * one by class. The first test gets a session from the DocumentLink in the naming service and
 * makes it the controller's current session. It then initializes peers at the root and checks that
 * an Order field document takes the Order machine model, and loses it once the peer's model is
 * cleared. The second builds PlaantConfig over a memory session, reloads the project, runs the
 * consistency check and deletes the report it wrote.
 */
package com.ixnovia.plaant.repository.config;

import com.ixnovia.active.ExecutableActivity;
import com.ixnovia.marshalling.UnmarshallFactory;
import com.ixnovia.marshalling.objects.BooleanObject;
import com.ixnovia.marshalling.objects.StringObject;
import com.ixnovia.plaant.repository.activities.ConsistencyCheckActivity;
import com.ixnovia.plaant.repository.activities.ExportDataActivity;
import com.ixnovia.plaant.repository.activities.InitializePeersActivity;
import com.ixnovia.repository.DocumentLink;
import com.ixnovia.repository.RepositoryConfiguration;
import com.ixnovia.repository.RepositoryController;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.impl.memory.DefaultMemoryRepositoryConfiguration;
import com.ixnovia.repository.impl.memory.MemoryRepositoryConfiguration;
import com.ixnovia.repository.impl.memory.MemoryRepositoryHandler;
import com.ixnovia.security.UserCredentials;

import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The administration activities the configuration lists, run as the repository tool runs them.
 */
public class PlaantConfigTest {

    /**
     * Matches by isInstance, so a subclass of the type also qualifies; the first match wins. When
     * nothing matches, the AssertionError fails the test and names the type.
     */
    private static ExecutableActivity find(ExecutableActivity[] activities, Class type) {
        for (int i = 0; i < activities.length; i++) {
            if (type.isInstance(activities[i])) {
                return activities[i];
            }
        }
        throw new AssertionError(type.getName() + " is not listed");
    }

    /**
     * Asks the session which activities it offers for the document at path, then picks the one of
     * the given type.
     */
    private static ExecutableActivity offered(RepositoryHandler session, String path, Class type) throws Exception {
        Set activities = session.getActivities(session.getDocument(path));
        return find((ExecutableActivity[]) activities.toArray(new ExecutableActivity[activities.size()]), type);
    }

    @Test
    public void theLinkedRepositoryOffersTheActivitiesAndSpreadsAPeersModel() throws Exception {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "ejbhost.HostContextFactory");
        DocumentLink link = (DocumentLink) new InitialContext().lookup("java:comp/env/link/DocumentLink");
        RepositoryHandler session = link.createSession(null, new UserCredentials("admin", "123"));
        // as the administration program does: the activities work on its session
        RepositoryController.attach();
        // The session is added and made current, so activities working through the controller use
        // it.
        RepositoryController.addAndMakeCurrent(session);
        try {
            // The peer documents read below are expected to exist after this run on the root.
            offered(session, "/", InitializePeersActivity.class).execute(null, null);
            // Only checks that the Order peer offers ExportDataActivity; find throws otherwise.
            offered(session, "/peers/com.ixnovia.erp.sales.Order", ExportDataActivity.class);
            RepositoryDocument field = session.getDocument("/peers/com.ixnovia.erp.sales.Order/fields/customer");
            // The field document under the peer reports the peer's machine model, Order.
            assertEquals("Order", field.getMachineConfiguration().getModelId());

            // Clearing the model on the peer clears it for its field too, as the next line checks.
            session.getDocument("/peers/com.ixnovia.erp.sales.Order").getMachineAdministrator().setMachineModel(null);
            assertNull(field.getMachineConfiguration().getModelId());
        } finally {
            RepositoryController.detach();
            session.close();
        }
    }

    @Test
    public void reloadAndConsistencyCheckRunOnTheSampleApplication() throws Exception {
        // The naming environment PlaantConfig's activities use to reach the server.
        JNDIConfig config = new JNDIConfig();
        config.setEnv(Context.INITIAL_CONTEXT_FACTORY, "ejbhost.HostContextFactory");
        config.setEnv(Context.SECURITY_PRINCIPAL, "admin");
        config.setEnv(Context.SECURITY_CREDENTIALS, "123");
        MemoryRepositoryConfiguration conf = new DefaultMemoryRepositoryConfiguration();
        conf.setCredentials(new UserCredentials("admin", "123"));
        conf.setAlias("mem");
        ExecutableActivity[] activities = new PlaantConfig(new MemoryRepositoryHandler((RepositoryConfiguration) conf), config).getActivities();

        ExecutableActivity reload = find(activities, LoadProjectActivity.class);
        // The reload returns a marshalled value, which must unmarshal to a BooleanObject holding
        // true.
        Object result = UnmarshallFactory.newInstance().unmarshall(reload.execute(null, null));
        assertTrue(String.valueOf(result), result instanceof BooleanObject && ((BooleanObject) result).getBoolean());

        // the check runs from a thread with no repository session of its own
        ExecutableActivity check = find(activities, ConsistencyCheckActivity.class);
        // The check's own input template is passed back, unchanged, as its input.
        StringObject report = (StringObject) UnmarshallFactory.newInstance().unmarshall(
                check.execute(null, check.getInputTemplate(null)));
        // the check writes its report into the application's repository too, whose controller
        // reaches the server by the default naming service
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "ejbhost.HostContextFactory");
        RepositoryController.attach();
        // The report is deleted, and the controller detached, before the assertion, so the report
        // is removed whether or not the check passes.
        RepositoryDocument written = RepositoryController.getDocument("database_check_report.txt");
        written.getParentDocument().deleteDocument(written);
        RepositoryController.detach();
        // In the sample data, the check processes four rows of erp_order_lines.
        assertTrue(report.toString(), report.toString().indexOf("Processed rows in erp_order_lines:4") >= 0);
    }
}
