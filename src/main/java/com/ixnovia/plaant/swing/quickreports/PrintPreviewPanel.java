/*
 * Builds a print preview panel with a toolbar of navigation and print buttons at the top, a
 * scrollable PrintPreviewCanvas showing the engine's pages in the centre, and a status label at
 * the bottom. Every button reports to actionPerformed. It either moves the canvas to another page,
 * relying on the canvas to clamp the index, or asks the engine to print. Afterwards it refreshes
 * button states, status text and the canvas. The icons are static, so panels share them once they
 * are loaded.
 */
package com.ixnovia.plaant.swing.quickreports;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.swing.ImageLoader;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * All print preview panel, with navigation and some buttons. It also places preview canvas to scrollable
 * view frame, and takes pages from the print engine.
 */
public class PrintPreviewPanel extends JPanel implements ActionListener
{

    JPanel fControlPanel;

    PrintPreviewCanvas fCanvas;

    JButton fFirstPage;

    JButton fPrevPage;

    JButton fNextPage;

    JButton fLastPage;

    JButton fPrint;

    JButton fClose;

    JButton fExport;

    JLabel fStatusText;

    /**
     * Resolved when each panel is created, from the environment's client bundle name and locale;
     * it supplies the tooltip, button and status strings.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(Environment
            .get().getClientBundleName(), Environment.get().getLocale());

    PrintEngine fEngine;

    /**
     * Passed unchanged to the engine's doPrinting when the print button is pressed.
     */
    Frame frame;

    /**
     * Constructs new print preview panel.
     * @param engine Print engine containing pre-filled report.
     * @param frame Optional frame where print preview is contained.
     * It is passed to the print engine when printing.
     */
    public PrintPreviewPanel(PrintEngine engine, Frame frame)
    {
        this.frame = frame;
        fEngine = engine;

        // Each icon is loaded only while its static field is still null, so later panels reuse
        // icons already loaded by an earlier one.
        if (firstIcon == null) {
          firstIcon = ImageLoader.get("media/First16.gif");
        }
        if (prevIcon == null) {
          prevIcon = ImageLoader.get("media/PlayBack16.gif");
        }
        if (nextIcon == null) {
          nextIcon = ImageLoader.get("media/Play16.gif");
        }
        if (lastIcon == null) {
          lastIcon = ImageLoader.get("media/Last16.gif");
        }
        if (printIcon == null) {
          printIcon = ImageLoader.get("general/PrintPreview16.gif");
        }
        if (exportIcon == null) {
          exportIcon = ImageLoader.get("general/Export16.gif");
        }

        setLayout(new BorderLayout(0, 0));

        fControlPanel = new JPanel();
        // Axis 0 is BoxLayout.X_AXIS, so the buttons line up in a horizontal row.
        fControlPanel.setLayout(new BoxLayout(fControlPanel, 0));
        Insets zeroMargin = new Insets(0, 0, 0, 0);

        fFirstPage = new JButton(firstIcon);
        fFirstPage.setMargin(zeroMargin);
        fFirstPage.setToolTipText(ResourceBundleHelper.getString(bundle, "PageFirst"));
        fFirstPage.setSelected(false);
        fFirstPage.addActionListener(this);
        fControlPanel.add(fFirstPage);

        fPrevPage = new JButton(prevIcon);
        fPrevPage.setMargin(zeroMargin);
        fPrevPage.setToolTipText(ResourceBundleHelper.getString(bundle, "PagePrevious"));
        fPrevPage.setSelected(false);
        fPrevPage.addActionListener(this);
        fControlPanel.add(fPrevPage);

        fNextPage = new JButton(nextIcon);
        fNextPage.setMargin(zeroMargin);
        fNextPage.setToolTipText(ResourceBundleHelper.getString(bundle, "PageNext"));
        fNextPage.setSelected(false);
        fNextPage.addActionListener(this);
        fControlPanel.add(fNextPage);

        fLastPage = new JButton(lastIcon);
        fLastPage.setMargin(zeroMargin);
        fLastPage.setToolTipText(ResourceBundleHelper.getString(bundle, "PageLast"));
        fLastPage.setSelected(false);
        fLastPage.addActionListener(this);
        fControlPanel.add(fLastPage);

        // The glue takes up the spare width, pushing the print button to the right end of the
        // toolbar.
        fControlPanel.add(Box.createHorizontalGlue());

        fPrint = new JButton(printIcon);
        fPrint.setMargin(zeroMargin);
        fPrint.setToolTipText(ResourceBundleHelper.getString(bundle, "Print"));
        fPrint.setSelected(false);
        fPrint.addActionListener(this);
        fControlPanel.add(fPrint);

        fClose = new JButton(ResourceBundleHelper.getString(bundle, "ButtonClose"));
        fClose.setSelected(false);
        fClose.addActionListener(this);

        add("North", fControlPanel);

        // The canvas must exist and hold the engine's pages before getStatusText and EnableButtons
        // run below, because both read its page index and count.
        fCanvas = new PrintPreviewCanvas();
        fCanvas.setPages(fEngine.getPages());
        JScrollPane pane = new JScrollPane(fCanvas);
        add("Center", pane);
        JPanel statusBar = new JPanel();
        statusBar.setLayout(new BorderLayout(8, 2));

        fStatusText = new JLabel(getStatusText());
        statusBar.add("South", fStatusText);
        add("South", statusBar);

        EnableButtons();
    }

