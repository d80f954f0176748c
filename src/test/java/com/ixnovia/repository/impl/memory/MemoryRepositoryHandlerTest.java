/*
 * Builds a memory repository with two listeners. The first, a SyncManager, links it to a local
 * repository in a temporary directory seeded with defs/Lists.xml. The second is the
 * DefaultIOFactory. Content loads from the linked files. Writes reach the disk only for paths the
 * through filter lets pass, so the tests check the result by reading the files directly.
 */
package com.ixnovia.repository.impl.memory;

import com.ixnovia.repository.RepositoryConfiguration;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.impl.AllowFilter;
import com.ixnovia.repository.impl.DefaultListenerConfiguration;
import com.ixnovia.repository.impl.DefaultListenerConfigurator;
import com.ixnovia.repository.impl.PathFilter;
import com.ixnovia.repository.impl.SyncManager;
import com.ixnovia.repository.impl.SyncManagerConfig;
import com.ixnovia.repository.impl.local.LocalRepositoryHandler;
import com.ixnovia.repository.util.RepositoryUtils;
import com.ixnovia.security.UserCredentials;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The memory repository set up as PlaantSessionController sets up the application session, synced
 * with a local repository.
 */
public class MemoryRepositoryHandlerTest
{
  File dir;
  RepositoryHandler local;
  RepositoryHandler mem;

  @Before
  public void setUp() throws Exception
  {
    dir = Files.createTempDirectory("syncrepo").toFile();
    // Seeded before either handler exists, so the link has content to load.
    new File(dir, "defs").mkdir();
    Files.write(new File(dir, "defs/Lists.xml").toPath(), "<lists/>".getBytes("UTF-8"));
    local = LocalRepositoryHandler.newHandler(dir.getPath());

    MemoryRepositoryConfiguration mconf = new DefaultMemoryRepositoryConfiguration();
    mconf.setCredentials(new UserCredentials("admin", "123"));
    mconf.setAlias("application");
    mconf.setForceSecurity(true);
    mconf.setMultiUserMode(true);
    SyncManagerConfig syncConf = new SyncManagerConfig();
    // The link points at the local root, so the memory path /x maps to the file x under dir.
    syncConf.setSyncLink(local.getRootFolder().createDocumentLink());
    syncConf.setWriteThrough(true);
    syncConf.setFilter(new AllowFilter());
    // With false, matching paths are kept off the disk. The test below finds /views written, but
    // neither the changed /defs/Lists.xml nor the /peers folder.
    syncConf.setThroughFilter(new PathFilter("/(defs|bin|peers|META-INF).*", false));
    // Registered at position 0, ahead of the buffer factory at position 1.
    mconf.addListenerConfiguration(
      new DefaultListenerConfiguration(SyncManager.class.getName(), syncConf, "syncMan"), 0);
    mconf.addListenerConfiguration(
      new DefaultListenerConfiguration(DefaultIOFactory.class.getName(),
                                       new DefaultListenerConfigurator(), "buffers"), 1);
    mem = new MemoryRepositoryHandler((RepositoryConfiguration)mconf);
  }

  @After
  public void tearDown()
  {
    mem.close();
    local.close();
  }

  @Test
  public void linkedDocumentsAreLoaded() throws Exception
  {
    // Nothing was written to memory first, so this content comes from the linked file.
    assertEquals("<lists/>",
                 RepositoryUtils.readString(mem.getDocument("/defs/Lists.xml").getInputStream(), "UTF-8"));
  }

  @Test
  public void onlyPathsThePathFilterAllowsAreWrittenThrough() throws Exception
  {
    RepositoryUtils.setContent(mem.createDocument("/views/Order/admin/v1.xml"), "<view/>");
    RepositoryUtils.setContent(mem.createDocument("/defs/Lists.xml"), "<changed/>");
    mem.createFolder("/peers/Order");

    // /views does not match the filter, so the document and its folders reach the disk.
    assertEquals("<view/>", new String(Files.readAllBytes(
      new File(dir, "views/Order/admin/v1.xml").toPath()), "UTF-8"));
    // The file keeps its seeded content, although memory now holds <changed/>.
    assertEquals("<lists/>", new String(Files.readAllBytes(
      new File(dir, "defs/Lists.xml").toPath()), "UTF-8"));
    // Not even the folder is created.
    assertFalse(new File(dir, "peers").exists());

    mem.deleteDocument(mem.getDocument("/views/Order/admin/v1.xml"));
    // A delete of a path that passes the filter is written through as well.
    assertFalse(new File(dir, "views/Order/admin/v1.xml").exists());
  }

  @Test
  public void refresherReloadsTheLinkedContent() throws Exception
  {
    RepositoryDocument doc = mem.getDocument("/defs/Lists.xml");
    RepositoryUtils.setContent(doc, "<changed/>");
    // Looked up by class; index 0 is valid because exactly one SyncManager is registered.
    SyncManager sman = (SyncManager)mem.getListeners(SyncManager.class)[0];
    sman.getRefresher().refresh(doc, true);
    // After the refresh the document holds the disk's <lists/> again, so the change the filter
    // kept off the disk is lost.
    assertEquals("<lists/>", RepositoryUtils.readString(doc.getInputStream(), "UTF-8"));
    assertNull(mem.getDocument("/defs/missing.xml"));
    // Exactly one buffer factory listener is registered.
    assertTrue(mem.getListeners(DefaultIOFactory.class).length == 1);
  }
}
