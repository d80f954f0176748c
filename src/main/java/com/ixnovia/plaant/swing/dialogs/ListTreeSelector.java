package com.ixnovia.plaant.swing.dialogs;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.plaant.swing.actions.DoClickAction;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ListTreeSelector extends JPanel
{
  private ListTreeSelectorParent parent = null;

  private JTree availableItemsView = null;
  private TreeNode availableItemsModel = null;
  private JList selectedItemsView = null;
  private List selectedItems = null;
  private SelectedItemsModel selectedItemsModel = null;

  private JButton addToSelectedButton = null;
  private JButton removeFromSelectedButton = null;
  private JButton moveUpButton = null;
  private JButton moveDownButton = null;

  /**
   * Acess to the properties
   */
  private ResourceBundle bundle =
    ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale());

  /**
   * This is the inner class that acts as the model for the selected fields.
   * It extends AbstractListModel.
   *  <br>
   * A ListModel tells it's view (in this case a JList) the content that may be available
   * (JList requires getSize and getElementAt) as well as events that tell the
   * view that something has changed.  JList implements the ListDataLister interface,
   * and adds itself as a listener to the model (so that it can update its view if
   * there are changes).  In addition, this model updates the parent by
   * calling notifyParent().  This is accomplished in 
   * the [addItem()|removeItem()|moveItemUp()|moveItemDown()] methods.
   */
  class SelectedItemsModel extends AbstractListModel
  {
    public void addItem(Object obj)
    {
      if (selectedItems == null) {
        selectedItems = new ArrayList();
      }
      selectedItems.add(obj);
      // After the add, getSize() - 1 is the new element's index. For example, a list of 3 items
      // grows to 4 and the event reports interval 3..3.
      fireIntervalAdded(this, getSize() - 1, getSize() - 1);
      notifyParent();
    }
    public void removeItem(int idx)
    {
      selectedItems.remove(idx);
      fireIntervalRemoved(this, idx, idx);
      notifyParent();
    }
    public void moveItemUp(int idx)
    {
      if (idx <= 0) return;	// already at the top (or nothing selected)
      // remove(idx) returns the element, and re-inserting it at idx - 1 swaps it with the row
      // above. For example, [a, b, c] with idx 2 becomes [a, c, b]. The selection then follows the
      // item, so repeated clicks keep moving it.
      selectedItems.add(idx - 1, selectedItems.remove(idx));	// move it up
      selectedItemsView.getSelectionModel().setSelectionInterval(idx - 1, idx - 1);
      // Only the two swapped rows change, so the event covers idx - 1 through idx.
      fireContentsChanged(this, idx - 1, idx);
      notifyParent();
    }
    public void moveItemDown(int idx)
    {
      if (idx >= getSize() - 1) return;	// can't be past the end of the list
      // This swaps the item with the row below. For example, [a, b, c] with idx 0 becomes [b, a,
      // c].
      selectedItems.add(idx + 1, selectedItems.remove(idx));	// move it down
      selectedItemsView.getSelectionModel().setSelectionInterval(idx + 1, idx + 1);
      fireContentsChanged(this, idx, idx + 1);
      notifyParent();
    }
    public void metadataChanged()
    {
      // This covers every row. With an empty list the reported range is 0 to -1.
      fireContentsChanged(this, 0, getSize() - 1);
    }
    public int getSize()
    {
      // The size is read from the live list. Changes the caller makes directly show only after
      // updateList() fires an event.
      return selectedItems.size();
    }
    public Object getElementAt(int index)
    {
      return selectedItems.get(index);
    }
  }

  /**
   * This is called once per add, remove or move. Removing three rows notifies the parent three
   * times.
   */
  private void notifyParent()
  {
    parent.listChanged();
  }

  /**
   * Parameters:
   * parent              - notified whenever the selected list changes
   * availableItemsModel - the root node for the left pane, containing all items available
   * selectedItems       - the List containing the items that are selected
   */
  public ListTreeSelector(ListTreeSelectorParent parent,
                          TreeNode availableItemsModel,
                          List selectedItems)
  {
    this.parent = parent;
    setLayout(new BorderLayout(0, 0));

    JPanel contentPanel = new JPanel();
    contentPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));

    this.availableItemsModel = availableItemsModel;

    // Use the supplied list of selected items, or start with an empty one
    if (selectedItems == null) {
      this.selectedItems = new ArrayList();
    } else {
      // The caller's list is used directly, not copied. Model edits change it, and
      // getSelectedItems returns this same object.
      this.selectedItems = selectedItems;
    }

    // Construct the left-hand side tree on a TreeModel
    availableItemsView = new JTree(new DefaultTreeModel(availableItemsModel));
    // Tell the look and feel used how to render this tree
    availableItemsView.putClientProperty("JTree.lineStyle", "Angled");
    JPanel treePane = new JPanel(new BorderLayout());
    JScrollPane scrollPane = new JScrollPane(availableItemsView);
    treePane.setAlignmentY(JComponent.TOP_ALIGNMENT);
    scrollPane.setPreferredSize(new Dimension(250, 350));
    scrollPane.setMinimumSize(new Dimension(50, 50));
    treePane.add(scrollPane, BorderLayout.CENTER);
    contentPanel.add(treePane);

    // Add a selection listener that updates the button states
    availableItemsView.addTreeSelectionListener(
      new TreeSelectionListener()
      {
        public void valueChanged(TreeSelectionEvent e)
        {
          // The cast requires every tree node to be a DefaultMutableTreeNode.
          DefaultMutableTreeNode node =
            (DefaultMutableTreeNode)availableItemsView.getLastSelectedPathComponent();
          // Buttons are updated before the null check, so clearing the tree selection still
          // disables Add.
          enableButtons();
          if (node == null) return;    // nothing to do - return
          Object nodeInfo = node.getUserObject();
          if (node.isLeaf()) {
          }
        }
      });
    ToolTipManager.sharedInstance().registerComponent(availableItemsView);
    availableItemsView.setCellRenderer(new DbTreeRenderer());

    // Construct the add and remove buttons
    JPanel moveButtonsPanel = new JPanel();
    moveButtonsPanel.setLayout(new BoxLayout(moveButtonsPanel, BoxLayout.Y_AXIS));
    // Make sure the empty space is not before the buttons (where nothing else could go)
    moveButtonsPanel.setBorder(BorderFactory.createEmptyBorder(64, 10, 10, 10));
    moveButtonsPanel.setAlignmentY(JComponent.TOP_ALIGNMENT);
    addToSelectedButton = new JButton(ImageLoader.get("navigation/Forward16.gif"));
    addToSelectedButton.setToolTipText(ResourceBundleHelper.getString(bundle, "AddCrit"));
    addToSelectedButton.setMargin(new Insets(0, 0, 0, 0));
    moveButtonsPanel.add(addToSelectedButton);
    moveButtonsPanel.add(Box.createRigidArea(new Dimension(0, 8)));
    removeFromSelectedButton = new JButton(ImageLoader.get("navigation/Back16.gif"));
    removeFromSelectedButton.setToolTipText(ResourceBundleHelper.getString(bundle, "RemoveCrit"));
    removeFromSelectedButton.setMargin(new Insets(0, 0, 0, 0));
    DoClickAction.registerDeleteAndBackspaceKeyStrokes(removeFromSelectedButton);
    moveButtonsPanel.add(removeFromSelectedButton);
    contentPanel.add(moveButtonsPanel);

    // Then create a scrolling list of selectable text
    selectedItemsModel = new SelectedItemsModel();
    selectedItemsView = new JList(selectedItemsModel);
    scrollPane = new JScrollPane(selectedItemsView);
    scrollPane.setPreferredSize(new Dimension(250, 350));
    scrollPane.setMinimumSize(new Dimension(50, 50));
    JPanel colListPanel = new JPanel();
    colListPanel.setLayout(new BorderLayout());
    colListPanel.add(scrollPane, BorderLayout.CENTER);
    // Make sure the empty space is not before the buttons (where nothing else could go)
    colListPanel.setAlignmentY(JComponent.TOP_ALIGNMENT);
    JPanel upDownButtonsPanel = new JPanel();
    upDownButtonsPanel.setLayout(new FlowLayout());
    moveUpButton = new JButton(ImageLoader.get("navigation/Up16.gif"));
    moveUpButton.setToolTipText(ResourceBundleHelper.getString(bundle, "Up"));
    moveUpButton.setMargin(new Insets(0, 0, 0, 0));
    moveDownButton = new JButton(ImageLoader.get("navigation/Down16.gif"));
    moveDownButton.setToolTipText(ResourceBundleHelper.getString(bundle, "Down"));
    moveDownButton.setMargin(new Insets(0, 0, 0, 0));
    moveUpButton.setEnabled(false);
    moveDownButton.setEnabled(false);
    upDownButtonsPanel.add(moveUpButton);
    upDownButtonsPanel.add(moveDownButton);
    colListPanel.add(upDownButtonsPanel, BorderLayout.SOUTH);

    // Add a list selection listener - this is needed to enable or disable the up/down buttons appropriately
    selectedItemsView.getSelectionModel().addListSelectionListener(
      new ListSelectionListener()
      {
        public void valueChanged(ListSelectionEvent e)
        {
          // Intermediate events during a drag selection are skipped, and the buttons update once
          // it settles.
          if (e.getValueIsAdjusting()) return;
          enableButtons();
        }
      });
    ToolTipManager.sharedInstance().registerComponent(selectedItemsView);

    // Add the selected items panel
    contentPanel.add(colListPanel);

    // Add it all to the contents of this panel (BorderLayout)
    add(contentPanel, BorderLayout.CENTER);

    // Add the buttons actions
    SymAction actions = new SymAction();
    moveUpButton.addActionListener(actions);
    moveDownButton.addActionListener(actions);
    addToSelectedButton.addActionListener(actions);
    removeFromSelectedButton.addActionListener(actions);

    // Neither view has a selection yet, so this starts Add, Remove, Up and Down disabled.
    enableButtons();    // Set up the state of the buttons
  }

  /**
   * Enables or disables the add/remove buttons based upon the selections, and the
   * move up/down buttons based upon the selected element in the right-hand list.
   */
  private void enableButtons()
  {
    // Add needs at least one tree node selected. Remove works on any number of selected rows.
    addToSelectedButton.setEnabled(availableItemsView.getSelectionCount() > 0);
    removeFromSelectedButton.setEnabled(!selectedItemsView.getSelectionModel().isSelectionEmpty());
    int idx = selectedItemsView.getSelectionModel().getMinSelectionIndex();
    // Up and Down need exactly one selected row. For example, with 3 rows and row 2 selected, only
    // Up is enabled.
    if ((selectedItemsView.getSelectedIndices().length == 1)) {
      moveUpButton.setEnabled(idx > 0);
      moveDownButton.setEnabled(idx < ((SelectedItemsModel)selectedItemsView.getModel()).getSize() - 1);
    } else {
      moveUpButton.setEnabled(false);
      moveDownButton.setEnabled(false);
    }
  }

  class SymAction implements ActionListener
  {
    public void actionPerformed(ActionEvent event)
    {
      Object object = event.getSource();
      if (object == removeFromSelectedButton) {
        doRemove();
      } else if (object == addToSelectedButton) {
        doAdd();
      } else if (object == moveUpButton) {
        doMoveUp();
      } else if (object == moveDownButton) {
        doMoveDown();
      }
    }
  }

  /**
   * This causes the object (or objects in this case) to be removed from the selected
   * list.  This causes the [removeItem()] method on the model to be called.
   */
  private void doRemove()
  {
    int[] selectedIndices = selectedItemsView.getSelectedIndices();
    // Rows are removed from the highest index down so the indices still to be removed stay valid.
    // For example, with rows {1, 3} selected, removing 1 first would shift old row 3 to 2, and the
    // wrong row would go.
    for (int i = selectedIndices.length - 1; i >= 0; i--) {
      ((SelectedItemsModel)selectedItemsView.getModel()).removeItem(selectedIndices[i]);
    }
  }

  /**
   * This adds the last node of the path to the selection list.
   */
  private void addFieldToList(Object[] path)
  {
    // The root itself can't be added (so minimum length is 2)
    if (path.length < 2) return;
    ((SelectedItemsModel)selectedItemsView.getModel()).
      addItem(((DefaultMutableTreeNode)path[path.length - 1]).getUserObject());
  }

  /**
   * This causes the selected node (or nodes in this case) to be added to the selected list.
   * This causes the [addItem()] method on the model to be called.
   */
  private void doAdd()
  {
    TreePath[] selectionPaths = availableItemsView.getSelectionPaths();
    // getSelectionPaths() returns null when no tree node is selected.
    if (selectionPaths == null) return;
    for (int i = 0; i < selectionPaths.length; i++) {
      Object[] path = selectionPaths[i].getPath();
      addFieldToList(path);
    }
  }

  private void doMoveUp()
  {
    // note that the moveUp model call is smart (so that it only moves one up)
    SelectedItemsModel model = (SelectedItemsModel)selectedItemsView.getModel();
    // getSelectedIndex() is -1 with no selection, and moveItemUp ignores values of 0 or less.
    model.moveItemUp(selectedItemsView.getSelectedIndex());
  }
  private void doMoveDown()
  {
    SelectedItemsModel model = (SelectedItemsModel)selectedItemsView.getModel();
    model.moveItemDown(selectedItemsView.getSelectedIndex());
  }

  /**
  * Notifies the view through the model's [metadataChanged()] that the list has changed and
  * it needs to redraw.
  */
  public void updateList()
  {
    // All rows are redrawn and the buttons rechecked after the caller changes the shared list or
    // its items.
    selectedItemsModel.metadataChanged();
    enableButtons();
    selectedItemsView.revalidate();
  }

  /**
   * Returns the list of selected items
   */
  public List getSelectedItems()
  {
    return selectedItems;
  }

}
