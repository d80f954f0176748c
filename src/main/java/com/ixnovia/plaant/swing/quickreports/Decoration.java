package com.ixnovia.plaant.swing.quickreports;

import com.ixnovia.util.ResourceBundleHelper;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.util.ResourceBundle;

/**
 * Decoration - decoration graphics on Form
 * lines and rectangles
 * class performs drawing, saving and transmition decorations
 */
public class Decoration implements Serializable {
  /**
   * identification decoration type
   */
  public static final byte koDecLineType=1;
  public static final byte koDecRectType=2;
  /**
   * how to draw decoration
   */
  public static final byte koSolid=1;
  public static final byte koEmbosDown=2;
  public static final byte koEmbosUp=3;
  public static final byte koEtched=4;
  /**
   * decoration type
   */
  byte fShape;
  /**
   * drawing type
   */
  byte fLook;
  /**
   * decoration location - unzoomed position
   */
  Rectangle fLocation;
  /**
   * can change his vision on screen
   */
  transient boolean fSelected;
  /**
   * decoration is locked
   */
  boolean fLocked;
  /**
   * how many lines are drawn side by side
   */
  byte fWidth;
  /**
   * decoration constructor with default location
   * @param shape byte
   * @param look byte
   */
  public Decoration(byte shape, byte look) {
    fShape = shape;
    fLook = look;
    // The default is a 30x30 square at the origin.
    fLocation = new Rectangle(0,0,30,30);
    fSelected = false;
    fLocked = false;
    fWidth = 1;
  }
  /**
   * decoration constructor from two points
   * @param shape byte
   * @param look byte
   * @param from Point
   * @param to Point
   */
  public Decoration(byte shape, byte look, Point from, Point to) {
    fShape = shape;
    fLook = look;
    // Width and height keep their sign when the end point lies left of or above the start. For
    // example, (50,20) to (10,20) gives x=50, width=-40. Lines depend on this to know their
    // direction.
    fLocation = new Rectangle(from.x, from.y, to.x - from.x, to.y - from.y);
    fSelected = false;
    fLocked = false;
    fWidth = 1;
  }
  /**
   * copy decoration constructor
   * @param src Decoration
   */
  public Decoration(Decoration src) {
    fShape = src.getShape();
    fLook = src.getLook();
    // Copies the rectangle, because Drag and Resize mutate fLocation in place and the source must
    // not follow.
    fLocation = new Rectangle(src.getLocation());
    fSelected = src.isSelected();
    fLocked = src.isLocked();
    fWidth = src.getWidth();
  }
  /**
   * @return Rectangle
   */
  public Rectangle getLocation() { return fLocation; }
  /**
   * setter position
   * @param x int
   * @param y int
   * @param width int
   * @param height int
   */
  public void setLocation(int x, int y, int width, int height) { fLocation = new Rectangle(x,y,width,height); }
  /**
   * @return byte
   */
  public byte getWidth() { return fWidth; }
  /**
   * setter width
   * @param w byte
   */
  public void setWidth(byte w) { fWidth = w; }
  /**
   * @return byte
   */
  public byte getLook() { return fLook; }
  /**
   * setter look
   * @param l byte
   */
  public void setLook(byte l) { fLook = l; }
  /**
   * @return byte
   */
  public byte getShape() { return fShape; }
  /**
   * setter shape
   * @param s byte
   */
  public void setShape(byte s) { fShape = s; }
  /**
   * paint decoration
   * @param g Graphics object
   */
  public void paint(Graphics g) {
    Color oldCol = g.getColor();

    // fLocation holds unzoomed coordinates, and each value is zoomed separately for painting.
    Rectangle loc = new Rectangle(FormCanvas.zoom(fLocation.x), FormCanvas.zoom(fLocation.y), FormCanvas.zoom(fLocation.width), FormCanvas.zoom(fLocation.height));

    if (fShape == koDecLineType) {
      switch (fLook) {
        case koSolid:
          if (isSelected())
            g.setColor(Color.blue);
          else
            g.setColor(Color.black);
          int shiftX, shiftY, w;
          // Lines that are mostly horizontal thicken downward one pixel per stroke; steeper ones
          // thicken to the right. For example, a zoomed width of 3 draws at y, y+1 and y+2.
          if (Math.abs(loc.width) >= Math.abs(loc.height)) { shiftX = 0; shiftY = 1;}
          else { shiftX = 1; shiftY = 0;}
          Rectangle location = new Rectangle(loc);
          // paint part of full width
          for (w = FormCanvas.zoom(fWidth); w > 0; w--) {
            g.drawLine(location.x, location.y, location.x + location.width, location.y + location.height);
            location.x += shiftX;
            location.y += shiftY;
          }
          break;
        case koEmbosDown:
          if (isSelected())
            g.setColor(Color.blue);
          else
            g.setColor(Color.gray);
          g.drawLine(loc.x, loc.y, loc.x + loc.width, loc.y + loc.height);
          break;
        case koEmbosUp:
          if (isSelected())
            g.setColor(Color.blue);
          else
            g.setColor(Color.white);
          g.drawLine(loc.x, loc.y, loc.x + loc.width, loc.y + loc.height);
          break;
        case koEtched:
          if (isSelected())
            g.setColor(Color.blue);
          else
            g.setColor(Color.gray);
          g.drawLine(loc.x, loc.y, loc.x + loc.width, loc.y + loc.height);
          g.setColor(Color.white);
          if (Math.abs(loc.width) >= Math.abs(loc.height))
            g.drawLine(loc.x, loc.y + 1, loc.x + loc.width, loc.y + loc.height + 1);
          else
            g.drawLine(loc.x + 1, loc.y, loc.x + loc.width + 1, loc.y + loc.height);
          break;
      }
    } else {
      // Flips negative sizes on the local copy only, so fLocation is not changed. For example,
      // x=50, width=-40 becomes x=10, width=40.
      if (loc.width < 0) {
        loc.width = Math.abs(loc.width);
        loc.x -= loc.width;
      }
      if (loc.height < 0) {
        loc.height = Math.abs(loc.height);
        loc.y -= loc.height;
      };
      switch (fLook) {
        case koSolid:
          if (isSelected())
           g.setColor(Color.blue);
          else
           g.setColor(Color.black);
          // shrink rectangle by 1 point for each line
          Rectangle location = new Rectangle(loc);
          // Each stroke shrinks one pixel per side, so extra width grows inward.
          for (int w = FormCanvas.zoom(fWidth); w > 0; w--) {
            g.drawRect(location.x, location.y, location.width, location.height);
            location.grow(-1,-1);
          }
          break;
        case koEmbosDown:
          if (isSelected())
            g.setColor(Color.blue);
          else
            g.setColor(Color.gray);
          g.drawLine(loc.x, loc.y, loc.x + loc.width, loc.y);
          g.drawLine(loc.x, loc.y, loc.x, loc.y + loc.height);
          if (!isSelected())
            g.setColor(Color.white);

          g.drawLine(loc.x + loc.width, loc.y + 1, loc.x + loc.width, loc.y + loc.height);
          g.drawLine(loc.x + 1, loc.y + loc.height, loc.x + loc.width, loc.y + loc.height);
          break;
        case koEmbosUp:
          if (isSelected())
            g.setColor(Color.blue);
          else
            g.setColor(Color.white);
          g.drawLine(loc.x, loc.y, loc.x + loc.width, loc.y);
          g.drawLine(loc.x, loc.y, loc.x, loc.y + loc.height);
          if (!isSelected())
            g.setColor(Color.gray);
          g.drawLine(loc.x + loc.width, loc.y + 1, loc.x + loc.width, loc.y + loc.height);
          g.drawLine(loc.x + 1, loc.y + loc.height, loc.x + loc.width, loc.y + loc.height);
          break;
        case koEtched:
          if (isSelected())
            g.setColor(Color.blue);
          else
            g.setColor(Color.gray);
          g.drawRect(loc.x, loc.y, loc.width - 1, loc.height - 1);

          g.setColor(Color.white);
          g.drawLine(loc.x + 1, loc.y + 1, loc.x + loc.width - 2, loc.y + 1);
          g.drawLine(loc.x + 1, loc.y + 1, loc.x + 1, loc.y + loc.height - 2);
          g.drawLine(loc.x + loc.width, loc.y + 1, loc.x + loc.width, loc.y + loc.height);
          g.drawLine(loc.x + 1, loc.y + loc.height, loc.x + loc.width, loc.y + loc.height);
          break;
      }
    }
    // Restores the caller's colour, which every branch above changes.
    g.setColor(oldCol);
  }
  /**
   * if line can be painted selected and painted with handles
   * @param sel boolean
   */
  public void setSelected(boolean sel) { fSelected = sel; }
  /**
   * return selection state
   * @return boolean
   */
  public boolean isSelected() { return (fSelected && !fLocked); }
  /**
   * set locked state and painting manner
   * @param lock boolean
   */
  public void setLocked(boolean lock) { fLocked = lock; }
  /**
   * return locked state
   * @return boolean
   */
  public boolean isLocked() { return fLocked; }
  /**
   * drag decoration object just add postion shift
   * @param relShift Point
   */
  public void Drag(Point relShift) {
    fLocation.x += relShift.x;
    fLocation.y += relShift.y;
  }
  /**
   * resize decoration object just move appropriate point with position shift
   * @param mouseOp byte
   * @param relShift Point
   */
  public void Resize(byte mouseOp, Point relShift) {
    // Codes come from getHitArea. When a code moves x or y, it also reduces width or height by the
    // same amount, so the opposite edge stays fixed. For example, code 3 with shift (5,0) on x=10,
    // width=40 gives x=15, width=35. Unknown codes change nothing.
    switch (mouseOp) {
      case 3 :
        fLocation.x += relShift.x;
        fLocation.width -= relShift.x;
        break;
      case 4 :
        fLocation.x += relShift.x;
        fLocation.y += relShift.y;
        fLocation.width -= relShift.x;
        fLocation.height -= relShift.y;
        break;
      case 5 :
        fLocation.y += relShift.y;
        fLocation.height -= relShift.y;
        break;
      case 6 :
        fLocation.y += relShift.y;
        fLocation.width += relShift.x;
        fLocation.height -= relShift.y;
        break;
      case 7 :
        fLocation.width += relShift.x;
        break;
      case 8 :
        fLocation.width += relShift.x;
        fLocation.height += relShift.y;
        break;
      case 9 :
        fLocation.height += relShift.y;
        break;
      case 10 :
        fLocation.x += relShift.x;
        fLocation.width -= relShift.x;
        fLocation.height += relShift.y;
        break;
    }
  }

