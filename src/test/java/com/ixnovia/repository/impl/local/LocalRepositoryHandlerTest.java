/*
 * Exercises a local repository handler mounted on a fresh temporary directory. Repository paths
 * map to files under that directory, so the tests check both the handler's answers and the files
 * on disk. Each test gets its own directory and closes the handler afterwards.
 */
package com.ixnovia.repository.impl.local;

import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;
import com.ixnovia.repository.RepositoryHandler;
import com.ixnovia.repository.util.RepositoryUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LocalRepositoryHandlerTest
{
  File dir;
  RepositoryHandler h;

  @Before
  public void setUp() throws IOException
  {
    dir = Files.createTempDirectory("localrepo").toFile();
    h = LocalRepositoryHandler.newHandler(dir.getPath());
  }

  @After
  public void tearDown()
  {
    h.close();
  }

  @Test
  public void documentsAreCreatedListedReadAndDeleted() throws Exception
  {
    // Creating a document at a deep path also creates the folders /defs and /defs/lists, which
    // then show up in the listing.
    RepositoryDocument doc = h.createDocument("/defs/lists/Lists.xml");
    RepositoryUtils.setContent(doc, "<lists/>");
    // An empty document still counts in the listing.
    h.createDocument("/defs/a.txt");

    assertTrue(new File(dir, "defs/lists/Lists.xml").isFile());
    RepositoryDocument[] docs = h.getDocuments("/defs");
    assertEquals(2, docs.length);
    assertEquals("a.txt", docs[0].getName());
    assertTrue(docs[1] instanceof RepositoryFolder);
    assertEquals("/defs/lists", docs[1].getPath());
    assertEquals("<lists/>",
                 RepositoryUtils.readString(h.getDocument("/defs/lists/Lists.xml").getInputStream(), "UTF-8"));

    // Deleting a folder removes its contents with it, on disk as well.
    h.deleteDocument(h.getDocument("/defs/lists"));
    assertNull(h.getDocument("/defs/lists/Lists.xml"));
    assertFalse(new File(dir, "defs/lists").exists());
    assertEquals(1, h.getDocuments("/defs").length);
  }

  @Test
  public void filesPutUnderTheMountingPointAreSeen() throws Exception
  {
    // Files written straight to the directory, outside the handler, are found by path without any
    // refresh.
    new File(dir, "bin").mkdir();
    Files.write(new File(dir, "bin/x.class").toPath(), new byte[] {1, 2, 3});
    assertEquals(3, h.getDocument("/bin/x.class").getBytes().length);
    assertNull(h.getDocument("/bin/missing.class"));
  }

  @Test(expected = IOException.class)
  public void folderWithoutParentsIsRefused() throws Exception
  {
    // With the flag false and /no absent, the creation fails with IOException.
    h.createFolder("/no/such/parent", false);
  }
}
