/*
 * Builds a printable report layout from the current record table and its metadata, then shows it
 * in a modal print preview dialog when the action fires. actionPerformed first supplies empty
 * group and layout metadata where they are missing. CreateFormFromControler then sizes the page,
 * scales each on-screen column width to the print area, creates the sections and hands each one to
 * a Fill method. FillTable must run before the footer and group fillers, because it records each
 * column's horizontal span in fColPositions and they read it to place sums and boxes. The finished
 * form goes to a PrintEngine, which prepares pages from a QuickReportConnector over the same
 * model.
 */
package com.ixnovia.plaant.swing.quickreports;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Columns;
import com.ixnovia.plaant.metadata.Group;
import com.ixnovia.plaant.metadata.Layout;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.metadata.Sort;
import com.ixnovia.plaant.swing.ControlPanel;
import com.ixnovia.plaant.swing.LayerManagerController;
import com.ixnovia.plaant.swing.Table;
import com.ixnovia.plaant.swing.dialogs.Dialogs;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumnModel;

public class QuickReportAction implements ActionListener {

  // per column: width = start x, height = end x
  Dimension[] fColPositions;

  /**
   * Margin on all four sides: the print area starts at (50, 50) and is 100 units narrower and
   * shorter than the page, e.g. 495 wide when the page width is 595.
   */
  public final static int koDefaultMargin = 50;
  /**
   * Only the first two entries are read here: index 0 is the portrait width and landscape height,
   * and index 1 is the other way round.
   */
  public final static int[] koPtSizes = {595, 842, 595, 842, 595, 842, 595, 842, 595, 842, 595, 842, 595, 842, 595, 842};

  /**
   * Source of the table, its metadata and the desk name; it has no default, so setRtm must be
   * called before actionPerformed runs.
   */
  private RecordTableModel rtm;
  private ControlPanel controlPanel;
  /**
   * Resolved once per instance from the environment's client bundle name and locale; only the
   * preview dialog title is read from it.
   */
  private ResourceBundle bundle = ResourceBundle.getBundle(Environment.get().getClientBundleName(), Environment.get().getLocale());

  /**
   * The control panel is used only as the owner of the wait indicator shown while the report is
   * built.
   */
  public QuickReportAction(ControlPanel controlPanel) {
    this.controlPanel = controlPanel;
  }

  /**
   * Copies the text, writing each double quote as a backslash followed by the quote, so a part can
   * sit inside a quoted literal of the header/footer expression. Each pass copies up to the next
   * quote, and the remainder is appended once no quote is left; e.g. say "hi" becomes say \"hi\".
   */
  private String EscapeQuotes(String txt) {
    StringBuffer buff = new StringBuffer();
    int pos = 0;
    while (true) {
      int pos2 = txt.indexOf('"', pos);
      if (pos2 == -1) {
        buff.append(txt.substring(pos));
        break;
      }
      buff.append(txt.substring(pos, pos2));
      buff.append("\\\"");
      pos = pos2 + 1;
    }

    return buff.toString();
  }

  // Turns text with %d, %t, %u, %p placeholders (and %% escapes) into a print expression
  private String FormatHeaderFooterText(String text) {
    if ((text == null) || (text.length() == 0)) {
      return null;
    }

    Collection parts = new ArrayList();
    String curText = new String(text);
    while (curText.length() > 0) {
      int i = curText.indexOf('%');
      // Text with no %, or with a % as its last character, ends the scan, and the rest is kept as
      // literal text.
      if ((i == -1) || (i == (curText.length() - 1))) {
        parts.add(curText);
        break;
      }
      switch (curText.charAt(i + 1)) {
        case '%':
          parts.add(curText.substring(0, i + 1));
          curText = curText.substring(i + 2);
          break;
        case 'd':
          parts.add(curText.substring(0, i));
          parts.add("%d");
          curText = curText.substring(i + 2);
          break;
        case 't':
          parts.add(curText.substring(0, i));
          parts.add("%t");
          curText = curText.substring(i + 2);
          break;
        case 'u':
          parts.add(curText.substring(0, i));
          parts.add("%u");
          curText = curText.substring(i + 2);
          break;
        case 'p':
          parts.add(curText.substring(0, i));
          parts.add("%p");
          curText = curText.substring(i + 2);
          break;
        // Any other letter after %: the % stays in the literal and scanning resumes at the letter
        // itself, so %x prints as %x.
        default:
          parts.add(curText.substring(0, i + 1));
          curText = curText.substring(i + 1);
      }
    }
    Iterator it = parts.iterator();
    StringBuffer expr = new StringBuffer("=headerFooter");
    boolean notFirst = false;
    String part;
    while (it.hasNext()) {
      part = (String) it.next();
      // The first part follows the prefix directly, and later parts are preceded by " + ". A
      // leading placeholder yields an empty literal first, e.g. %d alone gives =headerFooter"" +
      // date().
      if (notFirst) {
        expr.append(" + ");
      } else {
        notFirst = true;
      }

      if (part.equals("%d")) {
        expr.append("date()");
      } else if (part.equals("%t")) {
        expr.append("time()");
      } else if (part.equals("%u")) {
        expr.append("user()");
      } else if (part.equals("%p")) {
        expr.append("pgnum()");
      } else {
        expr.append("\"" + EscapeQuotes(part) + "\"");
      }
    }

    return expr.toString();
  }

