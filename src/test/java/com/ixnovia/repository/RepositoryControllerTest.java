/*
 * Checks how RepositoryController handles sessions per thread, using one memory repository. A
 * custom controller adds that repository to every session group under the alias mem. setUp builds
 * the shared handler once and names the controller class in a system property before any test
 * attaches. Each test brackets its work with attach and detach.
 */
package com.ixnovia.repository;

import com.ixnovia.repository.impl.DefaultRepositorySessionController;
import com.ixnovia.repository.impl.memory.DefaultMemoryRepositoryConfiguration;
import com.ixnovia.repository.impl.memory.MemoryRepositoryConfiguration;
import com.ixnovia.repository.impl.memory.MemoryRepositoryHandler;
import com.ixnovia.repository.util.RepositoryUtils;
import com.ixnovia.security.UserCredentials;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class RepositoryControllerTest
{
  /**
   * Built once in setUp and added by every TestController group, so all sessions share one memory
   * store.
   */
  static RepositoryHandler shared;

  /**
   * Gives every group the shared memory session under the alias "mem".
   */
  public static class TestController extends DefaultRepositorySessionController
  {
    public RepositorySessionGroup createGroup(boolean usePrototypes)
    {
      RepositorySessionGroup g = super.createGroup(usePrototypes);
      // Every group gets this same handler, registered under the alias the paths below use.
      g.addSession(shared, "mem", true, false);
      return g;
    }
  }

  @BeforeClass
  public static void setUp() throws Exception
  {
    MemoryRepositoryConfiguration conf = new DefaultMemoryRepositoryConfiguration();
    conf.setCredentials(new UserCredentials("admin", "123"));
    conf.setAlias("mem");
    shared = new MemoryRepositoryHandler((RepositoryConfiguration)conf);
    // Set after shared exists, so a controller created from the property finds a handler to add.
    System.setProperty(RepositoryController.CONTROLLER_PROPERTY, TestController.class.getName());
  }

  @Test
  public void createdDocumentIsReadBackAlsoThroughAlias() throws Exception
  {
    RepositoryController.attach();
    try {
      RepositoryDocument doc = RepositoryController.createDocument("/t/sub/a.txt", true);
      RepositoryUtils.setContent(doc, "hello");

      RepositoryDocument back = RepositoryController.getDocument("/t/sub/a.txt");
      assertEquals("hello", RepositoryUtils.readString(back.getInputStream(), "UTF-8"));
      // The mem: alias prefix reaches the same document as the plain path.
      RepositoryDocument aliased = RepositoryController.getDocument("mem:/t/sub/a.txt");
      assertEquals("hello", RepositoryUtils.readString(aliased.getInputStream(), "UTF-8"));
      // A missing path gives null, not an exception.
      assertNull(RepositoryController.getDocument("/t/sub/missing.txt"));
    } finally {
      RepositoryController.detach();
    }
  }

  @Test
  public void nestedAttachKeepsOuterSession()
  {
    RepositoryController.attach();
    RepositoryHandler outer = RepositoryController.getCurrentSession();
    assertNotNull(outer);
    // A second attach on the same thread keeps the outer session. Only the outer detach, the last
    // one, clears it.
    RepositoryController.attach();
    assertSame(outer, RepositoryController.getCurrentSession());
    RepositoryController.detach();
    assertSame(outer, RepositoryController.getCurrentSession());
    RepositoryController.detach();
    assertNull(RepositoryController.getCurrentSession());
  }
}
