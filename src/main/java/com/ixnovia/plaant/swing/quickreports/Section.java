package com.ixnovia.plaant.swing.quickreports;

import com.ixnovia.util.ResourceBundleHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Logical (user defined) section of report for better page splitting.
 */

public class Section {

  String fID;

  // section height
  int fHeight;

  // one page row (group of fields)
  Vector fFields;

  // decorations like lines, rectangles etc.
  Vector fDecorations;

  // section properties
  Properties fProperties;

  public Section(String id) {
    fID = id;
    // New sections start 100 units high with empty lists and null properties.
    fHeight = 100;
    fFields = new Vector(10);
    fDecorations = new Vector(10);
  }

  /**
   * Get section identifier.
   */
  public String getID() {
    return fID;
  }

  /**
   * Set section identifier.
   */
  public void setID(String id) {
    fID = id;
  }

  /**
   * Get section properties.
   */
  public Properties getProperties() {
    return fProperties;
  }

  /**
   * Set section properties.
   */
  public void setProperties(Properties props) {
    fProperties = props;
  }

  /**
   * Get height of section
   */
  public int getHeight() {
    return fHeight;
  }

  /**
   * Set section height.
   */
  public void setHeight(int height) {
    fHeight = height;
  }

  /**
   * Add field to layout.
   */
  public void addField(Field f) {
    fFields.addElement(f);
  }

  /**
   * Add decoration to layout.
   */
  public void addDecoration(Decoration d) {
    fDecorations.addElement(d);
  }

  /**
   * Remove field from layout.
   */

  public void removeField(Field f) {
    fFields.removeElement(f);
  }

  /**
   * Remove decoration from layout.
   */

  public void removeDecoration(Decoration d) {
    fDecorations.removeElement(d);
  }

  /**
   * Get list (as Vector) of fields.
   *
   * BEWARE: Vector is directly returned, without its copy.
   */
  public Vector getFields() {
    // Changes made to the returned vector change this section.
    return fFields;
  }

  /**
   * Get list of decorations (see getFields()).
   */
  public Vector getDecorations() {
    return fDecorations;
  }

  /**
   * Load list of fields. The type byte preceding each field is checked
   * for non-ordinary fields' types.
   */
  public static Vector LoadFieldList(ObjectInputStream in, JComponent canvas)
    throws IOException, ClassNotFoundException {
    // The stream holds an int count, then for each field a type byte followed by that field's
    // data.
    int fldNum = in.readInt();

    Vector flds = new Vector(5);
    for (int i = 0; i < fldNum; i++) {
      byte fieldRep = in.readByte();
      Field fld = null;
      switch (fieldRep) {
        // the types that StaticField and PrintField write
        case Field.koLabelRep:
          fld = new StaticField(null, canvas);
          break;
        case Field.koPrintTextFieldRep:
          fld = new PrintField(null, canvas);
          break;
        // non-ordinary field types, no field object is created for them
        case Field.koTextFieldRep:
        case Field.koComboRep:
        case Field.koListRep:
        case Field.koTableRep:
        case Field.koRefRep:
        case Field.koRadioRep:
        case Field.koCheckRep:
        case Field.koPictureRep:
        case Field.koRefButtRep:
        case Field.koGroup:
          break;
        default:
          // the object is ordinary field
          fld = new Field(null, canvas);
          break;
      }
      fld.Load(in, canvas);
      flds.addElement(fld);
    }

    return flds;
  }

  /**
   * Load section data from stream.
   */
  public void Load(ObjectInputStream in, JComponent canvas)
    throws IOException, ClassNotFoundException {
    fID = in.readUTF();
    fHeight = in.readInt();

    fFields = LoadFieldList(in, canvas);

    // Decorations are read only from version 3 on. Otherwise fDecorations keeps its current
    // vector.
    if (Form.gLoadingVersion >= 3) {
      // old versions don't have decorations
      int decNum = in.readInt();
      fDecorations = new Vector(5);
      for (int i = 0; i < decNum; i++) {
        // Constructed with zero arguments, then read by its own Load.
        Decoration dec = new Decoration((byte) 0, (byte) 0);
        dec.Load(in);
        fDecorations.addElement(dec);
      }
    }

    // Properties are read only for versions above 5. A count of 0 leaves fProperties null,
    // matching Save writing 0 for null.
    if (Form.gLoadingVersion > 5) {
      // not available in early versions
      int propCount = in.readInt();
      Properties prop = null;
      if (propCount > 0) {
        prop = new Properties();
        for (int i = 0; i < propCount; i++) {
          String name, val;
          name = in.readUTF();
          val = in.readUTF();
          prop.put(name, val);
        }
      }
      // Replaces any existing properties, with null if the count was 0.
      fProperties = prop;
    }

  }