  /**
   * Lays out up to three header slots across the form width and draws a rule beneath them. With no
   * center slot, the left and right slots split the width in halves. With only a center slot, it
   * spans the full width; otherwise each slot takes a third, e.g. width 495 gives 165 each at x 0,
   * 165 and 330. Missing side slots get empty StaticFields so the positions stay fixed, and the
   * section collapses to height 0 when headers are off or all slots are empty.
   */
  private void FillPageHeader(Form form, Metadata metadata, Section section, JComponent component) {
    String left = FormatHeaderFooterText(metadata.getLayout().getHeaderLeft());
    String center = FormatHeaderFooterText(metadata.getLayout().getHeaderCenter());
    String right = FormatHeaderFooterText(metadata.getLayout().getHeaderRight());

    if (!metadata.getLayout().isPrintHeader() || ((left == null) && (center == null) && (right == null))) {
      section.setHeight(0);
      return;
    }

    StaticField fld;
    Rectangle loc;

    if (center == null) {
      if (left == null) {
        fld = new StaticField("", component);
      } else {
        fld = new PrintField(left, component);
      }
      loc = fld.getPreferredLocation();
      loc.width = form.getWidth() / 2;
      loc.x = 0;
      loc.y = 0;
      fld.setLocation(loc);
      section.addField(fld);

      if (right == null) {
        fld = new StaticField("", component);
      } else {
        fld = new PrintField(right, component);
      }
      loc = fld.getPreferredLocation();
      loc.width = form.getWidth() / 2;
      loc.x = loc.width;
      loc.y = 0;
      fld.setLocation(loc);
      fld.setAlignment((byte) 3);
      section.addField(fld);
    } else if ((left == null) && (right == null)) {
      fld = new PrintField(center, component);
      loc = fld.getPreferredLocation();
      loc.width = form.getWidth();
      loc.x = 0;
      loc.y = 0;
      fld.setLocation(loc);
      fld.setAlignment((byte) 2);
      section.addField(fld);
    } else {
      if (left == null) {
        fld = new StaticField("", component);
      } else {
        fld = new PrintField(left, component);
      }
      loc = fld.getPreferredLocation();
      loc.width = form.getWidth() / 3;
      loc.x = 0;
      loc.y = 0;
      fld.setLocation(loc);
      section.addField(fld);

      fld = new PrintField(center, component);
      loc = fld.getPreferredLocation();
      loc.width = form.getWidth() / 3;
      loc.x = loc.width;
      loc.y = 0;
      fld.setLocation(loc);
      fld.setAlignment((byte) 2);
      section.addField(fld);

      if (right == null) {
        fld = new StaticField("", component);
      } else {
        fld = new PrintField(right, component);
      }
      loc = fld.getPreferredLocation();
      loc.width = form.getWidth() / 3;
      loc.x = loc.width << 1;
      loc.y = 0;
      fld.setLocation(loc);
      fld.setAlignment((byte) 3);
      section.addField(fld);

    }

    Decoration dec;
    // The fields sit at y 0. The rule and the section height come from the height of the last
    // field placed, 4 and 7 units below the top.
    dec = new Decoration((byte) 1, (byte) 1, new Point(0, loc.height + 4), new Point(form.getWidth() - 1, loc.height + 4));
    section.addDecoration(dec);

    section.setHeight(loc.height + 7);
  }

