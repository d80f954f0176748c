package com.ixnovia.plaant.dbdef.forms.impl;

import com.ixnovia.memory.InstanceHelper;
import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.InitializeException;
import com.ixnovia.plaant.dbdef.forms.UIContainerBorder;
import com.ixnovia.plaant.dbdef.forms.UIContainerBorderType;
import com.ixnovia.plaant.dbdef.forms.Unit;
import com.ixnovia.util.Log;
import com.ixnovia.util.ResourceBundleHelper;

import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Border of the form.
 */
public class BorderImpl implements UIContainerBorder {

  static final long serialVersionUID = 1001L;

  /**
   * Registers this border in the InstanceHelper map; finalize() removes it. Borders built by
   * getLocalizedClone are registered this way too.
   */
  public BorderImpl() {
    InstanceHelper.addObjectIntoInstanceMap(this);
  }

  /**
   * Method returns key usable to get localized title string from ResourceBundle.
   *
   * @return key usable to get localized title string from ResourceBundle
   */
  public String getTitleKey() {
    return titleKey;
  }

  void setTitleKey(String titleKey) {
    this.titleKey = titleKey;
  }

  /**
   * Method return localized title.
   *
   * @return localized title
   */
  public String getLocalizedTitle() {
    return localizedTitle;
  }

  void setLocalizedTitle(String localizedTitle) {
    this.localizedTitle = localizedTitle;
  }

  /**
   * Method returns color of the border.
   *
   * @return color of the border
   */
  public String getColorString() {
    return colorString;
  }

  void setColorString(String color) {
    this.colorString = color;
  }

  /*************************
  * Outer Margin
  *************************/
  /**
   * Method returns if outer margins should be considered at all.
   *
   * @return if outer margins should be considered at all
   */
  public boolean isMarginOuterEnabled() {
    return marginOuterEnabled;
  }

  void setMarginOuterEnabled(boolean flag) {
    marginOuterEnabled = flag;
  }

  /**
   * Method returns outer left margin of the border.
   *
   * @return outer left margin of the border
   */
  public int getMarginOuterLeft() {
    return marginOuterLeft;
  }

  void setMarginOuterLeft(int val) {
    marginOuterLeft = val;
  }

  /**
   * Method returns outer left margin unit of the border.
   *
   * @return outer left margin unit of the border
   */
  public Unit getMarginOuterLeftUnit() {
    return marginOuterLeftUnit;
  }

  void setMarginOuterLeftUnit(Unit unit) {
    marginOuterLeftUnit = unit;
  }

  /**
   * Method returns outer right margin of the border.
   *
   * @return outer right margin of the border
   */
  public int getMarginOuterRight() {
    return marginOuterRight;
  }

  void setMarginOuterRight(int right) {
    marginOuterRight = right;
  }

  /**
   * Method returns outer right margin unit of the border.
   *
   * @return outer right margin unit of the border
   */
  public Unit getMarginOuterRightUnit() {
    return marginOuterRightUnit;
  }

  void setMarginOuterRightUnit(Unit unit) {
    marginOuterRightUnit = unit;
  }

  /**
   * Method returns outer top margin of the border.
   *
   * @return outer top margin of the border
   */
  public int getMarginOuterTop() {
    return marginOuterTop;
  }

  void setMarginOuterTop(int top) {
    marginOuterTop = top;
  }

  /**
   * Method returns outer top unit of the border margin.
   *
   * @return outer top  unit of the border margin
   */
  public Unit getMarginOuterTopUnit() {
    return marginOuterTopUnit;
  }

  void setMarginOuterTopUnit(Unit unit) {
    marginOuterTopUnit = unit;
  }

  /**
   * Method returns outer bottom margin of the border.
   *
   * @return outer bottom margin of the border
   */
  public int getMarginOuterBottom() {
    return marginOuterBottom;
  }