  /**
   * what mode you can when you want to operate with decoration
   * @param secPt Point
   * @return byte - operation code for the hit area, -1 when nothing is hit
   */
  public byte getHitArea(Point secPt) {
    Rectangle loc = new Rectangle(fLocation);
    if (fShape == koDecRectType) {
      if (secPt.x < loc.x || secPt.x >= loc.x + loc.width ||
          secPt.y < loc.y || secPt.y >= loc.y + loc.height)
        return -1;
      else { /* cursor on decoration line and can do some operation */
        /* compute new deltas */
        int horiVert = 0;
        // Leaves a 3-pixel band inside each edge as the handle area. For example, x=10, width=40
        // makes x 10..12 the left band and 47..49 the right band.
        loc.grow(-3, -3);
        if (secPt.x < loc.x)
          horiVert = 1;
        else if (secPt.x >= loc.x + loc.width)
          horiVert = 2;
        else
          horiVert = 0;
        if (secPt.y < loc.y)
          horiVert += 4;
        else if (secPt.y >= loc.y + loc.height)
          horiVert += 8;
        // horiVert combines bits: 1 is left, 2 is right, 4 is above, 8 is below. A result of 0
        // means the interior, which is not a hit.
        switch (horiVert) {
          case 0: // hitcursor inside rectangle
            return -1;
          case 1: // hitcursor to left of rectangle
            return 2;
          case 2: // hitcursor to right of rectangle
            return 2;
          case 4: // hitcursor above rectangle
            return 2;
          case 5: // hitcursor above and to left of rectangle
            return 4;
          case 6: // hitcursor above and to right of rectangle
            return 6;
          case 8: // hitcursor below rectangle
            return 2;
          case 9: // hitcursor below and to left of rectangle
            return 10;
          case 10: // hitcursor below and to right of rectangle
            return 8;
        }
      }
    } else { // decoration is line
      // A 5x5 box centred on the start point, reaching 2 pixels each way.
      Rectangle endPoint = new Rectangle(loc.x - 2,loc.y - 2, 5, 5);
      if (endPoint.contains(secPt))
        return 4;
      // Moves the box to the end point at (x+width, y+height).
      endPoint.translate(loc.width,loc.height);
      if (endPoint.contains(secPt))
        return 8;
      if (isOnLine(secPt))
        return 2;
    }
    return -1;
  }
  /**
   * isOnLine computes polygon that covers line
   * and find if this polygon countain passed point
   * @param pt Point
   * @return boolean
   */
  public boolean isOnLine(Point pt) {
    // Builds a quadrilateral around the line, shifted about 4 pixels to each side along the
    // perpendicular (h,-w). For example, w=30, h=40 gives d=50 and p=0.08, so the offsets are 3
    // and -2 after truncation. A zero-length line gives d=0, and the offsets come out 0, so the
    // polygon collapses to a point.
    double w = fLocation.width;
    double h = fLocation.height;
    /* direction vector (w,h) */
    /* computation is simplest when traversing with vector (h,-w) */
    double d = Math.sqrt(w*w+h*h);
    double p = 4 / d;  /* 4 is proportional to size of sensitive area */
    double pom = h*p;
    h = -(w*p);
    w = pom;
    int wOff = (int)w;
    int hOff = (int)h;
    int[] xPts,yPts;
    xPts = new int[4];
    yPts = new int[4];
    xPts[0] = fLocation.x+wOff;
    yPts[0] = fLocation.y+hOff;
    xPts[1] = fLocation.x + fLocation.width + wOff;
    yPts[1] = fLocation.y + fLocation.height + hOff;
    xPts[2] = fLocation.x + fLocation.width - wOff;
    yPts[2] = fLocation.y + fLocation.height - hOff;
    xPts[3] = fLocation.x - wOff;
    yPts[3] = fLocation.y - hOff;
    Polygon linePol = new Polygon(xPts,yPts,4);
    return linePol.contains(pt);
  }
  /**
   * is decoration "under" SecPt
   * @param pt Point
   * @return boolean
   */
  public boolean isOn(Point pt) {
    if (fShape == koDecRectType){
      Rectangle loc = new Rectangle(fLocation);
      loc.grow(-3, -3);
      // A rectangle counts as hit only on its 3-pixel frame, not its interior.
      return fLocation.contains(pt) && !loc.contains(pt);
    } else { // decoration is line
      Rectangle endPoint = new Rectangle(fLocation.x - 2,fLocation.y - 2, 5, 5);
      if (endPoint.contains(pt))
        return true;

      endPoint = new Rectangle(fLocation.x + fLocation.width - 2,
                               fLocation.y + fLocation.height - 2,
                               5, 5);
      if (endPoint.contains(pt))
        return true;

      return isOnLine(pt);
    }

  }
  /**
   * Load state of decoration object
   * @param in ObjectInputStream
   * @throws IOException
   * @throws ClassNotFoundException
   */
  public void Load(ObjectInputStream in) throws IOException, ClassNotFoundException {
    // Must read the same types in the same order that Save writes them. fSelected is not stored
    // and stays false.
    fShape = in.readByte();
    fLook = in.readByte();
    int x = in.readInt();
    int y = in.readInt();
    int width = in.readInt();
    int height = in.readInt();
    fLocation =  new Rectangle(x, y, width, height);
    fLocked = in.readBoolean();
    fWidth = in.readByte();
  }
  /**
   * Save state of decoration
   * @param out ObjectOutputStream
   * @throws IOException
   */
  public void Save(ObjectOutputStream out) throws IOException {
    out.writeByte(fShape);
    out.writeByte(fLook);
    out.writeInt(fLocation.x);
    out.writeInt(fLocation.y);
    out.writeInt(fLocation.width);
    out.writeInt(fLocation.height);
    out.writeBoolean(fLocked);
    out.writeByte(fWidth);
  }
  /**
   * this function normalize decoration state
   */
  public void normalize() {
    // Only rectangles are normalised. A line's negative width or height encodes which end is the
    // start.
    if (fShape != koDecRectType)
      return;
    if (fLocation.width < 0) {
      fLocation.width = Math.abs(fLocation.width);
      fLocation.x -= fLocation.width;
    }
    if (fLocation.height < 0) {
      fLocation.height = Math.abs(fLocation.height);
      fLocation.y -= fLocation.height;
    };
  }
  /**
   * print decoration
   * @param pg Page
   * @param pc QuickReportConnector
   * @param it TableIterator
   * @param x int
   * @param y int
   */
  public void print(Page pg, QuickReportConnector pc, TableIterator it, int x, int y) {
    Rectangle rect = new Rectangle(getLocation());
    rect.translate(x, y);

    // The pen width follows fWidth whatever the look, and the look itself is not used when
    // printing.
    pg.setPen(fWidth);

    if (fShape == koDecRectType)
      pg.drawRect(rect.x, rect.y, rect.width, rect.height);
    else
      pg.drawLine(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
  }
  /**
   * ExportXML
   * @param out Writer
   * @param level int
   * @param names ResourceBundle
   * @throws IOException
   */
  public void ExportXML( Writer out, int level, ResourceBundle names ) throws IOException {
    int innerLevel =  level + 1  ;
    String formTag = ResourceBundleHelper.getString( names, "tgDecoration" );
    String atribs = null;
    atribs = Form.addAtrib( atribs, ResourceBundleHelper.getString( names, "aDecorationX" ), Integer.toString(fLocation.x) );
    atribs = Form.addAtrib( atribs, ResourceBundleHelper.getString( names, "aDecorationY" ), Integer.toString(fLocation.y) );
    atribs = Form.addAtrib( atribs, ResourceBundleHelper.getString( names, "aDecorationWidth" ), Integer.toString(fLocation.width) );
    atribs = Form.addAtrib( atribs, ResourceBundleHelper.getString( names, "aDecorationHeight" ), Integer.toString(fLocation.height) );
    String temp;

    if ( fShape == koDecLineType )
      temp = "line";
    else
      temp = "rect";

    atribs = Form.addAtrib( atribs, ResourceBundleHelper.getString( names, "aDecorationShape" ), temp );
    // Unknown look values export as "solid". The border width is written only for that case.
    switch (fLook) {
      case koEmbosDown : temp = "down"; break;
      case koEmbosUp : temp = "up"; break;
      case koEtched : temp = "etched"; break;
      default : temp = "solid";
               atribs = Form.addAtrib( atribs, ResourceBundleHelper.getString( names, "aDecorationBorder" ), Integer.toString(fWidth) );
    }
    atribs = Form.addAtrib( atribs, ResourceBundleHelper.getString( names, "aDecorationLook" ), temp );
    if( fLocked )
      atribs = Form.addAtrib( atribs, ResourceBundleHelper.getString( names, "aDecorationLocked" ), "true" );
    out.write( Form.level( Form.tag( formTag, atribs, false, true ), level ));
  }
}