  /**
   * The report header is always empty: the section is kept but given height 0.
   */
  private void FillReportHeader(Form form, Metadata metadata, Section section, JComponent component) {
    section.setHeight(0);
  }

  /**
   * Runs only when page grouping is enabled; otherwise it sets height 0, which FillPageFooter then
   * uses as the starting y for its own content.
   */
  private void FillPageGroup(Form form, Metadata metadata, Section section, JComponent component) {
    if (!metadata.getGroup().isGroupPage()) {
      section.setHeight(0);
      return;
    }

    Columns cols = metadata.getColumns();
    int fldCount = cols.getColumnCount();
    Column sumCol = null;

    String fontName = "sansserif-plain-9";
    Font ft = Font.decode(fontName);

    Decoration dec;
    // Two full-width rules at y 1 and 3 open the block, and the height starts at 4 so that a block
    // with no summed columns still shows them.
    dec = new Decoration((byte) 1, (byte) 1, new Point(0, 1), new Point(form.getWidth(), 1));
    section.addDecoration(dec);

    dec = new Decoration((byte) 1, (byte) 1, new Point(0, 3), new Point(form.getWidth(), 3));
    section.addDecoration(dec);
    section.setHeight(4);

    // Each column grouped under the page group gets a pageSum field inside its recorded span,
    // inset 2 on each side, and a box around it. The height is overwritten for each such column,
    // so it ends as the last summed field's height plus 7; a span of (0, 123) puts the field at x
    // 2 with width 119.
    for (int i = 0; i < fldCount; i++) {
      Column col = cols.getColumn(i);
      if (col.isGrouped("__pageGroup__")) {
        String expr = "=pageSum()";
        PrintField fld = new PrintField(expr, component);
        fld.setFont(ft);
        fld.setCol(col);
        fld.usePreferredLocation();

        Rectangle loc = fld.getLocation();
        loc.x = fColPositions[i].width + 2;
        loc.y = 5;
        loc.width = fColPositions[i].height - fColPositions[i].width - 4;
        fld.setLocation(loc);
        section.addField(fld);

        dec = new Decoration((byte) 2, (byte) 1, new Point(fColPositions[i].width, 3), new Point(fColPositions[i].height, loc.height + 7));
        dec.setWidth((byte) 2);
        section.addDecoration(dec);

        section.setHeight(loc.height + 7);

        sumCol = col;
      }
    }

    // Runs only when at least one column was summed. The count line goes 2 below the sums across
    // the full width, and the height grows by the line's height plus 8.
    if (sumCol != null) {
      String expr;
      Field fld;
      // Counts records under the last summed column. The key is the group name followed by that
      // column's name.
      expr = "=sgroupCount(" + "__pageGroup__" + sumCol.getColumnName() + ")";
      fld = new PrintField(expr, component);
      fld.usePreferredLocation();
      Rectangle loc = fld.getLocation();
      loc.x = 0;
      loc.y = section.getHeight() + 2;
      loc.width = form.getWidth();
      fld.setLocation(loc);
      section.addField(fld);

      section.setHeight(section.getHeight() + 8 + loc.height);
    }
  }

