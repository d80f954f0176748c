package com.ixnovia.marshalling.objects;

/**
 * Style of an array shown as a table: besides the headers, whether the list of element
 * factories, the dimension and the size are shown, and the name of the element list.
 */
public class ArrayObjectEditStyle extends DataObjectEditStyle {

    static final long serialVersionUID = 1001L;

    private boolean showFactoryList = true;

    private boolean showDimension = true;

    private boolean showSize = true;

    private String listName;

    public void setShowFactoryList(boolean showFactoryList) {
        this.showFactoryList = showFactoryList;
    }

    public void setShowDimension(boolean showDimension) {
        this.showDimension = showDimension;
    }

    public void setShowSize(boolean showSize) {
        this.showSize = showSize;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }
}
