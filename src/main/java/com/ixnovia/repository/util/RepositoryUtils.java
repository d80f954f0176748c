package com.ixnovia.repository.util;

import com.ixnovia.active.ActivityEditor;
import com.ixnovia.active.ActivityTool;
import com.ixnovia.active.ExecutableActivity;
import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.repository.RepositoryDocument;
import com.ixnovia.repository.RepositoryFolder;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for reading and writing the content of repository documents.
 */
public class RepositoryUtils
{
  /**
   * Accepts every document.
   */
  public static class AllFilter implements RepositoryDocumentFilter
  {
    public boolean accept(RepositoryDocument document)
    {
      return true;
    }
  }

  private RepositoryUtils()
  {
  }

  /**
   * Replaces the content with the string in the platform encoding.
   */
  public static void setContent(RepositoryDocument doc, String content) throws IOException
  {
    setContent(doc, content.getBytes());
  }

  public static void setContent(RepositoryDocument doc, byte[] content) throws IOException
  {
    write(doc.getOutputStream(), content);
  }

  /**
   * Appends the string in the platform encoding.
   */
  public static void appendContent(RepositoryDocument doc, String content) throws IOException
  {
    appendContent(doc, content.getBytes());
  }

  public static void appendContent(RepositoryDocument doc, String content, String encoding)
    throws IOException
  {
    appendContent(doc, content.getBytes(encoding));
  }

  public static void appendContent(RepositoryDocument doc, byte[] content) throws IOException
  {
    write(doc.getOutputStream(true), content);
  }

  private static void write(OutputStream out, byte[] content) throws IOException
  {
    try {
      out.write(content);
    } finally {
      out.close();
    }
  }

  public static byte[] readBytes(RepositoryDocument doc) throws IOException
  {
    return readBytes(doc.getInputStream());
  }

  /**
   * Reads the stream to its end and closes it.
   */
  public static byte[] readBytes(InputStream in) throws IOException
  {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      int n;
      while ((n = in.read(buf)) > 0)
        out.write(buf, 0, n);
      return out.toByteArray();
    } finally {
      in.close();
    }
  }

  /**
   * Reads the stream to its end in the given encoding and closes it.
   */
  public static String readString(InputStream in, String encoding) throws IOException
  {
    return new String(readBytes(in), encoding);
  }

  /**
   * Copies the content of a document to another one. For a folder the children the filter accepts
   * are copied into the target folder, where missing ones are created.
   */
  public static void copyDocumentToDocument(RepositoryDocument src, RepositoryDocument dst,
                                            RepositoryDocumentFilter filter) throws IOException
  {
    if (!(src instanceof RepositoryFolder)) {
      setContent(dst, readBytes(src));
      return;
    }
    RepositoryFolder target = (RepositoryFolder)dst;
    RepositoryDocument[] docs = ((RepositoryFolder)src).getDocuments();
    for (int i = 0; i < docs.length; i++) {
      if (!filter.accept(docs[i]))
        continue;
      RepositoryDocument d = target.getDocument(docs[i].getName());
      if (d == null) {
        if (docs[i] instanceof RepositoryFolder)
          d = target.createFolder(docs[i].getName());
        else
          d = target.createDocument(docs[i].getName());
      }
      copyDocumentToDocument(docs[i], d, filter);
    }
  }

  /**
   * Returns the documents (not folders) of the folder the filter accepts; with recursive those of
   * its subfolders too.
   */
  public static RepositoryDocument[] browseFolder(RepositoryFolder folder, boolean recursive,
                                                  RepositoryDocumentFilter filter)
    throws IOException
  {
    List found = new ArrayList();
    browse(folder, recursive, filter, found);
    return (RepositoryDocument[])found.toArray(new RepositoryDocument[found.size()]);
  }

  private static void browse(RepositoryFolder folder, boolean recursive,
                             RepositoryDocumentFilter filter, List found) throws IOException
  {
    RepositoryDocument[] docs = folder.getDocuments();
    for (int i = 0; i < docs.length; i++) {
      if (docs[i] instanceof RepositoryFolder) {
        if (recursive)
          browse((RepositoryFolder)docs[i], true, filter, found);
      } else if (filter.accept(docs[i])) {
        found.add(docs[i]);
      }
    }
  }

  /**
   * Runs the activity on the document. An activity needing input gets its input template, edited
   * with the activity's tool where it has one. Returns the activity's output.
   */
  public static InputStream executeActivity(RepositoryDocument doc, Object activity,
                                            Component parent)
    throws ExecutableActivityException, MarshallingException
  {
    ExecutableActivity act = (ExecutableActivity)activity;
    InputStream input = null;
    if (act.requiresInput(doc)) {
      Editor editor = new Editor();
      editor.setInputData(act.getInputTemplate(doc));
      ActivityTool tool = act.getActivityTool(parent, editor);
      if (tool != null)
        tool.run(editor);
      input = editor.getInputData();
    }
    return act.execute(doc, input);
  }

  /**
   * Holds the input of an activity run by executeActivity.
   */
  private static class Editor implements ActivityEditor
  {
    private InputStream input;

    public InputStream getInputData()
    {
      return input;
    }

    public void setInputData(InputStream input)
    {
      this.input = input;
    }
  }
}