  /**
   * Builds the page footer below the page-group block: FillPageGroup fills the same section first,
   * and its resulting height becomes yPos. The footer slots use the same half, full or third
   * layout as the page header, shifted down to yPos + 6, with the rule at yPos + 2 above them.
   * When footers are off or every slot is empty, it returns early and leaves the section at the
   * group block's height.
   */
  private void FillPageFooter(Form form, Metadata metadata, Section section, JComponent component) {
    String left = FormatHeaderFooterText(metadata.getLayout().getFooterLeft());
    String center = FormatHeaderFooterText(metadata.getLayout().getFooterCenter());
    String right = FormatHeaderFooterText(metadata.getLayout().getFooterRight());

    FillPageGroup(form, metadata, section, component);

    int yPos = section.getHeight();
    if (!metadata.getLayout().isPrintFooter() || ((left == null) && (center == null) && (right == null))) {
      return;
    }

    StaticField fld;
    Rectangle loc;

    if (center == null) {
      if (left == null) {
        fld = new StaticField("", component);
      } else {
        fld = new PrintField(left, component);
      }
      loc = fld.getPreferredLocation();
      loc.width = form.getWidth() / 2;
      loc.x = 0;
      loc.y = 6 + yPos;
      fld.setLocation(loc);
      section.addField(fld);

      if (right == null) {
        fld = new StaticField("", component);
      } else {
        fld = new PrintField(right, component);
      }
      loc = fld.getPreferredLocation();
      loc.width = form.getWidth() / 2;
      loc.x = loc.width;
      loc.y = 6 + yPos;
      fld.setLocation(loc);
      fld.setAlignment((byte) 3);
      section.addField(fld);
    } else if ((left == null) && (right == null)) {
      fld = new PrintField(center, component);
      loc = fld.getPreferredLocation();
      loc.width = form.getWidth();
      loc.x = 0;
      loc.y = 6 + yPos;
      fld.setLocation(loc);
      fld.setAlignment((byte) 2);
      section.addField(fld);
    } else {
      if (left == null) {
        fld = new StaticField("", component);
      } else {
        fld = new PrintField(left, component);
      }
      loc = fld.getPreferredLocation();
      loc.width = form.getWidth() / 3;
      loc.x = 0;
      loc.y = 6 + yPos;
      fld.setLocation(loc);
      section.addField(fld);

      fld = new PrintField(center, component);
      loc = fld.getPreferredLocation();
      loc.width = form.getWidth() / 3;
      loc.x = loc.width;
      loc.y = 6 + yPos;
      fld.setLocation(loc);
      fld.setAlignment((byte) 2);
      section.addField(fld);

      if (right == null) {
        fld = new StaticField("", component);
      } else {
        fld = new PrintField(right, component);
      }
      loc = fld.getPreferredLocation();
      loc.width = form.getWidth() / 3;
      loc.x = loc.width << 1;
      loc.y = 6 + yPos;
      fld.setLocation(loc);
      fld.setAlignment((byte) 3);
      section.addField(fld);

    }

    Decoration dec;
    dec = new Decoration((byte) 1, (byte) 1, new Point(0, 2 + yPos), new Point(form.getWidth() - 1, 2 + yPos));
    section.addDecoration(dec);

    // Example: a group block of height 30 and a footer field 12 high give a final height of 49.
    section.setHeight(yPos + loc.height + 7);
  }


  /**
   * Mirrors FillPageGroup for the whole report. It runs only when report grouping is enabled and
   * draws three rules at y 1, 3 and 5. It places reportSum fields at y 7 for columns grouped under
   * the report group and closes each box at the field height plus 9.
   */
  private void FillReportFooter(Form form, Metadata metadata, Section section, JComponent component) {
    if (!metadata.getGroup().isGroupReport()) {
      section.setHeight(0);
      return;
    }

    Columns cols = metadata.getColumns();
    int fldCount = cols.getColumnCount();
    Column sumCol = null;

    String fontName = "sansserif-plain-9";
    Font ft = Font.decode(fontName);

    Decoration dec;
    dec = new Decoration((byte) 1, (byte) 1, new Point(0, 1), new Point(form.getWidth(), 1));
    section.addDecoration(dec);

    dec = new Decoration((byte) 1, (byte) 1, new Point(0, 3), new Point(form.getWidth(), 3));
    section.addDecoration(dec);

    dec = new Decoration((byte) 1, (byte) 1, new Point(0, 5), new Point(form.getWidth(), 5));
    section.addDecoration(dec);
    section.setHeight(6);

    for (int i = 0; i < fldCount; i++) {
      Column col = cols.getColumn(i);
      if (col.isGrouped("__reportGroup__")) {
        String expr = "=reportSum()";
        PrintField fld = new PrintField(expr, component);
        fld.setFont(ft);
        fld.setCol(col);
        fld.usePreferredLocation();

        Rectangle loc = fld.getLocation();
        loc.x = fColPositions[i].width + 2;
        loc.y = 7;
        loc.width = fColPositions[i].height - fColPositions[i].width - 4;
        fld.setLocation(loc);
        section.addField(fld);

        dec = new Decoration((byte) 2, (byte) 1, new Point(fColPositions[i].width, 5), new Point(fColPositions[i].height, loc.height + 9));
        dec.setWidth((byte) 2);
        section.addDecoration(dec);

        section.setHeight(loc.height + 9);

        sumCol = col;
      }
    }

    if (sumCol != null) {
      String expr;
      Field fld;
      // Same count key scheme as the page group: the report group name comes first, followed by
      // the last summed column's name.
      expr = "=sgroupCount(" + "__reportGroup__" + sumCol.getColumnName() + ")";
      fld = new PrintField(expr, component);
      fld.usePreferredLocation();
      Rectangle loc = fld.getLocation();
      loc.x = 0;
      loc.y = section.getHeight() + 2;
      loc.width = form.getWidth();
      fld.setLocation(loc);
      section.addField(fld);

      section.setHeight(section.getHeight() + 8 + loc.height);
    }
  }

