/*
 * Builds a two-card help browser. The query card lists fixed help entries read from the client
 * resource bundle, with a search box below them. The result card shows matching entries above the
 * description of the selected one. The panel listens to its own buttons and to both lists'
 * selection models: Find runs doSearch, which fills hdiResults, gives it to the result list and
 * switches to the result card, and Back switches back to the query card. Selecting a result looks
 * up its description in hdiResults by the same index, so hdiResults must stay the vector the
 * result list was given.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.Environment;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class contains components for displaying Help database
 */
public class HDIPanel extends JPanel implements ActionListener, ListSelectionListener {
    /**
     * Switches between the cards named "Query" and "Result"; the first card added, "Query", is the
     * one shown at start.
     */
    private CardLayout hdiLayout;
    private JPanel hdiQuery;
    private JPanel hdiResult;

    private JButton hdiSearch;
    private JButton hdiBack;

    private JTextField hdiInput;
    private JList hdiList;

    private JList hdiResultsList;
    private JTextPane hdiResultsText;
    private ListSelectionModel hdiResultsListSelectionModel;

    /**
     * Kept so that valueChanged and doSearch can tell query-list events apart from result-list
     * events and read the selected index.
     */
    private ListSelectionModel hdiListSelectionModel;

    /**
     * Fixed entries behind hdiList. Indexes from its selection map straight into this vector, and
     * every typed search scans it.
     */
    private Vector hdiEntries;
    private ArrayList hdiAll;
    /**
     * Entries last shown in the result list. They are replaced on each search and read by index
     * when a result is selected.
     */
    private Vector hdiResults;

    private ResourceBundle bundle;

    /**
     *   Create HDIPanel.
     */

    public HDIPanel() {
        super();
        // Labels and entry texts are looked up in the client bundle for the environment's locale.
        bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale());
        hdiLayout = new CardLayout();
        setLayout(hdiLayout);

        hdiQuery = new JPanel();
        hdiQuery.setLayout(new BorderLayout(0, 0));

        JPanel hdiQueryContent = new JPanel();
        hdiQueryContent.setLayout(new BorderLayout(0, 0));

        hdiEntries = new Vector();

        hdiEntries.add(
                new HDIEntry(
                        ResourceBundleHelper.getString(bundle, "ExecuteFunctionQuestion"),
                        ResourceBundleHelper.getString(bundle, "SelectItFromTheFunctionsList"),
                        false));

        hdiEntries.add(
                new HDIEntry(
                        ResourceBundleHelper.getString(bundle, "AddFunctionQuestion"),
                        ResourceBundleHelper.getString(bundle, "SelectItFromTheFunctionsList1"),
                        false));

        hdiEntries.add(new HDIEntry(
                ResourceBundleHelper.getString(bundle, "FindSomethingWhichIsNotInThisList"),
                ResourceBundleHelper.getString(bundle, "TypeTheKeywordInTheSearchBox"),
                false));

        hdiList = new JList(hdiEntries);
        hdiList.setCellRenderer(new HDIEntryRenderer());

        JScrollPane hdiListScroll = new JScrollPane(hdiList);
        hdiListSelectionModel = hdiList.getSelectionModel();
        // The listener is attached to the selection model rather than the list, so valueChanged
        // sees the model as the event source.
        hdiListSelectionModel.addListSelectionListener(this);

        hdiQueryContent.add(hdiListScroll, BorderLayout.CENTER);

        JPanel customQuery = new JPanel();
        customQuery.setLayout(new BorderLayout(0, 0));

        customQuery.add(new JLabel(ResourceBundleHelper.getString(bundle, "Search") + " :"), BorderLayout.WEST);

        hdiInput = new JTextField();
        customQuery.add(hdiInput, BorderLayout.CENTER);

        hdiQueryContent.add(customQuery, BorderLayout.SOUTH);

        hdiQuery.add(hdiQueryContent, BorderLayout.CENTER);

        // The query card is added first, so it stays visible until a search switches cards.
        add("Query", hdiQuery);

        JPanel hdiSerchButtonPanel = new JPanel();
        hdiSerchButtonPanel.setLayout(new BoxLayout(hdiSerchButtonPanel, BoxLayout.X_AXIS));
        hdiSerchButtonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // The glue before the button pushes it to the right edge; the Back button uses the same
        // pattern.
        hdiSerchButtonPanel.add(Box.createHorizontalGlue());

        hdiSearch = new JButton(ResourceBundleHelper.getString(bundle, "Find"));
        hdiSerchButtonPanel.add(hdiSearch);
        hdiSearch.addActionListener(this);

        hdiQuery.add(hdiSerchButtonPanel, BorderLayout.SOUTH);

        hdiResult = new JPanel();
        hdiResult.setLayout(new BorderLayout(0, 0));

        hdiResultsList = new JList();
        hdiResultsList.setCellRenderer(new HDIEntryRenderer());

        JScrollPane hdiResultsListScroll = new JScrollPane(hdiResultsList);
        hdiResultsListSelectionModel = hdiResultsList.getSelectionModel();
        hdiResultsListSelectionModel.addListSelectionListener(this);

        hdiResultsText = new JTextPane();
        hdiResultsText.setEditable(false);

        JScrollPane hdiResultsScroll = new JScrollPane(hdiResultsText);