  void setMarginOuterBottom(int bottom) {
    marginOuterBottom = bottom;
  }

  /**
   * Method returns outer bottom margin unit of the border.
   *
   * @return outer bottom margin unit of the border
   */
  public Unit getMarginOuterBottomUnit() {
    return marginOuterBottomUnit;
  }

  void setMarginOuterBottomUnit(Unit unit) {
    marginOuterBottomUnit = unit;
  }

  /*************************
  * Inner Margin
  *************************/
  /**
   * Method returns if inner margins should be considered at all.
   *
   * @return if inner margins should be considered at all
   */
  public boolean isMarginInnerEnabled() {
    return marginInnerEnabled;
  }

  void setMarginInnerEnabled(boolean flag) {
    marginInnerEnabled = flag;
  }

  /**
   * Method returns inner left margin of the border.
   *
   * @return inner left margin of the border
   */
  public int getMarginInnerLeft() {
    return marginInnerLeft;
  }

  void setMarginInnerLeft(int val) {
    marginInnerLeft = val;
  }

  /**
   * Method returns inner left margin unit of the border.
   *
   * @return inner left margin unit of the border
   */
  public Unit getMarginInnerLeftUnit() {
    return marginInnerLeftUnit;
  }

  void setMarginInnerLeftUnit(Unit unit) {
    marginInnerLeftUnit = unit;
  }

  /**
   * Method returns inner right margin of the border.
   *
   * @return inner right margin of the border
   */
  public int getMarginInnerRight() {
    return marginInnerRight;
  }

  void setMarginInnerRight(int right) {
    marginInnerRight = right;
  }

  /**
   * Method returns inner right margin unit of the border.
   *
   * @return inner right margin unit of the border
   */
  public Unit getMarginInnerRightUnit() {
    return marginInnerRightUnit;
  }

  void setMarginInnerRightUnit(Unit unit) {
    marginInnerRightUnit = unit;
  }

  /**
   * Method returns inner top margin of the border.
   *
   * @return inner top margin of the border
   */
  public int getMarginInnerTop() {
    return marginInnerTop;
  }

  void setMarginInnerTop(int top) {
    marginInnerTop = top;
  }

  /**
   * Method returns inner top unit of the border margin.
   *
   * @return inner top  unit of the border margin
   */
  public Unit getMarginInnerTopUnit() {
    return marginInnerTopUnit;
  }

  void setMarginInnerTopUnit(Unit unit) {
    marginInnerTopUnit = unit;
  }

  /**
   * Method returns inner bottom margin of the border.
   *
   * @return inner bottom margin of the border
   */
  public int getMarginInnerBottom() {
    return marginInnerBottom;
  }

  void setMarginInnerBottom(int bottom) {
    marginInnerBottom = bottom;
  }

  /**
   * Method returns inner bottom margin unit of the border.
   *
   * @return inner bottom margin unit of the border
   */
  public Unit getMarginInnerBottomUnit() {
    return marginInnerBottomUnit;
  }

  void setMarginInnerBottomUnit(Unit unit) {
    marginInnerBottomUnit = unit;
  }

  /**
   * Method returns type of the border as defined globally in the <code>UIContainerBorderType</code>.
   *
   * @return type of the border as defined globally in the <code>UIContainerBorderType</code>.
   */
  public UIContainerBorderType getBorderType() {
    return type;
  }

  void setBorderType(UIContainerBorderType type) {
    this.type = type;
  }

  /**
   * Method returns true if there is any title in the border.
   *
   * @return true if there is any title in the border
   */
  public boolean isTitleEnabled() {
    return titleEnabled;
  }

  public void setTitleEnabled(boolean titleEnabled) {
    this.titleEnabled = titleEnabled;
  }

  /**
   * Method would create the string representation of the border; currently always returns null.
   *
   * @return null
   */
  public String createString() {
    return null;
  }