  /**
   * Fills the subtotal section for one grouped sort column. It opens with a rule up to the end of
   * the last column and adds a result field and box for each column grouped under grpCol's name.
   * Then come a full-width group info line, an optional record count and a closing rule. It reads
   * fColPositions, so FillTable must already have run for the same columns.
   */
  private void FillGroup(Form form, Metadata metadata, Section section, Column grpCol, JComponent component) {
    Columns cols = metadata.getColumns();
    int fldCount = cols.getColumnCount();
    Column sumCol = null;

    String fontName = "sansserif-plain-9";
    Font ft = Font.decode(fontName);

    Decoration dec;
    // Index fldCount - 1 is the last column. Its end x is the table's right edge, which can fall
    // short of the form width because print widths are truncated.
    dec = new Decoration((byte) 1, (byte) 1, new Point(0, 0), new Point(fColPositions[fldCount - 1].height, 0));
    section.addDecoration(dec);

    section.setHeight(1);

    for (int i = 0; i < fldCount; i++) {
      Column col = cols.getColumn(i);
      if (col.isGrouped(grpCol.getColumnName())) {
        // Result fields start at y 2 inside a box that runs from the column's start to its end;
        // the section height follows the last such field, plus 4.
        String expr = "=result(" + grpCol.getColumnName() + ")";
        PrintField fld = new PrintField(expr, component);
        fld.setFont(ft);
        fld.setCol(col);
        fld.usePreferredLocation();

        Rectangle loc = fld.getLocation();
        loc.x = fColPositions[i].width + 2;
        loc.y = 2;
        loc.width = fColPositions[i].height - fColPositions[i].width - 4;
        fld.setLocation(loc);
        section.addField(fld);

        dec = new Decoration((byte) 2, (byte) 1, new Point(fColPositions[i].width, 0), new Point(fColPositions[i].height, loc.height + 4));
        dec.setWidth((byte) 2);
        section.addDecoration(dec);

        section.setHeight(loc.height + 4);

        sumCol = col;
      }
    }

    // The info line is keyed by the group column's alias, while the result and count fields use
    // its name.
    String expr = "=sgroupInfo(" + grpCol.getColumnAlias() + ")";
    PrintField fld = new PrintField(expr, component);
    fld.setFont(ft);
    fld.setCol(grpCol);
    fld.usePreferredLocation();

    Rectangle loc = fld.getLocation();
    loc.x = 0;
    loc.y = section.getHeight() + 1;
    loc.width = form.getWidth();
    fld.setLocation(loc);
    section.addField(fld);

    section.setHeight(section.getHeight() + 4 + loc.height);

    // Added only when the group settings ask for a count on this column. The line starts at the
    // current height and grows the section by its own height plus 8.
    if (metadata.getGroup().isCountForGroup(grpCol.getColumnName())) {
      expr = "=sgroupCount(" + grpCol.getColumnName() + ")";
      PrintField fld1 = new PrintField(expr, component);
      fld1.setFont(ft);
      fld1.setCol(null);
      fld1.usePreferredLocation();

      loc = fld1.getLocation();
      loc.x = 0;
      loc.y = section.getHeight();
      loc.width = form.getWidth();
      fld1.setLocation(loc);

      section.addField(fld1);

      section.setHeight(section.getHeight() + 8 + loc.height);
    }

    // Drawn last, one unit above the final height, so it sits under every line added before it; it
    // reaches one unit past the last column's end.
    dec = new Decoration((byte) 1, (byte) 1, new Point(0, section.getHeight() - 1), new Point(fColPositions[fldCount - 1].height + 1, section.getHeight() - 1));
    section.addDecoration(dec);
  }

