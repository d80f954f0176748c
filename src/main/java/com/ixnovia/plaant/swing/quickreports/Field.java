/*
 * Holds one element of a report layout: its id (or "="-prefixed expression), bounds in unzoomed
 * design units, optional font, packed alignment byte, data type code and optional properties. It
 * draws itself on a design canvas through FormCanvas.zoom, moves and resizes under mouse input,
 * writes itself to a binary stream that Load reads back in the same order depending on
 * Form.gLoadingVersion, and exports an XML element. SaveFieldType, getXMLType, the two XML hooks,
 * print and the synchronize methods are the points where subclasses change the base behaviour.
 */
package com.ixnovia.plaant.swing.quickreports;

import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class Field {

  /**
   * Horizontal alignments live in the low four bits (1 to 3) and vertical ones in the high four
   * bits (16 to 64), so one byte holds both when OR-ed, e.g. top|left = 17.
   */
  public static final byte koAlignLeft=1;
  public static final byte koAlignHCenter=2;
  public static final byte koAlignRight=3;
  public static final byte koAlignTop=16;
  public static final byte koAlignVCenter=32;
  public static final byte koAlignBaseline=48;
  public static final byte koAlignBottom=64;

  public static final byte koTextFieldRep=1;
  public static final byte koComboRep=2;
  public static final byte koListRep=3;
  public static final byte koTableRep=4;
  public static final byte koRefRep=5;
  public static final byte koRadioRep=6;
  public static final byte koCheckRep=7;
  public static final byte koLabelRep=8;
  public static final byte koPictureRep=9;
  public static final byte koImageRep=10;
  public static final byte koPrintTextFieldRep=11;
  public static final byte koRefButtRep=12;

  public static final byte koGroup=66;

  /**
   * Data type codes stored in one byte by Save and mapped to names such as "date" or "number" in
   * ExportXML.
   */
  public static final byte koNumberType=9;
  public static final byte koDateType=7;
  public static final byte koBooleanType=4;
  public static final byte koTextType=1;
  public static final byte koDoubleType=2;
  public static final byte koStringType=10;
  public static final byte koIntegerType=3;
  public static final byte koTimeType=8;

  public static final String ELLIPSIS_STRING = "...";
  /**
   * Loaded once when the class is initialised and shared by all fields.
   */
  public static ImageIcon koWarningIcon = ImageLoader.get("general/Warning.gif");
  Rectangle fLocation;
  String fID;
  /**
   * Not part of the saved stream; isSelected also takes the lock into account.
   */
  private transient boolean fSelected;
  boolean fLocked;
  Font fItsFont;
  JComponent fCanvas;

  byte fAlignment;
  byte fDataType;
  Properties fProperties;
  List fRoles;

  /**
   * A new field sits at (4,4), is 150 by 24 units, is aligned top-left (17) and typed as text.
   */
  public Field(String id, JComponent canvas) {
    fID=id;
    fLocation=new Rectangle(4, 4, 150, 24);
    fSelected=false;
    fLocked=false;
    fCanvas=canvas;
    fAlignment=(byte)(Field.koAlignTop|Field.koAlignLeft);
    fDataType=Field.koTextType;
    fProperties=null;
  }

  public String getID() {
    return fID;
  }

  /**
   * Returns the stored rectangle itself, so changes made to it by the caller move the field.
   */
  public Rectangle getLocation() {
    return fLocation;
  }

  /**
   * Here this is the current bounds, so usePreferredLocation leaves them unchanged unless a
   * subclass returns something else.
   */
  public Rectangle getPreferredLocation() {
    return fLocation;
  }

  public void usePreferredLocation() {
    setLocation(getPreferredLocation());
  }

  public void setID(String id) {
    fID=id;
  }

  public void setLocation(Rectangle loc) {
    fLocation=loc;
  }

  public void setLocation(int x, int y, int width, int height) {
    fLocation=new Rectangle(x, y, width, height);
  }

  public byte getDataType() {
    return fDataType;
  }
  
  public void setDataType(byte type) {
    fDataType=type;
  }
  
  public Properties getProperties() {
    return fProperties;
  }
  
  public void setProperties(Properties prop) {
    fProperties=prop;
  }
  /**
   * Bounds are scaled by the canvas zoom; width and height are reduced by one so the outline stays
   * inside them, and the id is drawn one unit below the ascent from the top. The caller's colour
   * is restored afterwards.
   */
  public void paint(Graphics g) {
    Color oldCol=g.getColor();
    g.getFont();
    g.setFont(new Font("SansSerif", Font.PLAIN, FormCanvas.zoom(10)));
    FontMetrics metr=g.getFontMetrics();
    if (isSelected()) {
      g.setColor(Color.blue);
    } else {
      g.setColor(Color.black);
    }
    g.drawRect(FormCanvas.zoom(fLocation.x), FormCanvas.zoom(fLocation.y),
               FormCanvas.zoom(fLocation.width-1), FormCanvas.zoom(fLocation.height-1));
    g.drawString(fID, FormCanvas.zoom(fLocation.x+2),
                 FormCanvas.zoom(fLocation.y+metr.getAscent()+1));
    g.setColor(oldCol);
  }

  public void painWarning(Graphics g) {
    koWarningIcon.paintIcon(fCanvas, g, fLocation.x, fLocation.y);
  }

  public void setSelected(boolean sel) {
    fSelected=sel;
  }

  public boolean isSelected() {
    // A locked field never reports itself as selected, even when the flag is set.
    return fSelected&&!fLocked;
  }

  public void setLocked(boolean lock) {
    fLocked=lock;
  }

  public boolean isLocked() {
    return fLocked;
  }

  public void Drag(Point relShift) {
    fLocation.x+=relShift.x;
    fLocation.y+=relShift.y;
  }

  public void Resize(byte mouseOp, Point relShift) {
    // Codes 3 to 10 pick the dragged edge or corner: 3 left, 4 top-left, 5 top, 6 top-right, 7
    // right, 8 bottom-right, 9 bottom, 10 bottom-left. Left and top moves shift the origin and
    // shrink the size by the same amount so the opposite edge stays put, e.g. code 3 with shift
    // x=5 turns x 4 and width 150 into 9 and 145. Other codes change nothing. A result under 9
    // units in either dimension restores the copy in old.
    Rectangle old=new Rectangle(fLocation);
    switch (mouseOp) {
      case 3:
        fLocation.x+=relShift.x;
        fLocation.width-=relShift.x;
        break;
      case 4:
        fLocation.x+=relShift.x;
        fLocation.y+=relShift.y;
        fLocation.width-=relShift.x;
        fLocation.height-=relShift.y;
        break;
      case 5:
        fLocation.y+=relShift.y;
        fLocation.height-=relShift.y;
        break;
      case 6:
        fLocation.y+=relShift.y;
        fLocation.width+=relShift.x;
        fLocation.height-=relShift.y;
        break;
      case 7:
        fLocation.width+=relShift.x;
        break;
      case 8:
        fLocation.width+=relShift.x;
        fLocation.height+=relShift.y;
        break;
      case 9:
        fLocation.height+=relShift.y;
        break;
      case 10:
        fLocation.x+=relShift.x;
        fLocation.width-=relShift.x;
        fLocation.height+=relShift.y;
        break;
    }
    // reject resizes that make the field too small
    if ((fLocation.width<9)||(fLocation.height<9)) fLocation=old;
  }
  public Font getFont() {
    // With no font set, a new 12-point SansSerif font is returned on each call without being
    // stored.
    if (fItsFont==null) {
      return new Font("SansSerif", Font.PLAIN, 12);
    }
    else return fItsFont;
  }
  
  public void setFont(Font font) {
    fItsFont = font;
  }
  
  // low nibble holds the horizontal alignment, high nibble the vertical one
  public void setAlignment(byte align) {
    // A nibble that is zero in align keeps the current value for that axis: from 17 (top|left),
    // passing 3 gives (17&0xF0)|3 = 19 (top|right), passing 64 gives (17&0x0F)|64 = 65, and
    // passing 0 changes nothing.
    if ((align&0xf)==0) {
      if ((align&0xf0)==0) return;
      else fAlignment=(byte)((fAlignment&0x0F)|align);
    } else {
      if ((align&0xf0)==0) fAlignment=(byte)((fAlignment&0xF0)|align);
      else fAlignment=align;
    }
  }
  public byte getAlignment() {
    return fAlignment;
  }
  public byte getHorizontalAlignment() {
    return (byte)(fAlignment&0xf);
  }
  public byte getVerticalAlignment() {
    return (byte)(fAlignment&0xf0);
  }
  /**
   * Reads the fields in the order Save writes them after its type byte, so both methods must be
   * changed together. Which trailing blocks are present depends on the global
   * Form.gLoadingVersion, which must be set before the call.
   */
  public void Load(ObjectInputStream in, JComponent canvas) throws IOException, ClassNotFoundException {
    int x, y, width, height;
    fID=in.readUTF();
    x=in.readInt(); y=in.readInt(); width=in.readInt(); height=in.readInt();
    fLocation=new Rectangle(x, y, width, height);
    if (in.readBoolean()) {
      fItsFont=(Font)in.readObject();
    }
    fAlignment=in.readByte();
    fDataType=in.readByte();
    // border flag, read and ignored
    if (in.readBoolean()) {
    }
    // The second flag exists only in streams newer than version 4; properties exist from version 2
    // on, and a count of zero leaves fProperties null.
    if (Form.gLoadingVersion>4) if (in.readBoolean()) {
       }
    if (Form.gLoadingVersion>1) {
      int propCount = in.readInt();
      Properties prop = null;
      if (propCount>0) {
        prop = new Properties();
        for (int i=0; i<propCount; i++) {
            String name = in.readUTF();
            String val = in.readUTF();
            prop.put(name,val);
        }
      }
      fProperties=prop;
    }
    // Version 8 streams carry a list of role entries; each name and flag is read so that the
    // stream stays aligned for whatever follows.
    if (Form.gLoadingVersion==8) {
      int roleCount = in.readInt();
      List roleList = null;
      if (roleCount>0) {
        roleList = new ArrayList();
        for (int i=0; i<roleCount; i++) {
            in.readUTF();
            in.readBoolean();
        }
      }
    }
  }
  public void SaveFieldType(ObjectOutputStream out) throws IOException {
    out.writeByte(0);
  }
  /**
   * Writes the type byte first, then the id, the four bounds values, a font flag with the font
   * when present, alignment, data type, two false flags and the property count followed by
   * key/value pairs.
   */
  public void Save(ObjectOutputStream out) throws IOException {
    SaveFieldType(out);
    out.writeUTF(fID);
    out.writeInt(fLocation.x); out.writeInt(fLocation.y);
    out.writeInt(fLocation.width); out.writeInt(fLocation.height);
    if (fItsFont!=null) {
      out.writeBoolean(true);
      out.writeObject(fItsFont);
    } else {
      out.writeBoolean(false);
    }
    out.writeByte(fAlignment);
    out.writeByte(fDataType);
    // These two flags fill the places of the two booleans Load reads after the data type.
    out.writeBoolean(false);
    out.writeBoolean(false);
    if (fProperties==null) {
      out.writeInt(0);
    } else {
      out.writeInt(fProperties.size());
      for (Enumeration e=fProperties.keys(); e.hasMoreElements();) {
        String key=(String)e.nextElement();
        out.writeUTF(key);
        out.writeUTF(fProperties.getProperty(key));
      }
    }
  }
  /**
   * Needs fCanvas to be set, since the metrics come from the canvas component.
   */
  public int getBaselineOffset() {
      FontMetrics metr = fCanvas.getFontMetrics(getFont());
    return metr.getAscent();
  }

  public void print(Page pg, QuickReportConnector pc, TableIterator it, int x, int y) {
    // Works on a copy so that the page offset does not move the field; the base class draws only
    // the outline.
    Rectangle rect = new Rectangle(getLocation());
    rect.translate(x, y);
    pg.drawRect(rect.x, rect.y, rect.width, rect.height);
  }

  public String getXMLType() {return "unknown";}
  String addXMLAtributes(String atribs, ResourceBundle names) {
    return atribs;
  }
  void addXMLTags(Writer out, int level, ResourceBundle names) throws IOException {
  }
  /**
   * Builds one element whose tag and attribute names come from the resource bundle, then writes
   * the font, one property element per entry and any subclass tags inside it before closing it.
   */
  public void ExportXML(Writer out, int level, ResourceBundle names) throws IOException {
    int innerLevel = level+1;
    String formTag = ResourceBundleHelper.getString(names, "tgField");
    String atribs = null;
    atribs = Form.addAtrib(atribs,
    ResourceBundleHelper.getString(names, "aFieldType"), getXMLType());
    // An id such as "=pageSum" is exported as the expression "pageSum"; any other id is exported
    // as a plain field id.
    if (fID.startsWith("=")) atribs = Form.addAtrib(atribs, 
        ResourceBundleHelper.getString(names, "aFieldExpression"), fID.substring(1));
    else atribs = Form.addAtrib(atribs, 
        ResourceBundleHelper.getString(names, "aFieldID"), fID);
    atribs = Form.addAtrib(atribs, 
        ResourceBundleHelper.getString(names, "aFieldX"), Integer.toString(fLocation.x));
    atribs = Form.addAtrib(atribs, 
        ResourceBundleHelper.getString(names, "aFieldY"), Integer.toString(fLocation.y));
    atribs = Form.addAtrib(atribs, 
        ResourceBundleHelper.getString(names, "aFieldWidth"), Integer.toString(fLocation.width));
    atribs = Form.addAtrib(atribs, 
        ResourceBundleHelper.getString(names, "aFieldHeight"), Integer.toString(fLocation.height));
    if (fLocked)atribs = Form.addAtrib(atribs, 
        ResourceBundleHelper.getString(names, "aFieldLocked"), "true");
    byte hAlign = (byte)(fAlignment&0x0F);
    byte vAlign = (byte)(fAlignment&0xF0);
    String temp = null;
    // Left and top are the defaults and produce no attribute; only centre, right and bottom are
    // written.
    switch (hAlign) {
      case Field.koAlignHCenter: temp="center"; break;
      case Field.koAlignRight: temp="right"; break;
      default: break;
    }
    if (temp != null) atribs = Form.addAtrib(atribs, 
        ResourceBundleHelper.getString(names, "aFieldHAlign"), 
        temp);
    temp = null;
    switch (vAlign) {
      case Field.koAlignVCenter: temp="center"; break;
      case Field.koAlignBottom: temp="bottom"; break;
      default: break;
    }
    if (temp != null) atribs = Form.addAtrib(atribs, 
        ResourceBundleHelper.getString(names, "aFieldVAlign"), 
        temp);
    String dataType;
    switch (fDataType) {
      case Field.koBooleanType: dataType = "bool"; break;
      case Field.koDateType: dataType = "date"; break;
      case Field.koDoubleType: dataType = "double"; break;
      case Field.koIntegerType: dataType = "integer"; break;
      case Field.koNumberType: dataType = "number"; break;
      case Field.koStringType: dataType = "string"; break;
      case Field.koTextType: dataType = "text"; break;
      case Field.koTimeType: dataType = "time"; break;
      default: dataType = "untyped";
    }
    atribs = Form.addAtrib(atribs, 
        ResourceBundleHelper.getString(names, "aFieldDataType"), 
        dataType);
    // Subclasses append their own attributes after the common ones and before the tag is written.
    atribs = addXMLAtributes(atribs, names);
    out.write(Form.level(Form.tag(formTag, atribs, false, false), level));
    if (fItsFont != null) {
      out.write(Form.level(Form.fontTag(fItsFont, null, names), innerLevel));
    }
    if (fProperties!=null) {
      Enumeration enames = fProperties.propertyNames();
      String pName;
      String pVal;
      String propTag = ResourceBundleHelper.getString(names, "tgProperty");
      while (enames.hasMoreElements()) {
        pName = (String)enames.nextElement();
        pVal = fProperties.getProperty(pName);
        String propAtr = null;
        propAtr = Form.addAtrib(propAtr, ResourceBundleHelper.getString(names, "aPropertyName"), pName);
        propAtr = Form.addAtrib(propAtr, ResourceBundleHelper.getString(names, "aPropertyValue"), pVal);
        out.write(Form.level(Form.tag(propTag, propAtr, false, true), innerLevel));
      }
    }
    addXMLTags(out, innerLevel, names);
    out.write(Form.level(Form.tag(formTag, null, true, false), level));
  }

  /**
   * Removes one trailing character at a time until the shortened text plus "..." fits, e.g. text
   * 10 units too wide loses characters until the remainder and ellipsis are within availableWidth.
   * The first check uses the full text without the ellipsis, so text that already fits is returned
   * unchanged, and trimming stops at one character even if that is still too wide. Metrics come
   * from the default toolkit and the field's font.
   */
  protected String adjustToAvailableWidth(String text, int availableWidth) {
    String retVal = null;

    FontMetrics metr = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
    int strWidth = metr.stringWidth(text);
    int ellWidth = metr.stringWidth(ELLIPSIS_STRING);

    retVal = text;
    boolean adjusted = false;

    while (strWidth > availableWidth) {
      adjusted = true;
      if (retVal.length() == 1) { 
          break;
      }
      retVal = retVal.substring(0, retVal.length() - 1);
      strWidth = metr.stringWidth(retVal) + ellWidth;
    }
    if (adjusted) retVal += ELLIPSIS_STRING;
    return retVal;
  }

  /**
   * The base field reports itself as in step with the database field; subclasses can override it
   * to compare against the metadata.
   */
  public boolean synchronize(DbField md) {
    return true;
  }

  public boolean synchronizeField(DbField md) {
    return false;
  }


}
