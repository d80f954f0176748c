/*
 * Forwards alignment and root-container changes to the wrapped visual item. A caller holding only
 * this VisualItemSetter view can change those values on the shared item, and nothing is stored
 * here except the reference.
 */
package com.ixnovia.plaant.dbdef.forms.impl;

import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.HorizontalAlignment;
import com.ixnovia.plaant.dbdef.forms.VerticalAlignment;
import com.ixnovia.plaant.dbdef.forms.VisualItemSetter;

public class AbstractVisualItemSetter implements VisualItemSetter
{
  public AbstractVisualItemSetter(AbstractVisualItem abstVisualItemSetter) {
    this.abstVisualItemSetter = abstVisualItemSetter;
  }

  public void setHorizontalAlignment(HorizontalAlignment halign) {
    abstVisualItemSetter.setHorizontalAlignment(halign);
  }

  public void setVerticalAlignment(VerticalAlignment valign) {
    abstVisualItemSetter.setVerticalAlignment(valign);
  }

  /**
   * Method sets the root container of this visual item.
   *
   * @param form root container of this visual item
   */
  public void setRootContainer(FormContainer form) {
    abstVisualItemSetter.setRootContainer(form);
  }


  /**
   * Receives every forwarded call; it is assigned once, in the constructor.
   */
  private AbstractVisualItem abstVisualItemSetter;

}