  /**
   * Builds the table header, detail row and footer sections, and records each column's span in
   * fColPositions. Three layout flags control the title box, the column dividers and the row
   * rules; when the layout is null, titles and column dividers are on and row dividers are off.
   * Null columns return before fColPositions is touched, and an empty column list leaves it as an
   * empty array.
   */
  private void FillTable(Form form, Metadata metadata, Section tHead, Section tRow, Section tFoot, JComponent component) {
    Columns cols = metadata.getColumns();
    int yPos = 0;
    int fldCount = 0;

    boolean hLines = false;
    boolean vLines = true;
    boolean titles = true;

    if (metadata.getLayout() != null) {
      hLines = metadata.getLayout().isPrintRowDividers();
      vLines = metadata.getLayout().isPrintColumnDividers();
      titles = metadata.getLayout().isPrintColumnTitles();
    }

    if (cols == null) {
      return;
    }

    // The row section's ID gets a slash and the quick-report table name appended, e.g. table_row/
    // followed by that name.
    tRow.setID(tRow.getID() + "/" + QuickReportConnector.koQuickReportTableName);
    fldCount = cols.getColumnCount();
    fColPositions = new Dimension[fldCount];

    if (fldCount == 0) {
      return;
    }

    int colWidth = (form.getWidth() - fldCount * 5) / fldCount;
    int colNum = 0;
    int lastRowHeight = 18;
    int lastHeadHeight = 18;

    String fName = "sansserif-plain-9";
    Font pismo = Font.decode(fName);

    int colPos = 0;

    // For each sort rule whose column has grouping enabled, a virtual group field is added to the
    // row ahead of the data fields, in sort order. These are the same columns that get group
    // sections in CreateFormFromControler.
    if (metadata.hasSort()) {
      Sort sorts = metadata.getSort();
      for (int j = 0; j < sorts.getRulesCount(); j++) {
        Column col = sorts.getRule(j).getColumn();
        if (metadata.getGroup().isGroupEnabled(col.getColumnName())) {
          Field fld = new VirtualGroupField("=virtualGroup(" + col.getColumnName() + ")", null);
          tRow.addField(fld);
        }
      }
    }

    for (int i = 0; i < fldCount; i++) {
      Column col = cols.getColumn(i);
      // Each data field is keyed by the column name and hidden when only subtotals are printed;
      // for grouped columns, the grouping expression replaces the key.
      PrintField fld = new PrintField(col.getColumnName(), component);
      fld.setCol(col);
      fld.setHidden(metadata.getLayout().isPrintSubtotalsOnly());

      if (col.isGrouped()) {
        String expr = col.getGroupingExpression();
        fld.setID(expr);
      }

      fld.setFont(pismo);
      fld.usePreferredLocation();
      Rectangle loc = fld.getLocation();
      // Fields are inset 3 from the column's start and made 5 narrower than its print width. E.g.
      // print widths 123 and 371 give fields at x 3 and 126 with widths 118 and 366, and spans (0,
      // 123) and (123, 494).
      loc.x = 3 + colPos;
      loc.y = 2;
      loc.width = col.getPrintWidth() - 5;
      fld.setLocation(loc);

      fColPositions[i] = new Dimension(colPos, colPos + col.getPrintWidth());

      tRow.addField(fld);
      // Row and header heights come from the last column's field, plus 6.
      lastRowHeight = loc.height;

      if (titles) {
        // The title's ID is built from the field ID, so a grouped column's title is named after
        // its grouping expression.
        StaticField popisek = new StaticField(fld.getID() + "_title", component);
        popisek.usePreferredLocation();
        popisek.setText(col.getColumnAlias());
        popisek.usePreferredLocation();
        loc = popisek.getLocation();
        loc.x = 3 + colPos;
        loc.y = 2;
        loc.width = col.getPrintWidth() - 5;
        popisek.setLocation(loc);
        tHead.addField(popisek);

        lastHeadHeight = loc.height;
      }

      colNum++;

      colPos += col.getPrintWidth();
    }

    tRow.setHeight(lastRowHeight + 6);

    Decoration dec;

    // With titles, a box of width 2 surrounds the header. Without titles but with any lines, the
    // header shrinks to a single top rule of height 2; with neither, it is empty.
    if (titles) {
      tHead.setHeight(lastHeadHeight + 6);

      dec = new Decoration((byte) 2, (byte) 1, new Point(0, 0), new Point(form.getWidth() - 1, tHead.getHeight() - 1));
      dec.setWidth((byte) 2);
      tHead.addDecoration(dec);
    } else if (hLines || vLines) {
      dec = new Decoration((byte) 1, (byte) 1, new Point(0, 0), new Point(form.getWidth() - 1, 0));
      dec.setWidth((byte) 2);
      tHead.addDecoration(dec);

      tHead.setHeight(2);
    } else {
      tHead.setHeight(0);
    }

    if (titles || vLines) {
      colPos = 0;

      // Inner dividers sit at each running column end except the last, e.g. only at x 123 for two
      // columns; the outer edges are drawn separately below.
      for (int i = 0; i < (fldCount - 1); i++) {
        Column col = cols.getColumn(i);
        colPos += col.getPrintWidth();

        if (titles) {
          dec = new Decoration((byte) 1, (byte) 1, new Point(colPos, 0), new Point(colPos, tHead.getHeight() - 1));
          tHead.addDecoration(dec);
        }

        if (vLines) {
          dec = new Decoration((byte) 1, (byte) 1, new Point(colPos, 0), new Point(colPos, tRow.getHeight() - 1));
          tRow.addDecoration(dec);
        }
      }
    }

    // The outer vertical edges have width 2, sit at x 0 and at the form width minus 2, and span
    // the full row height.
    if (vLines) {
      dec = new Decoration((byte) 1, (byte) 1, new Point(0, 0), new Point(0, tRow.getHeight()));
      dec.setWidth((byte) 2);
      tRow.addDecoration(dec);

      dec = new Decoration((byte) 1, (byte) 1, new Point(form.getWidth() - 2, 0), new Point(form.getWidth() - 2, tRow.getHeight()));
      dec.setWidth((byte) 2);
      tRow.addDecoration(dec);
    }

    // Row dividers add a rule at the bottom of each row and grow the row by 1. The footer then
    // gets a top rule and height 6, as it also does with column dividers alone, where that rule is
    // drawn at width 2.
    if (hLines) {
      dec = new Decoration((byte) 1, (byte) 1, new Point(0, tRow.getHeight()), new Point(form.getWidth() - 1, tRow.getHeight()));
      tRow.addDecoration(dec);
      tRow.setHeight(tRow.getHeight() + 1);


      dec = new Decoration((byte) 1, (byte) 1, new Point(0, 0), new Point(form.getWidth() - 1, 0));
      tFoot.addDecoration(dec);
      tFoot.setHeight(6);
    } else if (vLines) {
      dec = new Decoration((byte) 1, (byte) 1, new Point(0, 0), new Point(form.getWidth() - 1, 0));
      dec.setWidth((byte) 2);
      tFoot.addDecoration(dec);

      tFoot.setHeight(6);

    } else {
      tFoot.setHeight(0);
    }
  }