    private String getStatusText()
    {
        final int zoom = (int) (fCanvas.getZoomFactor() * 100.0);
        // The canvas index is zero based and is shown one based, e.g. index 0 is displayed as page
        // 1.
        final int page = fCanvas.getCurrentPageIdx() + 1;

        return ResourceBundleHelper.getString(bundle, "Page")
                + " " + page;
    }

    private void EnableButtons()
    {
        // First/previous are enabled only past the first page, and next/last only before the last.
        // With 3 pages at index 2, next and last are disabled. With no pages the count is 0, so 0
        // < -1 fails and all four are disabled.
        fFirstPage.setEnabled(fCanvas.getCurrentPageIdx() > 0);
        fPrevPage.setEnabled(fCanvas.getCurrentPageIdx() > 0);
        fNextPage.setEnabled(fCanvas.getCurrentPageIdx() < fCanvas.getPagesCount() - 1);
        fLastPage.setEnabled(fCanvas.getCurrentPageIdx() < fCanvas.getPagesCount() - 1);
    }

    public void actionPerformed(ActionEvent e)
    {

        Object src = e.getSource();
        // Out-of-range targets are clamped by setCurrentPageIdx: previous from index 0 asks for -1
        // and stays at 0, and last with no pages leaves the index unchanged because there are no
        // pages to clamp to.
        if (src == fFirstPage) {
            fCanvas.setCurrentPageIdx(0);
        } else if (src == fPrevPage) {
            fCanvas.setCurrentPageIdx(fCanvas.getCurrentPageIdx() - 1);
        } else if (src == fNextPage) {
            fCanvas.setCurrentPageIdx(fCanvas.getCurrentPageIdx() + 1);
        } else if (src == fLastPage) {
            fCanvas.setCurrentPageIdx(fCanvas.getPagesCount() - 1);
        }  else if (src == fPrint) {
            // Printing does not change the page but still falls through to the refresh below.
            fEngine.doPrinting(frame, "Testovac\uFFFD_tisk");
        }
        else
            return;

        // Reached only for the handled buttons; events from any other source returned above
        // without a refresh.
        EnableButtons();

        fStatusText.setText(getStatusText());
        fCanvas.repaint();

    }

    private static ImageIcon
           firstIcon, prevIcon, nextIcon, lastIcon, exportIcon, printIcon;

}
