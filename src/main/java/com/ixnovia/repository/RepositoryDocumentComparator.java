/*
 * Sorts repository documents for a listing by putting folders before plain documents and ordering
 * each group by name.
 */
package com.ixnovia.repository;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders repository documents as a folder listing shows them: folders first, then by name.
 */
public class RepositoryDocumentComparator implements Comparator, Serializable
{
  private static final RepositoryDocumentComparator INSTANCE = new RepositoryDocumentComparator();

  private RepositoryDocumentComparator()
  {
  }

  public static Comparator get()
  {
    return INSTANCE;
  }

  public int compare(Object o1, Object o2)
  {
    RepositoryDocument d1 = (RepositoryDocument)o1;
    RepositoryDocument d2 = (RepositoryDocument)o2;
    boolean f1 = d1 instanceof RepositoryFolder;
    boolean f2 = d2 instanceof RepositoryFolder;
    // Example: a folder "b" against a document "a" returns -1, so the folder comes first despite
    // its name.
    if (f1 != f2)
      return f1 ? -1 : 1;
    // String.compareTo is case-sensitive: "Zeta" sorts before "alpha".
    return d1.getName().compareTo(d2.getName());
  }
}