  /**
   * Joins the node's text children up to the first child element. Comments, CDATA sections and
   * other node types are skipped. Returns null when the node has no children, and "" when the
   * first child is an element. Example: ab<!--x-->cd<b/>ef gives "abcd".
   */
  static String getTextValue(Node nnode) {
    NodeList nlist = nnode.getChildNodes();

    // loop through all child nodes
    if ( nlist.getLength() > 0) {
      StringBuffer stringBuffer = new StringBuffer();
      int length = nlist.getLength();
      for ( int i = 0;i<length;i++){
        Node node = nlist.item(i);
        if (node.getNodeType() == Node.ELEMENT_NODE) {
          // A child element is encountered (not expected), stop
          return stringBuffer.toString();
        }
        else if (node.getNodeType() == Node.TEXT_NODE) {
          // It is a text node, get the data
          String text = ((Text)node).getData();
          stringBuffer.append(text);
        }
      }
      return stringBuffer.toString();
    }
    return null;
  }

  /**
   * Reads type, color, title and margins from the element. rootContainer and data are not used
   * here.
   */
  public void initialize(Element elm, FormContainer rootContainer, DbFieldFinder data) throws InitializeException {
    // at first determine type
    String stype = elm.getAttribute("type");
    // For an unrecognised type the error is only logged. The previous type is kept (EMPTY on a new
    // border) and initialization goes on.
    UIContainerBorderType type = UIContainerBorderType.getEqualType(stype);
    if (type != null) {
      this.type = type;
    }
    else {
      Log.err("cannot determine type of border");
    }
    // determine border color
    String scolor = elm.getAttribute("color");
    if (scolor != null) {
      // The color string is stored as given, without any check of its format.
      this.colorString = scolor;
    }
    // now create inside titles, margins etc., etc.
    NodeList nlist = elm.getChildNodes();
    int size = nlist.getLength();
    for ( int i = 0; i < size; i++) {
      Node node = nlist.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        // it is element
        String nodeName = node.getNodeName().toLowerCase().trim();
        if (nodeName.equals("title")) {
          this.titleKey = getTextValue(node);
          // The title counts as enabled even when the element holds no text and the key ends up
          // null.
          this.titleEnabled = true;
        }
        if (nodeName.equals("margin-inner")) {
          Element marginInnerElm = (Element)node;
          // Inner margins are enabled as soon as the element exists, even if all four attributes
          // are missing or blank.
          this.marginInnerEnabled = true;
          String left = marginInnerElm.getAttribute("left");
          // A missing or blank side keeps its previous value and unit (0 and MILIMETER on a new
          // border). The tokenizer must yield an Integer first and a Unit second; any other token
          // type throws ClassCastException. A value with a number but no unit keeps the previous
          // unit.
          if (left != null && !left.trim().equals("")) {
            SimpleUnitsTokenizer stokenizer = new SimpleUnitsTokenizer(left);
            if (stokenizer.hasMoreTokens()) {
              Integer number = (Integer)stokenizer.nextToken();
              this.setMarginInnerLeft(number.intValue());
            }
            if (stokenizer.hasMoreTokens()) {
              Unit unit = (Unit)stokenizer.nextToken();
              this.setMarginInnerLeftUnit(unit);
            }
          }
          String right = marginInnerElm.getAttribute("right");
          if (right != null && !right.trim().equals("")) {
            SimpleUnitsTokenizer stokenizer = new SimpleUnitsTokenizer(right);
            if (stokenizer.hasMoreTokens()) {
              Integer number = (Integer)stokenizer.nextToken();
              this.setMarginInnerRight(number.intValue());
            }
            if (stokenizer.hasMoreTokens()) {
              Unit unit = (Unit)stokenizer.nextToken();
              this.setMarginInnerRightUnit(unit);
            }
          }
          String top = marginInnerElm.getAttribute("top");
          if (top != null && !top.trim().equals("")) {
            SimpleUnitsTokenizer stokenizer = new SimpleUnitsTokenizer(top);
            if (stokenizer.hasMoreTokens()) {
              Integer number = (Integer)stokenizer.nextToken();
              this.setMarginInnerTop(number.intValue());
            }
            if (stokenizer.hasMoreTokens()) {
              Unit unit = (Unit)stokenizer.nextToken();
              this.setMarginInnerTopUnit(unit);
            }
          }
          String bottom = marginInnerElm.getAttribute("bottom");
          if (bottom != null && !bottom.trim().equals("")) {
            SimpleUnitsTokenizer stokenizer = new SimpleUnitsTokenizer(bottom);
            if (stokenizer.hasMoreTokens()) {
              Integer number = (Integer)stokenizer.nextToken();
              this.setMarginInnerBottom(number.intValue());
            }
            if (stokenizer.hasMoreTokens()) {
              Unit unit = (Unit)stokenizer.nextToken();
              this.setMarginInnerBottomUnit(unit);
            }
          }
        }
        if (nodeName.equals("margin-outer")) {
          Element marginOuterElm = (Element)node;
          // The same rules apply as for the inner margins. The flag is set even if every side is
          // blank, blank sides keep their previous values, and a number without a unit keeps the
          // previous unit.
          this.marginOuterEnabled = true;
          String left = marginOuterElm.getAttribute("left");
          if (left != null && !left.trim().equals("")) {
            SimpleUnitsTokenizer stokenizer = new SimpleUnitsTokenizer(left);
            if (stokenizer.hasMoreTokens()) {
              Integer number = (Integer)stokenizer.nextToken();
              this.setMarginOuterLeft(number.intValue());
            }
            if (stokenizer.hasMoreTokens()) {
              Unit unit = (Unit)stokenizer.nextToken();
              this.setMarginOuterLeftUnit(unit);
            }
          }
          String right = marginOuterElm.getAttribute("right");
          if (right != null && !right.trim().equals("")) {
            SimpleUnitsTokenizer stokenizer = new SimpleUnitsTokenizer(right);
            if (stokenizer.hasMoreTokens()) {
              Integer number = (Integer)stokenizer.nextToken();
              this.setMarginOuterRight(number.intValue());
            }
            if (stokenizer.hasMoreTokens()) {
              Unit unit = (Unit)stokenizer.nextToken();
              this.setMarginOuterRightUnit(unit);
            }
          }
          String top = marginOuterElm.getAttribute("top");
          if (top != null && !top.trim().equals("")) {
            SimpleUnitsTokenizer stokenizer = new SimpleUnitsTokenizer(top);
            if (stokenizer.hasMoreTokens()) {
              Integer number = (Integer)stokenizer.nextToken();
              this.setMarginOuterTop(number.intValue());
            }
            if (stokenizer.hasMoreTokens()) {
              Unit unit = (Unit)stokenizer.nextToken();
              this.setMarginOuterTopUnit(unit);
            }
          }
          String bottom = marginOuterElm.getAttribute("bottom");
          if (bottom != null && !bottom.trim().equals("")) {
            SimpleUnitsTokenizer stokenizer = new SimpleUnitsTokenizer(bottom);
            if (stokenizer.hasMoreTokens()) {
              Integer number = (Integer)stokenizer.nextToken();
              this.setMarginOuterBottom(number.intValue());
            }
            if (stokenizer.hasMoreTokens()) {
              Unit unit = (Unit)stokenizer.nextToken();
              this.setMarginOuterBottomUnit(unit);
            }
          }
        }
      }
    }
  }

  /**
   * Builds a new border with the same settings and a title looked up in the given bundle.
   */
  public UIContainerBorder getLocalizedClone(ResourceBundle bundle, Locale locale)
    {
    BorderImpl border = new BorderImpl();
    // Margins of a disabled kind are not copied, so the clone keeps the defaults 0 and MILIMETER
    // for them.
    if (this.marginInnerEnabled) {
      border.setMarginInnerEnabled(true);
      border.setMarginInnerLeft(this.marginInnerLeft);
      border.setMarginInnerLeftUnit(this.marginInnerLeftUnit);
      border.setMarginInnerRight(this.marginInnerRight);
      border.setMarginInnerRightUnit(this.marginInnerRightUnit);
      border.setMarginInnerTop(this.marginInnerTop);
      border.setMarginInnerTopUnit(this.marginInnerTopUnit);
      border.setMarginInnerBottom(this.marginInnerBottom);
      border.setMarginInnerBottomUnit(this.marginInnerBottomUnit);
    }
    if (this.marginOuterEnabled) {
      border.setMarginOuterEnabled(true);
      border.setMarginOuterLeft(this.marginOuterLeft);
      border.setMarginOuterLeftUnit(this.marginOuterLeftUnit);
      border.setMarginOuterRight(this.marginOuterRight);
      border.setMarginOuterRightUnit(this.marginOuterRightUnit);
      border.setMarginOuterTop(this.marginOuterTop);
      border.setMarginOuterTopUnit(this.marginOuterTopUnit);
      border.setMarginOuterBottom(this.marginOuterBottom);
      border.setMarginOuterBottomUnit(this.marginOuterBottomUnit);
    }
    border.setTitleKey(titleKey);
    // The title is localized only for a non-blank key. Otherwise localizedTitle stays null, while
    // the key itself is still copied.
    if (titleKey != null && !"".equals(titleKey.trim())) {
      String localizedTitle = ResourceBundleHelper.getString(bundle,titleKey);
      border.setLocalizedTitle(localizedTitle);
    }
    border.setBorderType(type);
    border.setColorString(this.colorString);
    // Copying only a true flag gives the same result as copying the value, since a new border
    // starts with false.
    if (titleEnabled) {
      border.setTitleEnabled(true);
    }
    return border;
  }

  /**
   * Localized title key of the border. Using this one can get localized title of the border.
   * Default is null which means there isn't any title defined.
   */
  private String titleKey;

  /**
   * Localized title of the border.
   * Default is null.
   */
  private String localizedTitle;

  /**
   * Color of the border.
   * Default is null.
   */
  private String colorString;

  /**
   * Type of the border.
   */
  private UIContainerBorderType type = UIContainerBorderType.EMPTY;

  /**
   * Set by a title child element or by setTitleEnabled, and carried over by getLocalizedClone.
   */
  private boolean titleEnabled = false;

  /*
   * OUTER Margins
   *
   */
  /**
   * Outer margin values.
   * ENABLED flag
   */
  private boolean marginOuterEnabled = false;

  private int marginOuterLeft = 0;
  private Unit marginOuterLeftUnit = Unit.MILIMETER;

  private int marginOuterRight = 0;
  private Unit marginOuterRightUnit = Unit.MILIMETER;

  private int marginOuterTop = 0;
  private Unit marginOuterTopUnit = Unit.MILIMETER;

  private int marginOuterBottom = 0;
  private Unit marginOuterBottomUnit = Unit.MILIMETER;

  /*
   * INNER Margins
   *
   */
  /**
   * Inner margin values.
   * ENABLED flag
   */
  private boolean marginInnerEnabled = false;

  private int marginInnerLeft = 0;
  private Unit marginInnerLeftUnit = Unit.MILIMETER;

  private int marginInnerRight = 0;
  private Unit marginInnerRightUnit = Unit.MILIMETER;

  private int marginInnerTop = 0;
  private Unit marginInnerTopUnit = Unit.MILIMETER;

  private int marginInnerBottom = 0;
  private Unit marginInnerBottomUnit = Unit.MILIMETER;

  protected void finalize() throws Throwable {
    super.finalize();
    InstanceHelper.removeObjectFromInstanceMap(this);
  }

}