  /**
   * Builds the form for the given metadata. The page size comes from koPtSizes, swapped for
   * landscape, and the print area is inset by koDefaultMargin. Column print widths are scaled from
   * the live JTable column widths and matched by index, so the metadata must list at least as many
   * columns as the table's column model.
   */
  private Form CreateFormFromControler(Metadata ctrl) {
    Form aNewForm = new Form("quick-report", rtm.getDeskName(), true, false);

    aNewForm.setLandscape(ctrl.getLayout().isLandscape());

    int width, height;

    if (aNewForm.isLandscape()) {
      width = koPtSizes[1];
      height = koPtSizes[0];
    } else {
      width = koPtSizes[0];
      height = koPtSizes[1];
    }

    Rectangle printArea = new Rectangle(koDefaultMargin, koDefaultMargin, width - 2 * koDefaultMargin, height - 2 * koDefaultMargin);

    aNewForm.setWidth(printArea.width);
    aNewForm.setPrintArea(printArea);
    aNewForm.setPageSize(new Dimension(width, height));

    Table table = rtm.getTable();
    TableColumnModel tModel = table.getJTable().getColumnModel();
    int totalWidth = 0;
    int widths[] = new int[tModel.getColumnCount()];
    int i;
    for (i = 0; i < widths.length; i++) {
      widths[i] = tModel.getColumn(i).getWidth();
      totalWidth += widths[i];
    }

    Columns cols = ctrl.getColumns();
    for (i = 0; i < widths.length; i++) {
      // Each print width is the column's truncated share of the total screen width; e.g. screen
      // widths 100 and 300 with a print area of 495 give 123 and 371, leaving 1 unit unused.
      cols.getColumn(i).setPrintWidth((int) (((double) printArea.width * widths[i]) / totalWidth));
    }

    // Sections are created in page order with initial heights; the fillers set their own heights
    // as they lay content out.
    Section pgHdSec = aNewForm.addSection("page_header", 50);
    Section hdSec = aNewForm.addSection("report_header", 150);
    Section tbHdSec = aNewForm.addSection("table_header", 50);
    Section tbRowSec = aNewForm.addSection("table_row", 50);
    Section tbFtSec = aNewForm.addSection("table_footer", 50);
    Section ftSec = aNewForm.addSection("report_footer", 150);
    Section pgFtSec = aNewForm.addSection("page_footer", 50);

    // FillTable runs first because it fills fColPositions, which FillReportFooter, FillPageFooter
    // (through FillPageGroup) and FillGroup all read.
    FillTable(aNewForm, ctrl, tbHdSec, tbRowSec, tbFtSec, table);

    FillPageHeader(aNewForm, ctrl, pgHdSec, table);
    FillReportHeader(aNewForm, ctrl, hdSec, table);

    FillReportFooter(aNewForm, ctrl, ftSec, table);
    FillPageFooter(aNewForm, ctrl, pgFtSec, table);


    // One group section is added after the page footer for each sort rule whose column has
    // grouping enabled; its name is table/group/ followed by the column name.
    if (ctrl.hasSort()) {
      Sort sorts = ctrl.getSort();
      for (int j = 0; j < sorts.getRulesCount(); j++) {
        Column col = sorts.getRule(j).getColumn();
        if (ctrl.getGroup().isGroupEnabled(col.getColumnName())) {
          Section grpSec = aNewForm.addSection("table/group/" + col.getColumnName(), 50);
          FillGroup(aNewForm, ctrl, grpSec, col, table);
        }
      }
    }

    return aNewForm;
  }

