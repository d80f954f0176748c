/*
 * Edits a repository document's content as text through the single activity WRITE. The three steps
 * run in order: getInputTemplate reads the whole current content into a byte stream, the tool
 * returned by getActivityTool lets the user change that input in a text dialog, and execute copies
 * the final input into the document's output stream. Input is required and no output is produced.
 */
package com.ixnovia.repository;

import com.ixnovia.active.Active;
import com.ixnovia.active.ActivityEditor;
import com.ixnovia.active.ActivityTool;
import com.ixnovia.active.ExecutableActivity;
import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.repository.util.RepositoryUtils;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Activities every repository document offers. WRITE takes the document's content as its input
 * template, lets the user edit it as text and stores the edited input as the new content.
 */
public class RepositoryDocumentActivity implements ExecutableActivity
{
  /**
   * The constructor is private, so this is the only instance of the class.
   */
  public static final RepositoryDocumentActivity WRITE =
    new RepositoryDocumentActivity("com.ixnovia.repository.write", "Write",
                                   "Edit and store the content of the document");

  private final String id;
  private final String name;
  private final String description;

  private RepositoryDocumentActivity(String id, String name, String description)
  {
    this.id = id;
    this.name = name;
    this.description = description;
  }

  public String getId()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }

  public String getDescription()
  {
    return description;
  }

  public InputStream getInputTemplate(Active target) throws ExecutableActivityException
  {
    try {
      // The target must be a RepositoryDocument, otherwise the cast fails; the whole content is
      // held in memory as the template.
      return new ByteArrayInputStream(RepositoryUtils.readBytes((RepositoryDocument)target));
    } catch (IOException e) {
      throw new ExecutableActivityException(e);
    }
  }

  /**
   * Writes the input as the document's content; there is no output.
   */
  public InputStream execute(Active target, InputStream input) throws ExecutableActivityException
  {
    try {
      // Closing in the finally block releases the stream even when reading the input fails part
      // way.
      OutputStream out = ((RepositoryDocument)target).getOutputStream();
      try {
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 at the end of the input, which ends the loop.
        while ((n = input.read(buf)) > 0)
          out.write(buf, 0, n);
      } finally {
        out.close();
      }
      // Null output matches producesOutput returning false.
      return null;
    } catch (IOException e) {
      throw new ExecutableActivityException(e);
    }
  }

  public boolean requiresInput(Active target)
  {
    return true;
  }

  public boolean producesOutput(Active target)
  {
    return false;
  }

  public boolean requiresMarshalling()
  {
    return false;
  }

  /**
   * A text editor over the input; cancelling leaves the input as it was.
   */
  public ActivityTool getActivityTool(final Component parentComponent, ActivityEditor activityEditor)
  {
    return new ActivityTool() {
      public void run(ActivityEditor editor)
      {
        try {
          // The input is read to the end here and then decoded as UTF-8, so the text area shows it
          // as text.
          byte[] data = RepositoryUtils.readBytes(editor.getInputData());
          JTextArea text = new JTextArea(new String(data, "UTF-8"), 25, 80);
          int res = JOptionPane.showConfirmDialog(parentComponent, new JScrollPane(text), name,
                                                  JOptionPane.OK_CANCEL_OPTION,
                                                  JOptionPane.PLAIN_MESSAGE);
          // On OK the edited text is encoded back as UTF-8; otherwise data still holds the bytes
          // read above.
          if (res == JOptionPane.OK_OPTION)
            data = text.getText().getBytes("UTF-8");
          // The input was consumed by the read, so a fresh stream over data is set in both cases.
          editor.setInputData(new ByteArrayInputStream(data));
        } catch (IOException e) {
          // The IOException is rethrown unchecked.
          throw new RuntimeException(e);
        }
      }
    };
  }
}
