package com.ixnovia.plaant.dbdef.forms.impl;

import com.ixnovia.memory.InstanceHelper;
import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.HorizontalAlignment;
import com.ixnovia.plaant.dbdef.forms.InitializeException;
import com.ixnovia.plaant.dbdef.forms.VerticalAlignment;
import com.ixnovia.plaant.dbdef.forms.VisualItem;

import org.w3c.dom.Element;

/**
 * This abstract class is a basic implementation of the {@link VisualItem} interface. Every visual component of
 * the form extends this class.
 */
public abstract class AbstractVisualItem implements VisualItem
{
  static final long serialVersionUID = 1001L;

  /**
   * Every instance registers itself in the InstanceHelper map here, and finalize() removes it
   * again. Subclasses that override finalize must call super.finalize() to keep the two in step.
   */
  public AbstractVisualItem() {
    InstanceHelper.addObjectIntoInstanceMap(this);
  }

  /**
   * Method returns horizontal alignment of this component.
   *
   * @return Horizontal alignment of this component
   */
  public HorizontalAlignment getHorizontalAlignment() {
    return align;
  }

  /**
   * Method sets horizontal alignment of this component.
   *
   * @param align horizontal alignment
   */
  public void setHorizontalAlignment(HorizontalAlignment align) {
    this.align = align;
  }

  /**
   * Method returns vertical alignment of this component.
   *
   * @return vertical alignment of this component
   */
  public VerticalAlignment getVerticalAlignment() {
    return valign;
  }

  /**
   * Method sets vertical alignment of this component.
   *
   * @param valign vertical alignment of this component
   */
  public void setVerticalAlignment(VerticalAlignment valign) {
    this.valign = valign;
  }

  /**
   * Method copies all my attributes into passed attributes.
   *
   * @param vis destination receiving copy of important attributes regarding this
   * visual components
   */
  protected void copyAttributes(AbstractVisualItem vis) {
    // Copies only the two alignments. The destination's root container and data binding stay as
    // they were.
    vis.setHorizontalAlignment(align);
    vis.setVerticalAlignment(valign);
  }

  /**
   * Method is the template method for initialize methods of the sub classes. It only initializes
   * alignment attributes. Derived classes might call this method to accomplish their initialization tasks.
   *
   * @param elm DOM tree representation of the visual component in form of the DOM Element
   * @param rootContainer A form containing this visual component
   */
  public void initialize(Element elm,FormContainer rootContainer,DbFieldFinder data) throws InitializeException {
    // This check runs before any field is set, so a null container leaves this item unchanged. The
    // data binding may be null.
    if (rootContainer==null) throw new IllegalArgumentException("root container is null!");
    this.data=data;
    this.rootContainer=rootContainer;

    // Whatever the lookups return replaces the LEFT and TOP defaults set on the fields.
    String salign=elm.getAttribute("align");
    if (salign!=null) {
      this.align=HorizontalAlignment.getHorizontalAlign(salign);
    }

    String shalign=elm.getAttribute("valign");
    if (shalign!=null) {
      this.valign=VerticalAlignment.getVerticalAlign(shalign);
    }
  }

  /**
   * Method returns data binding of this visual item.
   *
   * @return data binding of this visual item
   */
  public DbFieldFinder getDbFieldFinder() {
    return data;
  }

  /**
   * Method sets data binding to this visual item.
   *
   * @param finder data binding to this visual item
   */
  public void setDbFieldFinder(DbFieldFinder finder) {
    this.data=finder;
  }

  /**
   * Method returns container which contains this component related to other components
   * on form.
   *
   * @return the parent container of this visual item
   */
  public FormContainer getRootContainer() {
    return rootContainer;
  }

  /**
   * This method should be called after all objects are initialized. This method initializes their cross references,
   * etc., etc. This is kind of second initialize() call.
   */
  public void postInitialize() {
    // do nothing
  }

  /**
   * Method sets the root container of this visual item.
   *
   * @param form root container of this visual item
   */
  public void setRootContainer(FormContainer form) {
    this.rootContainer = form;
  }

  /**
   * Method copies all important attributes from passed VisualItem into this visual item.
   *
   * @param item source of copied information
   */
  public void copyAttributesFromItem(VisualItem item) {
    // Copies the alignments and the root container but not the data binding. copyAttributes, by
    // contrast, skips the root container.
    this.setHorizontalAlignment(item.getHorizontalAlignment());
    this.setVerticalAlignment(item.getVerticalAlignment());
    this.setRootContainer(item.getRootContainer());
  }

  /**
   * Method clones itself into new object. This is not a deep copy. Please override this method in derived class
   * if necessary.
   *
   * @return a copy of this AbstractVisualItem
   */
  public Object clone() throws CloneNotSupportedException {
    // Shallow copy: the clone shares the data binding, root container and alignment objects with
    // this item. Object.clone runs no constructor, so the clone is not added to the InstanceHelper
    // map.
    AbstractVisualItem item = (AbstractVisualItem) super.clone();
    return item;
  }

  /**
   * The related DbFieldFinder for this VisualItem.
   */
  protected transient DbFieldFinder data;

  /**
   * The root FormContainer for this VisualItem.
   */
  protected transient FormContainer rootContainer;

  /**
   * The horizontal alignment for this VisualItem.
   */
  private HorizontalAlignment align = HorizontalAlignment.LEFT;

  /**
   * The vertical alignment for this VisualItem.
   */
  private VerticalAlignment valign = VerticalAlignment.TOP;

  /**
   * Undoes the registration done in the constructor once the collector finalizes this item.
   */
  protected void finalize() throws Throwable {
    super.finalize();
    InstanceHelper.removeObjectFromInstanceMap(this);
  }

}