  /**
   * Save section data to stream.
   */
  public void Save(ObjectOutputStream out) throws IOException {

    // The write order must mirror Load: id, height, fields, decorations, properties. Decorations
    // and properties are always written, while Load reads them only when Form.gLoadingVersion is
    // at least 3 and above 5 respectively.
    out.writeUTF(fID);
    out.writeInt(fHeight);
    out.writeInt(fFields.size());
    for (int i = 0; i < fFields.size(); i++) {
      Field fld = (Field) fFields.elementAt(i);
      fld.Save(out);
    }

    out.writeInt(fDecorations.size());
    for (int i = 0; i < fDecorations.size(); i++) {
      Decoration dec = (Decoration) fDecorations.elementAt(i);
      dec.Save(out);
    }

    if (fProperties == null)
      out.writeInt(0);
    else {
      out.writeInt(fProperties.size());
      // Key order follows Hashtable enumeration and is unspecified. Load does not rely on it.
      Enumeration e = fProperties.keys();
      while (e.hasMoreElements()) {
        String key = (String) e.nextElement();
        out.writeUTF(key);
        out.writeUTF(fProperties.getProperty(key));
      }
    }

  }

  /**
   * Print all fields and decorations on page, ie. Make print equivalent
   * of display().
   * @param x x offset where to paint.
   * @param y y offset.
   */
  public void print(Page pg, QuickReportConnector pc, TableIterator it, int x, int y) {
    // Fields are printed before decorations, so decorations are drawn over them.
    // PrintEngine.fPrintingObject names the element being printed. If a print call throws, it is
    // left set.
    for (int i = 0; i < fFields.size(); i++) {
      final Field fld = (Field) fFields.elementAt(i);
      PrintEngine.fPrintingObject = fld;
      fld.print(pg, pc, it, x, y);
      PrintEngine.fPrintingObject = null;
    }
    for (int i = 0; i < fDecorations.size(); i++) {
      final Decoration dec = (Decoration) fDecorations.elementAt(i);
      PrintEngine.fPrintingObject = dec;
      dec.print(pg, pc, it, x, y);
      PrintEngine.fPrintingObject = null;
    }
  }

  /**
   * Export section to XML format.
   */
  public void ExportXML(Writer out, int level, ResourceBundle names)
    throws IOException {
    // Fields and decorations are nested one level deeper than the section tag.
    int innerLevel = level + 1;
    String formTag = com.ixnovia.util.ResourceBundleHelper.getString(names, "tgSection");
    String atribs = null;
    atribs = Form.addAtrib(atribs, ResourceBundleHelper.getString(
      names, "aSectionName"), fID);
    atribs = Form.addAtrib(atribs, ResourceBundleHelper.getString(
      names, "aSectionHeight"), Integer.toString(fHeight));
    // An opening tag is written here, and the matching closing tag after all children.
    out.write(Form.level(Form.tag(formTag, atribs, false, false),
                         level));
    // all fields
    for (int i = 0; i < fFields.size(); i++) {
      Field fld = (Field) fFields.elementAt(i);
      fld.ExportXML(out, innerLevel, names);
    }
    // all decorations
    for (int i = 0; i < fDecorations.size(); i++) {
      Decoration dec = (Decoration) fDecorations.elementAt(i);
      dec.ExportXML(out, innerLevel, names);
    }
    out.write(Form.level(Form.tag(formTag, null, true, false),
                         level));
  }

  /**
   * Section resource bundle.
   */
  static ResourceBundle sectionBundle = null;

}
