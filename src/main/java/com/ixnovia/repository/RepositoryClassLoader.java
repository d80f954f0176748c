package com.ixnovia.repository;

import com.ixnovia.repository.util.RepositoryUtils;

import java.io.IOException;

/**
 * Loads classes from a repository folder (e.g. "/bin"): class a.b.C is read from the document
 * "/bin/a/b/C.class" of the current session. Classes the parent loader knows are taken from it.
 */
public class RepositoryClassLoader extends ClassLoader
{
  private final String path;

  public RepositoryClassLoader(ClassLoader parent, String path)
  {
    super(parent);
    this.path = path.endsWith("/") ? path : path + "/";
  }

  protected Class findClass(String name) throws ClassNotFoundException
  {
    byte[] bytes;
    RepositoryController.attach();
    try {
      RepositoryDocument doc =
        RepositoryController.getDocument(path + name.replace('.', '/') + ".class");
      if (doc == null)
        throw new ClassNotFoundException(name);
      bytes = RepositoryUtils.readBytes(doc);
    } catch (IOException e) {
      throw new ClassNotFoundException(name, e);
    } finally {
      RepositoryController.detach();
    }
    return defineClass(name, bytes, 0, bytes.length);
  }
}
