/*
 * Base for visual containers that hold an ordered list of child visual items plus an optional
 * border. initialize reads a DOM element: fill and vfill set the alignment, a border child becomes
 * the border, and other element children the factory recognizes are built, initialized and passed
 * to addItem. addItem fixes the kind of children (rows, columns or tabs) from the first Row,
 * Column or Tab added and rejects later mismatches, then gives the child this container's root.
 * setRootContainer, postInitialize and clone reach into the children, so a new root or a copy
 * covers the whole list.
 */
package com.ixnovia.plaant.dbdef.forms.containers.impl;

import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.FormsModelFactory;
import com.ixnovia.plaant.dbdef.forms.HorizontalAlignment;
import com.ixnovia.plaant.dbdef.forms.InitializeException;
import com.ixnovia.plaant.dbdef.forms.UIContainer;
import com.ixnovia.plaant.dbdef.forms.UIContainerBorder;
import com.ixnovia.plaant.dbdef.forms.VerticalAlignment;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.VisualItemSetter;
import com.ixnovia.plaant.dbdef.forms.containers.Column;
import com.ixnovia.plaant.dbdef.forms.containers.Row;
import com.ixnovia.plaant.dbdef.forms.containers.Tab;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;
import com.ixnovia.plaant.dbdef.forms.impl.ItemsTypeHolding;
import com.ixnovia.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractContainer extends AbstractVisualItem implements UIContainer
{

	static final long serialVersionUID = 1001L;

	
	/**
	 * Children in display order; moveUp, moveDown and changeVisualItem change positions in place,
	 * while getItems hands out a fresh array.
	 */
	private List children = new ArrayList();

	/**
	 * Kind of children held, decided by the first item added to an empty list; it starts as rows,
	 * so a first child that is none of Row, Column or Tab leaves it at rows.
	 */
	private ItemsTypeHolding holdingTypes = ItemsTypeHolding.ROWS_CONTAINER;

	/**
	 * Optional border; null means none, and both localized copying and AbstractContainerSerializer
	 * skip it then.
	 */
	private UIContainerBorder border;

	public AbstractContainer() {
		super();
	}

	public void addItem(VisualItem item) {

		// Duplicates are judged by equals through contains, and a repeat add fails before any
		// state changes.
		if (children.contains(item)) {
			throw new IllegalArgumentException(
					"the item has beed already added into container !");
		}

		// The first child decides the kind: adding a Column to an empty container sets
		// COLUMNS_CONTAINER, and a later Row then throws IllegalStateException.
		if (children.size() == 0) {
			if (item instanceof Row) {
				holdingTypes = ItemsTypeHolding.ROWS_CONTAINER;
			}

			if (item instanceof Column) {
				holdingTypes = ItemsTypeHolding.COLUMNS_CONTAINER;
			}
			
			if (item instanceof Tab) {
				holdingTypes = ItemsTypeHolding.TABS_CONTAINER;
			}

		}
		else {

			// An item that is none of Row, Column or Tab passes all three checks and is accepted
			// whatever the container's kind.
			if (item instanceof Row
					&& holdingTypes != ItemsTypeHolding.ROWS_CONTAINER) {
				throw new IllegalStateException(
						"the container must contain only rows");
			}

			if (item instanceof Column
					&& holdingTypes != ItemsTypeHolding.COLUMNS_CONTAINER) {
				throw new IllegalStateException(
						"the container must contain only cols");
			}

			if (item instanceof Tab
					&& holdingTypes != ItemsTypeHolding.TABS_CONTAINER) {
				throw new IllegalStateException(
						"the container must contain only tabs");
			}

		}

		// The child is already in the list when its setter is looked up, so a missing setter
		// throws after the add.
		this.children.add(item);
		// Each child takes this container's current root; if the root changes later,
		// setRootContainer pushes the new one down.
		VisualItemSetter setter = FormsModelFactory.getInstance().createItemSetter(item);
		if (setter != null) {
			setter.setRootContainer(this.getRootContainer());
		}
		else {
			throw new IllegalStateException("cannot get setter for node [" + item + "]");
		}
	}



	/**
	 * Fills the given container with a localized clone of each child, in order, through addItem,
	 * so the target's kind checks and root assignment apply. The border is cloned too when
	 * present. Clones equal to children the target already holds make addItem throw.
	 */
	public void copyAllLocalizedItemItem(AbstractContainer container,
			ResourceBundle res, Locale locale) {

		for (int i = 0; i < children.size(); i++) {
			VisualItem visualItem = (VisualItem) children.get(i);
			VisualItem clone = visualItem.getLocalizedClone(res, locale);
			container.addItem(clone);
		}
		
		if (this.border != null) {
			container.setBorder(border.getLocalizedClone(res, locale));
		}

	}

	public VisualItem getLocalizedClone(ResourceBundle resbundle) {
		return null;
	}

	/**
	 * A new array is built on each call, so reordering it leaves the container's list alone,
	 * though the items themselves are shared.
	 */
	public VisualItem[] getItems() {
		return (VisualItem[]) children
				.toArray(new VisualItem[children.size()]);
	}


	/**
	 * Uses the item's last index; at index 0 or when absent (-1) nothing moves. For example,
	 * moving c in [a,b,c] finds index 2, removes c and reinserts it at 1, giving [a,c,b].
	 */
	public void moveUp(VisualItem itemToMoveUp) {
		int index = this.children.lastIndexOf(itemToMoveUp);
		if (index >= 1) {
			this.children.remove(itemToMoveUp);
			this.children.add(index - 1, itemToMoveUp);
		}
	}

	/**
	 * Moves only an item that is present and not last: for a in [a,b,c], index 0, removal leaves
	 * [b,c], and inserting at 1 gives [b,a,c].
	 */
	public void moveDown(VisualItem itemoToMoveDown) {
		int index = this.children.lastIndexOf(itemoToMoveDown);
		if (index >= 0 && index < this.children.size() - 1) {
			this.children.remove(itemoToMoveDown);
			this.children.add(index + 1, itemoToMoveDown);
		}
	}

	/**
	 * Replaces the item at the same position without going through addItem, so the new item gets
	 * no kind check or root. An absent old item gives index -1, and set then throws
	 * IndexOutOfBoundsException.
	 */
	public void changeVisualItem(VisualItem oldVisualItem,
			VisualItem newVisualItem) {
		int index = this.children.indexOf(oldVisualItem);
		this.children.set(index, newVisualItem);
	}

	public UIContainerBorder getBorder() {
		return border;
	}

	/**
	 * Package-private; code outside the package sets the border through AbstractContainerSetter.
	 */
	void setBorder(UIContainerBorder border) {
		this.border = border;
	}

	public void initialize(Element elm, FormContainer rootContainer,DbFieldFinder data)  throws InitializeException  {
		this.data = data;
		this.rootContainer = rootContainer;
		
		String salign = elm.getAttribute("fill");
		if (salign != null)
			this.setHorizontalAlignment(HorizontalAlignment.getHorizontalAlign(salign));

		// fill drives horizontal and vfill vertical alignment; AbstractContainerSerializer writes
		// them back under the same names.
		String shalign = elm.getAttribute("vfill");
		if (shalign != null)
			this.setVerticalAlignment(VerticalAlignment.getVerticalAlign(shalign));
		

		FormsModelFactory modelFactory = FormsModelFactory.getInstance();
		
		// Only element nodes count, so text and comments between tags are ignored; children are
		// added in document order, and the first Row, Column or Tab fixes the kind.
		NodeList nlist = elm.getChildNodes();
		int nsize = nlist.getLength();
		for (int i = 0; i < nsize; i++) {
			Node node = nlist.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				String nodeName = node.getNodeName().trim();
				
				// Each border element replaces any earlier one, so with several only the last is
				// kept.
				if (nodeName.equals("border")) {
					UIContainerBorder border =  modelFactory.createBorder();
					border.initialize((Element) node, rootContainer, data);
					this.setBorder(border);
				} else {
					// Unknown tags are logged and skipped instead of failing the whole load; known
					// ones are initialized before addItem adds them.
					VisualItem visItem = modelFactory.createItem(nodeName);
					if (visItem != null) {
						visItem.initialize((Element) node, rootContainer, data);
						this.addItem(visItem);
					} else {
						Log.err("the tag [" + nodeName + "] still not supported");
					}
				}
			}
		}// edn for
		
	}

	/**
	 * The border object is shared with the source item rather than cloned, and children are not
	 * copied here.
	 */
	public void copyAttributesFromItem(VisualItem item) {
		super.copyAttributesFromItem(item);
		if (item instanceof AbstractContainer) {
			AbstractContainer container = (AbstractContainer)item;
			this.setBorder(container.getBorder());
		}
			
	}

	/**
	 * Runs this item's own post-initialization first, then each child's in display order.
	 */
	public void postInitialize() {
		super.postInitialize();
		Iterator iter = children.iterator();
		while(iter.hasNext()) {
			VisualItem item = (VisualItem)iter.next();
			item.postInitialize();
		}
	}

	/**
	 * Pushes the new root to each direct child through a setter obtained from the factory.
	 */
	public void setRootContainer(FormContainer form) {
		super.setRootContainer(form);
		for (int i = 0; i < this.children.size(); i++) {
			VisualItem visualItem = (VisualItem) children.get(i);
			VisualItemSetter setter = FormsModelFactory.getInstance().createItemSetter(visualItem);
			setter.setRootContainer(form);
		}
	}
	
	/**
	 * The copy gets a new list refilled through addItem with clones of each child, so the copy and
	 * the original never share a children list; the kind checks run again on the clones.
	 */
	public Object clone() throws CloneNotSupportedException {
		AbstractContainer clonedAbstractContainer = (AbstractContainer)super.clone();
		clonedAbstractContainer.children = new ArrayList();
		Iterator iter = children.iterator();
		while(iter.hasNext()) {
			VisualItem item = (VisualItem)iter.next();
			clonedAbstractContainer.addItem((VisualItem)item.clone());
		}
		return clonedAbstractContainer;
	}
	
	/**
	 * holdingTypes is left as is; once the list is empty, the next Row, Column or Tab added sets
	 * it afresh.
	 */
	public void removeItem(VisualItem item) {
		this.children.remove(item);
	}
}