  /**
   * Shows the wait indicator while the form is built and pages are prepared, then opens a 640 by
   * 480 modal preview centered on the main frame. Group and layout are created empty when absent,
   * because the fillers call getGroup() and getLayout() without null checks.
   */
  public void actionPerformed(ActionEvent e) {
    Dialogs.showWaitPlease(controlPanel.getRootPane());
    Metadata mtd = rtm.getMetadata();

    if (mtd.getGroup() == null) {
      mtd.setGroup(new Group());
    }

    if (mtd.getLayout() == null) {
      mtd.setLayout(new Layout());
    }

    Form form = CreateFormFromControler(rtm.getMetadata());

    JFrame parent = LayerManagerController.getLayerManagerController(null).getMainFrame();
    JDialog frame = new JDialog(parent);

    frame.setModal(true);
    frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    frame.setTitle(ResourceBundleHelper.getString(bundle, "PrintPreview"));
    frame.getContentPane().setLayout(new BorderLayout(0, 0));

    PrintEngine engine = new PrintEngine();
    engine.setForm(form);

    // The engine gets the subtotals-only flag directly, in addition to the hidden flag that
    // FillTable set on each data field.
    engine.setPrintSubtotalsOnly(mtd.getLayout().isPrintSubtotalsOnly());
    engine.preparePages(new QuickReportConnector(rtm));

    Dialogs.hideWaitPlease(controlPanel.getRootPane());
    
    PrintPreviewPanel preview = new PrintPreviewPanel(engine, parent);
    frame.getContentPane().add("Center", preview);

    frame.setSize(new Dimension(640, 480));

    frame.setLocationRelativeTo(parent);

    // Escape is bound on the dialog's root pane for the whole focused window, so it closes the
    // preview whichever child has focus.
    KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
    Action escapeAction = new CancelAction(frame);
    frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
    frame.getRootPane().getActionMap().put("ESCAPE", escapeAction);

    // The dialog is modal, so this call blocks until it is closed.
    frame.show();
  }

  /**
   * Disposes the dialog it was built for; actionPerformed binds it to the Escape key.
   */
  class CancelAction extends AbstractAction {

    JDialog dialog;

    public CancelAction(JDialog dialog) {
      this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
      dialog.dispose();
    }
  };

  /**
   * Replaces the model used by the next actionPerformed; the form, the column widths and the
   * printed data all come from it.
   */
  public void setRtm(RecordTableModel model) {
    rtm = model;
  }
}