        // The results list sits on top and the selected entry's description below it.
        JSplitPane resultsSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, hdiResultsListScroll, hdiResultsScroll);
        hdiResult.add(resultsSplit);

        JPanel hdiBackButtonPanel = new JPanel();
        hdiBackButtonPanel.setLayout(new BoxLayout(hdiBackButtonPanel, BoxLayout.X_AXIS));
        hdiBackButtonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        hdiBackButtonPanel.add(Box.createHorizontalGlue());

        hdiBack = new JButton(ResourceBundleHelper.getString(bundle, "Back"));
        hdiBackButtonPanel.add(hdiBack);

        hdiResult.add(hdiBackButtonPanel, BorderLayout.SOUTH);

        hdiBack.addActionListener(this);

        add("Result", hdiResult);
    }

    /**
     *   Button press listener
     */

    public void actionPerformed(ActionEvent event) {
        Object object = event.getSource();

        if (object == hdiBack)
            doBack(event);
        else if (object == hdiSearch)
            doSearch(event);
    }

    /**
     *   Handle list selection
     */

    public void valueChanged(ListSelectionEvent event) {
        Object object = event.getSource();

        if (object == hdiListSelectionModel) {
            // A value of -1 means nothing is selected.
            int i = hdiListSelectionModel.getMinSelectionIndex();

            if (i != -1) {
                // Picking an entry clears any typed search, so doSearch falls back to the selected
                // entry; a user-defined entry instead puts its title in the box, so Find searches
                // for that title.
                if (!hdiInput.getText().equals(""))
                    hdiInput.setText("");

                if (((HDIEntry) hdiEntries.get(i)).isUserDefined()) {
                    String desc = ((HDIEntry) hdiEntries.get(i)).getTitle();

                    hdiInput.setText(desc);

                }
            }
        }

        if (object == hdiResultsListSelectionModel) {
            int i = hdiResultsListSelectionModel.getMinSelectionIndex();

            // An empty selection, such as the one left when setListData replaces the data, blanks
            // the description.
            if (i == -1)
                hdiResultsText.setText("");
            else {
                String desc = ((HDIEntry) hdiResults.get(i)).getDescription();
                hdiResultsText.setText(desc);

            }

        }
    }

    /**
     *   Exec query
     */

    private void doSearch(ActionEvent event) {
        // A fresh vector is made for each search, so the vector the result list currently shows is
        // not changed in place.
        hdiResults = new Vector();

        // The default StringTokenizer splits on whitespace: "open  file" gives the two tokens
        // "open" and "file", and blank or empty input gives none.
        StringTokenizer st = new StringTokenizer(hdiInput.getText());

        if (!st.hasMoreTokens()) {
            // no search text: show the selected entry and its related entries
            int i = hdiListSelectionModel.getMinSelectionIndex();

            // With nothing selected and nothing typed, the panel stays on the query card and
            // nothing visible changes.
            if (i == -1)
                return;

            HDIEntry match = (HDIEntry) hdiEntries.get(i);

            if (match != null) {
                // The selected entry comes first, followed by its see-also entries in their listed
                // order.
                hdiResults.add(match);

                ArrayList sa = match.getSeeAlso();

                for (int j = 0; j < sa.size(); j++) {
                    HDIEntry samatch = (HDIEntry) sa.get(j);
                    hdiResults.add(samatch);
                }
            }
        } else {
            // Tokens are OR-ed: an entry matching any token is kept. The set stores the same entry
            // once even if it matches several tokens or is reached both directly and as a
            // see-also.
            HashSet temp = new HashSet();

            while (st.hasMoreTokens()) {
                String ss = st.nextToken();

                Enumeration items = hdiEntries.elements();

                while (items.hasMoreElements()) {
                    HDIEntry oneItem = (HDIEntry) items.nextElement();

                    if (oneItem.search(ss))
                        temp.add(oneItem);

                    // See-also entries are searched too, so a match can come from an entry that is
                    // not in hdiEntries.
                    ArrayList sas = oneItem.getSeeAlso();

                    for (int k = 0; k < sas.size(); k++) {
                        HDIEntry sasmatch = (HDIEntry) sas.get(k);
                        if (sasmatch.search(ss))
                            temp.add(sasmatch);
                    }
                }
            }

            // With no hits, a single placeholder entry quotes the raw input, so the result card is
            // never empty after a typed search.
            if (temp.size() == 0) {
                hdiResults.add(
                        new HDIEntry(
                                ResourceBundleHelper.getString(bundle, "NoMatchesFound"),
                                ResourceBundleHelper.getString(bundle, "NoMatchesFor") + " \"" + hdiInput.getText() + "\" " +
                                        ResourceBundleHelper.getString(bundle, "WereFoundTryToSearchForDifferentPattern"),
                                false));
            }

            // HashSet iteration order is unspecified, so matches appear in no particular order.
            hdiResults.addAll(temp);
        }

        // Replacing the list data clears its selection, which empties the text pane; selecting
        // index 0 then fires valueChanged to show the first description.
        hdiResultsList.setListData(hdiResults); /// display elements
        hdiResultsList.setSelectedIndex(0);     /// activate first element
        hdiLayout.show(this, "Result");
    }

    void doBack(ActionEvent event) {
        hdiLayout.show(this, "Query");
    }

}
