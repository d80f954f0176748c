/*
 * Holds an editable layout of sections stacked top to bottom, each owning fields and decorations
 * located relative to their own section, with the hit testing, selection, drag, resize, alignment,
 * spacing, ordering, locking and marquee operations a visual designer uses. Form-wide y values map
 * to a section by summing the heights of the sections above it. Most edits act on every element
 * whose selected flag is set, across all sections, while addField and ResizeSelectedSection act on
 * the active section index. Load and Save exchange a tagged binary object stream whose layout must
 * match on both sides, and ExportXML writes XML with bundle-supplied names.
 */
package com.ixnovia.plaant.swing.quickreports;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComponent;

public class Form {
    /**
     * Loaded when the class initializes, using the bundle name and locale the Environment reports;
     * GetPrefixID reads its fallback string from it and isFieldInForm reads its label suffix from
     * it.
     */
    static ResourceBundle formBundle =
            ResourceBundle.getBundle(Environment.get().getClientBundleName(),
                    Environment.get().getLocale());

    public static final String REPORT_PAGE_HEADER = "page_header"; //$NON-NLS-1$
    public static final String REPORT_PAGE_FOOTER = "page_footer"; //$NON-NLS-1$
    public static final String REPORT_HEADER = "report_header"; //$NON-NLS-1$
    public static final String REPORT_FOOTER = "report_footer"; //$NON-NLS-1$
    public static final String REPORT_TABLE_HEADER = "table_header"; //$NON-NLS-1$
    public static final String REPORT_TABLE_FOOTER = "table_footer"; //$NON-NLS-1$
    public static final String REPORT_TABLE_ROW = "table_row"; //$NON-NLS-1$
    public static final String REPORT_TABLE_GROUP = "table/group"; //$NON-NLS-1$


    public static final String REF_CONTROL_PREFIX = "refcontrol"; //$NON-NLS-1$

    //
    // Flags returned by isFieldInForm
    //
    private final static int FIELD_IS_THERE = 1;
    /**
     * Bit values that isFieldInForm ORs together: 1 when a field with the exact ID exists, 2 when
     * its label field exists, so a result of 3 means both are present and 0 means neither.
     */
    private final static int FIELD_LABEL_IS_THERE = 2;


    //
    // Members
    //

    boolean fIsPrintForm;
    String fFormName;
    String fClassName;
    /**
     * Sections in top-to-bottom order. An index here is what fActiveSection and the
     * move-to-neighbour logic (index plus or minus one) refer to, and the sum of the heights
     * before an index is that section's top edge in form coordinates.
     */
    Vector fSections; // of Section
    /**
     * Index into fSections of the active section, or -1 when none is active; addSection moves it
     * to the newest section and SelectSection to a matched one.
     */
    int fActiveSection;
    /**
     * Form width in pixels; FindSection and getHitArea treat any x outside 0 to fWidth-1 as off
     * the form, and getSectionBounds reports it as every section's width.
     */
    int fWidth;

    // Default fonts for labels and edits
    Font fDefLabelFont;
    /**
     * Either default font may be null; Save writes a boolean before each so Load reads the object
     * only when one was present, keeping the current value otherwise. The constructor sets only
     * the label font.
     */
    Font fDefEditFont;

    List fRoles;

    boolean readOnly;

    // Page setup for print forms
    Dimension fPageSize;
    /**
     * Page size, printing area and the landscape flag below are written and read by Save and Load
     * only for print forms, so other forms keep their constructor defaults through a round trip.
     */
    Rectangle fPrintingArea;

    boolean fIsLandscape;


    //
    // Constants for field creation
    //
    private final static int koInterFieldSpace = 4; // px to add to be certain

    private static String _actualRefID;
    private transient Hashtable fRefPool;

    /**
     * Starts with no sections and no active section. The form width is set to the printing-area
     * width, so a new form is 600 wide, the 50-pixel margins on a 700-wide page giving 50 + 600 +
     * 50 = 700. The edit font stays null, which Save records as absent.
     */
    public Form(String formName, String className, boolean isPrintForm, boolean inIsReadOnly) {
        fFormName = formName;
        fClassName = className;
        fIsPrintForm = isPrintForm;
        readOnly = inIsReadOnly;
        fSections = new Vector(3);
        fActiveSection = -1;
        setWidth(600); // just for case an empty form is saved ...
        fPageSize = new Dimension(700, 900);
        // printing area is centred on the page
        fPrintingArea = new Rectangle(50, 50, 600, 800);
        fIsLandscape = false;
        setWidth(fPrintingArea.width);
        fDefLabelFont = new Font("SansSerif", Font.BOLD, 12); //$NON-NLS-1$
    }


    //
    // Public accessors to member variables
    //

    public boolean isPrintForm() {
        return fIsPrintForm;
    }

    public String getFormName() {
        return fFormName;
    }

    public String getClassName() {
        return fClassName;
    }

    /**
     * Returns the text before the first dot, so "order.total" gives "order". When the id has no
     * dot, or starts with one (position 0 fails the pos > 0 test), the localized string stored
     * under TokenString_7 in formBundle is returned instead. A null id throws
     * NullPointerException.
     */
    public static String GetPrefixID(String id) {
        int pos = id.indexOf('.');
        if (pos > 0) {
            return id.substring(0, pos);
        }
        return ResourceBundleHelper.getString(formBundle, "TokenString_7"); //$NON-NLS-1$
    }

// Public methods

    //
    // Sections manipulation
    //

    public Section addSection(String sectionID, int height) {
        // Appends the section below all existing ones, sets its height and makes it the active
        // section, so a following addField lands in it. Section IDs are not checked for
        // duplicates.
        Section sec = new Section(sectionID);
        sec.setHeight(height);
        fSections.addElement(sec);
        fActiveSection = fSections.size() - 1;
        return sec;
    }

    public Vector getSections() {
        // Returns the form's own Vector, not a copy: adding, removing or reordering through it
        // changes the form and the offsets that all the geometry code derives from the order.
        return fSections;
    }


    public int getActiveSectionIdx() {
        return fActiveSection;
    }


    /**
     * No range check: an index at or beyond the section count makes getActiveSection throw
     * ArrayIndexOutOfBoundsException, and any negative value is treated as no active section.
     */
    public void setActiveSectionIdx(int idx) {
        fActiveSection = idx;
    }

    public Section getActiveSection() {
        if (fActiveSection >= 0) {
            return (Section) fSections.elementAt(fActiveSection);
        }
        return null;
    }

    //
    // Height, Width and other geometries
    //

    public int getHeight() {
        // Sums all section heights, e.g. sections of 40, 200 and 30 give 270; a null section list
        // yields 0.
        Section sec;
        int height = 0;
        if (fSections == null) {
            return 0;
        }
        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            height += sec.getHeight();
        }
        return height;
    }


    public void setWidth(int width) {
        fWidth = width;
    }

    public int getWidth() {
        return fWidth;
    }


    public Dimension getPageSize() {
        return fPageSize;
    }


    public Rectangle getPrintArea() {
        return fPrintingArea;
    }


    public void setPageSize(Dimension dim) {
        fPageSize = dim;
    }


    public void setPrintArea(Rectangle area) {
        fPrintingArea = area;
    }


    public void setLandscape(boolean isLand) {
        fIsLandscape = isLand;
    }


    public boolean isLandscape() {
        return fIsLandscape;
    }

    //
    // Field manipulation
    //

    public void addField(Field fld) {
        // Adds to the active section only; with fActiveSection at -1 the field is dropped without
        // any signal to the caller.
        Section active = getActiveSection();
        if (active != null) {
            active.addField(fld);
        }
    }


    //
    // Select actions
    //

    // Returns the section containing the given form point
    public Section FindSection(Point pt) {
        // Maps a point in form coordinates to the section whose vertical band contains it. With
        // heights 40, 200 and 30, y 39 is in the first, y 40 in the second and y 270 in none; x
        // must lie in 0 to fWidth-1. A zero-height section is never returned because its band is
        // empty.
        Section sec;
        if (pt.x < 0 || pt.x >= fWidth) {
            return null;
        }
        if (fSections != null && fSections.size() > 0) {
            int curY = 0;
            for (int i = 0; i < fSections.size(); i++) {
                sec = (Section) fSections.elementAt(i);
                if (pt.y >= curY && pt.y < curY + sec.getHeight()) {
                    return sec;
                }
                curY += sec.getHeight();
            }
        }
        return null;
    }

    // Helper for correct movement of fields/objects through sections
    public Rectangle getSectionBounds(Section section) {
        // Returns the section's rectangle in form coordinates, found by identity, e.g. the second
        // of sections 40 and 200 high gives (0, 40, fWidth, 200). A section not in the form yields
        // an empty rectangle at the origin rather than null.
        Section sec;
        int curY = 0;
        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            if (sec == section) {
                return new Rectangle(0, curY, fWidth, sec.getHeight());
            }
            curY += sec.getHeight();
        }
        return new Rectangle(0, 0, 0, 0);
    }


    public Field FindField(Section sec, Point pt) {
        // Expects pt in the section's own coordinates, as getHitArea builds them. Fields are
        // scanned from the end of the list, so where locations overlap the later entry wins. Right
        // and bottom edges are exclusive: a field at x 10 width 50 covers x 10 to 59.
        Vector flds = sec.getFields();
        Field fld;

        for (int i = flds.size() - 1; i >= 0; i--) {
            fld = (Field) flds.elementAt(i);
            Rectangle loc = fld.getLocation();
            if (pt.x >= loc.x && pt.x < loc.x + loc.width &&
                    pt.y >= loc.y && pt.y < loc.y + loc.height) {
                return fld;
            }
        }
        return null;
    }


    public Decoration FindDecoration(Section sec, Point pt) {
        // Works like FindField but delegates the hit test to each decoration's isOn, again
        // scanning from the end so later entries take precedence; pt is section-relative.
        Vector decs = sec.getDecorations();
        Decoration dec;

        for (int i = decs.size() - 1; i >= 0; i--) {
            dec = (Decoration) decs.elementAt(i);
            dec.getLocation();
            if (dec.isOn(pt)) {
                return dec;
            }
        }
        return null;
    }


    /**
     * Makes the given field the only selected field in the whole form and clears every
     * decoration's selection; passing null, or a field not in the form, leaves nothing selected.
     */
    public void SelectField(Field field) {
        Section sec;
        Field fld;

        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            Vector flds = sec.getFields();

            for (int j = 0; j < flds.size(); j++) {
                fld = (Field) flds.elementAt(j);
                fld.setSelected(fld == field);
            }
        }
        UnselectAllDecorations();
    }


    /**
     * Mirror of SelectField: only the given decoration stays selected and every field is
     * deselected.
     */
    public void SelectDecoration(Decoration decor) {
        Section sec;
        Decoration dec;

        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            Vector decs = sec.getDecorations();

            for (int j = 0; j < decs.size(); j++) {
                dec = (Decoration) decs.elementAt(j);
                dec.setSelected(dec == decor);
            }
        }
        UnselectAllFields();
    }


    /**
     * Toggles only the given field, matched by identity, keeping every other field's and
     * decoration's selection as it is.
     */
    public void SelectUnselectField(Field field) {
        Section sec;
        Field fld;

        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            Vector flds = sec.getFields();

            for (int j = 0; j < flds.size(); j++) {
                fld = (Field) flds.elementAt(j);
                if (fld == field) {
                    fld.setSelected(!fld.isSelected());
                }
            }
        }
    }


    public void UnselectAllFields() {
        Section sec;
        Field fld;

        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            Vector flds = sec.getFields();

            for (int j = 0; j < flds.size(); j++) {
                fld = (Field) flds.elementAt(j);
                fld.setSelected(false);
            }
        }
    }


    public void UnselectAllDecorations() {
        Section sec;
        Decoration dec;

        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            Vector decs = sec.getDecorations();

            for (int j = 0; j < decs.size(); j++) {
                dec = (Decoration) decs.elementAt(j);
                dec.setSelected(false);
            }
        }
    }

    //
    // Return number of selected fields
    //

    public int CountSelectedFields() {
        Section sec;
        Field fld;
        int count = 0;

        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            Vector flds = sec.getFields();

            for (int j = 0; j < flds.size(); j++) {
                fld = (Field) flds.elementAt(j);
                if (fld.isSelected()) {
                    count++;
                }
            }
        }
        return count;
    }


    public int CountSelectedDecorations() {
        Section sec;
        Decoration dec;
        int count = 0;

        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            Vector decs = sec.getDecorations();

            for (int j = 0; j < decs.size(); j++) {
                dec = (Decoration) decs.elementAt(j);
                if (dec.isSelected()) {
                    count++;
                }
            }
        }
        return count;
    }


    /**
     * Calls normalize on every decoration of every section, selected or not.
     */
    public void normalizeDecorations() {
        Section sec;
        Decoration dec;

        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            Vector decs = sec.getDecorations();

            for (int j = 0; j < decs.size(); j++) {
                dec = (Decoration) decs.elementAt(j);
                dec.normalize();
            }
        }
    }


    /**
     * Makes the given section active by identity; if it is not in the form the active index is
     * left unchanged.
     */
    public void SelectSection(Section section) {
        Section sec;

        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            if (sec == section) {
                fActiveSection = i;
                break;
            }
        }
    }


    //
    // Resize and drag actions
    //

    public void DragSelectedDecorations(Point relShift) {
        // Moves selected decorations by relShift; this and GrowSelectedDecorations share the
        // section-crossing logic of GrowDragSelectedDecorations.
        GrowDragSelectedDecorations(relShift, true);
    }


    /**
     * Resizes selected decorations with the bottom-edge code 8 and, like a drag, moves any whose
     * centre leaves its section.
     */
    public void GrowSelectedDecorations(Point relShift) {
        GrowDragSelectedDecorations(relShift, false);
    }


    /**
     * Applies the drag or bottom resize to every selected decoration, then checks its centre
     * against a band as tall as its section; when the centre leaves the band, the decoration is
     * moved to the neighbouring section above or below and shifted so it keeps its visual place.
     */
    void GrowDragSelectedDecorations(Point relShift, boolean drag) {
        Section sec;
        Decoration dec;
        int curY = 0;
        Vector excluded = new Vector(20);

        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            Vector decs = sec.getDecorations();

            for (int j = 0; j < decs.size(); j++) {
                dec = (Decoration) decs.elementAt(j);
                // The excluded list stops a decoration from being shifted twice: one moved down
                // into section i+1 is met again when that section is scanned, and one whose move
                // was refused is met again at the same index after j--.
                if (dec.isSelected() && !excluded.contains(dec)) {
                    if (drag) {
                        dec.Drag(relShift);
                    } else {
                        dec.Resize((byte) 8, relShift); // bottom (y only) resize
                    }
                    Rectangle loc = dec.getLocation();
                    Point centerOfField = new Point(loc.x + loc.width / 2,
                            loc.y + loc.height / 2);
                    // The band runs from x -15000 to 15000, so only vertical overflow counts; a
                    // decoration pushed past the left or right edge stays in its section.
                    loc = new Rectangle(-15000, 0, 30000, sec.getHeight());
                    if (!loc.contains(centerOfField)) {
                        excluded.addElement(dec);
                        // MoveDecoration removes the element from this Vector, so the next element
                        // slides into index j; stepping back keeps it from being skipped.
                        j--;
                        // A centre above the section's top goes up a section, any other overflow
                        // goes down; at the first or last section MoveDecoration refuses and the
                        // decoration stays where the drag left it.
                        if (centerOfField.y < 0) {
                            MoveDecoration(dec, i, i - 1);
                        } else {
                            MoveDecoration(dec, i, i + 1);
                        }
                    }
                }
            }
            curY += sec.getHeight();
        }
        excluded.removeAllElements();
    }


    public void DragSelectedFields(Point relShift) {
        GrowDragSelectedFields(relShift, true);
    }


    public void GrowSelectedFields(Point relShift) {
        GrowDragSelectedFields(relShift, false);
    }


    /**
     * Field counterpart of GrowDragSelectedDecorations, with the same excluded list, band test,
     * index step-back and neighbour move, done through MoveField.
     */
    void GrowDragSelectedFields(Point relShift, boolean drag) {
        Section sec;
        Field fld;
        int curY = 0;
        Vector excluded = new Vector(20);

        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            Vector flds = sec.getFields();

            for (int j = 0; j < flds.size(); j++) {
                fld = (Field) flds.elementAt(j);
                // A field already moved into this section by the scan of the one above is in
                // excluded and is not shifted a second time.
                if (fld.isSelected() && !excluded.contains(fld)) {
                    if (drag) {
                        fld.Drag(relShift);
                    } else {
                        fld.Resize((byte) 8, relShift); // bottom (y only) resize
                    }
                    Rectangle loc = fld.getLocation();
                    Point centerOfField = new Point(loc.x + loc.width / 2,
                            loc.y + loc.height / 2);
                    loc = new Rectangle(-15000, 0, 30000, sec.getHeight());
                    if (!loc.contains(centerOfField)) { // field goes over one edge of the section
                        excluded.addElement(fld);
                        // the field is removed from this list
                        j--;
                        if (centerOfField.y < 0) {
                            MoveField(fld, i, i - 1);
                        } else {
                            MoveField(fld, i, i + 1);
                        }
                    }
                }
            }
            curY += sec.getHeight();
        }
        excluded.removeAllElements();
    }


    /**
     * Moves a field to an adjacent section and rebases its y. Going down subtracts the source
     * section's height: in a 100-high section, a field dragged to y 120 lands in the next section
     * at y 20. Going up adds the target section's height: y -15 into an 80-high section above
     * becomes 65. The shift uses a single section height, so the visual place is kept only for
     * moves between neighbours.
     */
    void MoveField(Field field, int secFromIdx, int secToIdx) {
        Point shift;

        // Target outside the section list: nothing is removed, so the field stays in its source
        // section unchanged.
        if (secToIdx < 0 || secToIdx >= fSections.size()) return;

        ((Section) fSections.elementAt(secFromIdx)).removeField(field);
        ((Section) fSections.elementAt(secToIdx)).addField(field);

        if (secToIdx < secFromIdx) { // moves above
            shift = new Point(0, ((Section) fSections.elementAt(secToIdx)).getHeight());
            field.Drag(shift);
        } else {
            shift = new Point(0, -((Section) fSections.elementAt(secFromIdx)).getHeight()); // secToIdx > secFromIdx
            field.Drag(shift);
        }
    }


    /**
     * Same rebasing as MoveField, for decorations: y 120 in a 100-high section moves down to y 20
     * of the next one.
     */
    void MoveDecoration(Decoration decor, int secFromIdx, int secToIdx) {
        Point shift;

        if (secToIdx < 0 || secToIdx >= fSections.size()) return;

        ((Section) fSections.elementAt(secFromIdx)).removeDecoration(decor);
        ((Section) fSections.elementAt(secToIdx)).addDecoration(decor);

        if (secToIdx < secFromIdx) { // moves above
            shift = new Point(0, ((Section) fSections.elementAt(secToIdx)).getHeight());
            decor.Drag(shift);
        } else {
            shift = new Point(0, -((Section) fSections.elementAt(secFromIdx)).getHeight()); // secToIdx > secFromIdx
            decor.Drag(shift);
        }
    }


    /**
     * Needs an active section; otherwise getActiveSection returns null and this throws
     * NullPointerException. The height changes by relShift.y and is kept at 1 or more, so
     * shrinking a 30-high section by 50 leaves it 1 high.
     */
    public void ResizeSelectedSection(Point relShift) {
        Section sec = getActiveSection();
        int height = sec.getHeight() + relShift.y;
        if (height < 1) {
            height = 1; // limit to resized height
        }
        sec.setHeight(height);
    }


    /**
     * Hands mouseOp unchanged to every selected field's Resize; GrowDragSelectedFields passes 8
     * for the bottom edge, the same code getHitArea returns there. Unlike the grow path, fields
     * are not moved between sections here.
     */
    public void ResizeSelectedFields(byte mouseOp, Point relShift) {
        Section sec;
        Field fld;

        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            Vector flds = sec.getFields();
            for (int j = 0; j < flds.size(); j++) {
                fld = (Field) flds.elementAt(j);
                if (fld.isSelected()) {
                    fld.Resize(mouseOp, relShift);
                }
            }
        }
    }


    public void ResizeSelectedDecorations(byte mouseOp, Point relShift) {
        Section sec;
        Decoration dec;

        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            Vector decs = sec.getDecorations();
            for (int j = 0; j < decs.size(); j++) {
                dec = (Decoration) decs.elementAt(j);
                if (dec.isSelected()) {
                    dec.Resize(mouseOp, relShift);
                }
            }
        }
    }

    //
    // Decode coordinates for mouse help
    //

    public byte getHitArea(Point pt) {
        // Classifies a form-coordinate point for the mouse: 0 off the form's width or outside
        // every section, 1 inside a section but on no element, 2 inside a field away from its
        // edges, 3 to 10 on a field's 3-pixel border, 11 near the bottom of a section, or whatever
        // a decoration's getHitArea reports. Fields are checked before decorations, so a field
        // wins where both overlap.
        Section sec;
        int curY = 0;
        byte area;

        if (pt.x < 0 || pt.x >= fWidth) {
            return 0; // no help need ...
        }
        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            // active blocks
            if (pt.y >= curY && pt.y < (curY + sec.getHeight())) {
                Vector flds = sec.getFields();
                // Fields and decorations keep section-relative locations, so the point is shifted
                // up by the section's top edge before testing.
                Point secPt = new Point(pt.x, pt.y - curY);
                Field fld;

                // Scanned from the end like FindField; locked fields are skipped, so a point on a
                // locked field falls through to the decorations and then to code 11 or 1.
                for (int j = flds.size() - 1; j >= 0; j--) {
                    fld = (Field) flds.elementAt(j);
                    if (fld.isLocked()) {
                        continue; // ignore non-resizible locked fields
                    }
                    Rectangle loc = new Rectangle(fld.getLocation());
                    if (secPt.x >= loc.x && secPt.x < loc.x + loc.width &&
                            secPt.y >= loc.y && secPt.y < loc.y + loc.height) {
                        int horiVert = 0;
                        // Shrinking the copy by 3 on each side leaves an inner core; a point
                        // inside the field but outside the core is on an edge. For a field at (10,
                        // 5) sized 100 by 20 the core is (13, 8) sized 94 by 14, so x 11, y 6 sets
                        // 0x01 and 0x04, giving 0x05 and returning 3.
                        loc.grow(-3, -3); // this border will take directional resize
                        if (secPt.x < loc.x) {
                            horiVert = 0x01;
                        } else if (secPt.x >= loc.x + loc.width) {
                            horiVert = 0x02;
                        }
                        if (secPt.y < loc.y) {
                            horiVert += 0x04;
                        } else if (secPt.y >= loc.y + loc.height) {
                            horiVert += 0x08;
                        }
                        // Edge flags map to codes: left 10, right 6, top 4, bottom 8, top-left 3,
                        // top-right 5, bottom-left 9, bottom-right 7; no flag means the core,
                        // giving 2.
                        switch (horiVert) {
                            case 0x01:
                                return (byte) 10;
                            case 0x02:
                                return (byte) 6;
                            case 0x04:
                                return (byte) 4;
                            case 0x05:
                                return (byte) 3;
                            case 0x06:
                                return (byte) 5;
                            case 0x08:
                                return (byte) 8;
                            case 0x09:
                                return (byte) 9;
                            case 0x0A:
                                return (byte) 7;
                            default: // mouse in center of object
                        }
                        return (byte) 2;
                    }
                }

                Vector decs = sec.getDecorations();
                Decoration dec;

                for (int j = decs.size() - 1; j >= 0; j--) {
                    dec = (Decoration) decs.elementAt(j);
                    if (dec.isLocked()) {
                        continue; // ignore non-resizible locked decorations
                    }
                    // A negative area from the decoration means a miss, and the scan goes on to
                    // earlier decorations.
                    area = dec.getHitArea(secPt);
                    if (area >= 0) {
                        return area;
                    }
                }
                // Reached only when no field or decoration was hit: the lowest 3 pixels of a
                // section, e.g. y 37 to 39 of a 40-high first section, report 11.
                if (pt.y >= curY + sec.getHeight() - 3) { // Mouse on border of two sections
                    return (byte) 11;
                }
                return (byte) 1; // Outside the object bounds
            }
            curY += sec.getHeight();
        }
        return (byte) 0; // above/under blocks
    }

    public void fillWithFields(Section sec, JComponent canvas) {
    }


    // Private helpers for autofill
    // Marks the field for removal when it cannot be synchronized with its member
    private void checkFieldAttributes(Field fld, DbField md, List removeList, Section sec) {
        // synchronize returns true when the field cannot be matched to the member; such fields are
        // only collected in removeList here, and the section is not changed.
        boolean cannot = fld.synchronize(md);
        if (cannot) {
            removeList.add(fld);
        }
    }


    private DbField getMemberWithID(Vector members, String id) {
        // Linear search by exact, case-sensitive name; the first match wins and null means no
        // member carries the id. Every element must be a DbField or the cast throws
        // ClassCastException.
        Iterator it = members.iterator();
        while (it.hasNext()) {
            DbField md = (DbField) it.next();
            if (md.getName().equals(id)) {
                return md;
            }
        }
        return null;
    }

    private void checkField(Field fld, List removeList, Section sec, Vector members) {
    }

    public void refill(Section sec, JComponent canvas) {
    }

    // RETURN coordinates right under the lowest field ...
    private int findMaxYPos(Section sec) {
        // Unites all field and decoration locations with an empty rectangle at the origin, so the
        // result is the bottom edge of the lowest element, or 0 for an empty section. Fields at y
        // 10 height 20 and y 40 height 15 give 55.
        Field fld;
        Decoration dec;

        Rectangle maxRect = new Rectangle(0, 0);
        Iterator it = sec.getFields().iterator();
        while (it.hasNext()) {
            fld = (Field) it.next();
            maxRect = maxRect.union(fld.getLocation());
        }
        it = sec.getDecorations().iterator();
        while (it.hasNext()) {
            dec = (Decoration) it.next();
            maxRect = maxRect.union(dec.getLocation());
        }
        return maxRect.y + maxRect.height;
    }

    // 1 = ID, 2 = Label
    private int isFieldInForm(String ID) {
        // The label ID is the field ID with the bundle's _label string appended. Matching is exact
        // and spans all sections, and the flags are ORed, so a field present in several sections
        // still sets its bit only once.
        String id = ID;
        String labelID = ID + ResourceBundleHelper.getString(formBundle, "_label"); //$NON-NLS-1$
        int result = 0;

        Iterator secs = getSections().iterator();
        Iterator flds;
        Field fld;
        while (secs.hasNext()) {
            Section sec = (Section) secs.next();
            flds = sec.getFields().iterator();
            while (flds.hasNext()) {
                fld = (Field) flds.next();
                if (fld.getID().equals(id)) {
                    result |= FIELD_IS_THERE;
                }
                if (fld.getID().equals(labelID)) {
                    result |= FIELD_LABEL_IS_THERE;
                }
            }
        }
        return result;
    }


    private int fillOneField(Section sec, JComponent canvas, DbField field, int yPos,
                             boolean addLabel, boolean onlyIfMissing) {
        return yPos;
    }

    private void createControlForRefField(String controlName, String className) {
    }


    // FILL-IN HELPERS BEGIN ...
    public void FillPageHeader(Section pgHdSec, JComponent canvas) {
    }


    public void FillReportHeader(Section sec, JComponent canvas) {
    }


    private Vector GetTableFields() {
        return null;
    }

    public void FillTable(Section tbHdSec, Section tbRowSec,
                          Section tbFtSec, JComponent canvas) {
    }


    public void FillReportFooter(Section ftSec, JComponent canvas) {
    }


    public void FillPageFooter(Section pgFtSec, JComponent canvas) {
    }


    public void fillWithFields(Section pgHdSec, Section hdSec, Section tbHdSec,
                               Section tbRowSec, Section tbFtSec, Section ftSec, Section pgFtSec, JComponent canvas) {
        // Fills the sections in page order: page header, report header, the three table sections
        // together, report footer and page footer.
        FillPageHeader(pgHdSec, canvas);
        FillReportHeader(hdSec, canvas);
        FillTable(tbHdSec, tbRowSec, tbFtSec, canvas);
        FillReportFooter(ftSec, canvas);
        FillPageFooter(pgFtSec, canvas);
    }
    // FILL-IN HELPERS END

    //
    // Decoration helpers
    //

    int countDecorations() {
        // Total decoration count over all sections, the number of slots addDecorations needs when
        // called for every section.
        Section section;
        int count = 0;

        for (int i = 0; i < fSections.size(); i++) {
            section = (Section) fSections.elementAt(i);
            count += section.getDecorations().size();
        }
        return count;
    }

    int addDecorations(Decoration[] decs, Section sec, int startIdx, int yShift) {
        // Copies each decoration of the section through the Decoration copy constructor, shifts
        // the copy's location by yShift and stores it at decs[startIdx] onward, returning the next
        // free index: two decorations with startIdx 3 fill slots 3 and 4 and return 5. The array
        // must have room or ArrayIndexOutOfBoundsException is thrown.
        Vector decorations = sec.getDecorations();
        Decoration dec;

        // A null or empty list adds nothing and returns startIdx unchanged, so calls can be
        // chained section by section.
        if (decorations == null) {
            return startIdx;
        }
        if (decorations.size() == 0) {
            return startIdx;
        }
        for (int i = 0; i < decorations.size(); i++) {
            dec = (Decoration) decorations.elementAt(i);
            dec = new Decoration(dec);
            dec.getLocation().y += yShift;
            decs[startIdx++] = dec;
        }
        return startIdx;
    }


    private void ProcessReferencePool() {
    }


    private void AddToReferencePool(Object item) {
    }


    public Object produce() {
        return null;
    }

    /**
     * Resets each selected field to its preferred location; unselected fields are left alone.
     */
    public void useBestLocations() {
        Section sec;
        Field fld;

        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            Vector flds = sec.getFields();
            for (int j = 0; j < flds.size(); j++) {
                fld = (Field) flds.elementAt(j);
                if (fld.isSelected()) {
                    fld.usePreferredLocation();
                }
            }
        }
    }


    /**
     * Applies the alignment code to selected fields only; the code is passed through without
     * checking.
     */
    public void setAlignments(byte align) {
        Section sec;
        Field fld;

        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            Vector flds = sec.getFields();
            for (int j = 0; j < flds.size(); j++) {
                fld = (Field) flds.elementAt(j);
                if (fld.isSelected()) {
                    fld.setAlignment(align);
                }
            }
        }
    }


    /**
     * Changes the font of selected fields only; the form's default label and edit fonts are not
     * touched.
     */
    public void setFont(Font font) {
        Section sec;
        Field fld;

        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            Vector flds = sec.getFields();
            for (int j = 0; j < flds.size(); j++) {
                fld = (Field) flds.elementAt(j);
                if (fld.isSelected()) {
                    fld.setFont(font);
                }
            }
        }
    }


    /**
     * Returns the first selected field in section order, then list order, or null when none is
     * selected.
     */
    public Field getFirstSelectedField() {
        Section sec;
        Field fld;

        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            Vector flds = sec.getFields();
            for (int j = 0; j < flds.size(); j++) {
                fld = (Field) flds.elementAt(j);
                if (fld.isSelected()) {
                    return fld;
                }
            }
        }
        return null;
    }


    public Decoration getFirstSelectedDecoration() {
        Section sec;
        Decoration dec;

        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            Vector decs = sec.getDecorations();
            for (int j = 0; j < decs.size(); j++) {
                dec = (Decoration) decs.elementAt(j);
                if (dec.isSelected()) {
                    return dec;
                }
            }
        }
        return null;
    }


    /**
     * Swaps newF into oldF's slot by identity, keeping list order, and hands over selection,
     * location, font, data type and alignment. Only the first occurrence is replaced; if oldF is
     * not in the form nothing happens.
     */
    public void replaceField(Field oldF, Field newF) {
        Section sec;
        Field fld;

        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            Vector flds = sec.getFields();
            for (int j = 0; j < flds.size(); j++) {
                fld = (Field) flds.elementAt(j);
                if (fld == oldF) {
                    flds.removeElementAt(j);
                    flds.insertElementAt(newF, j);
                    newF.setSelected(oldF.isSelected());
                    newF.setLocation(oldF.getLocation());
                    newF.setFont(oldF.getFont());
                    newF.setDataType(oldF.getDataType());
                    newF.setAlignment(oldF.getAlignment());
                    return; // old field is processed
                }
            }
        }
    }


    /**
     * Works like replaceField, but only the selected flag carries over to the new decoration.
     */
    public void replaceDecoration(Decoration oldD, Decoration newD) {
        Section sec;
        Decoration dec;

        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            Vector decs = sec.getDecorations();
            for (int j = 0; j < decs.size(); j++) {
                dec = (Decoration) decs.elementAt(j);
                if (dec == oldD) {
                    decs.removeElementAt(j);
                    decs.insertElementAt(newD, j);
                    newD.setSelected(oldD.isSelected());
                    return; // old decoration is processed
                }
            }
        }
    }


    /**
     * Removes every selected field; the index steps back after each removal because the following
     * element shifts into slot j, so adjacent selected fields are all removed.
     */
    public void deleteSelectedFields() {
        Section sec;
        Field fld;

        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            Vector flds = sec.getFields();
            for (int j = 0; j < flds.size(); j++) {
                fld = (Field) flds.elementAt(j);
                if (fld.isSelected()) {
                    flds.removeElementAt(j);
                    j--;
                }
            }
        }
    }


    /**
     * Same removal pattern as deleteSelectedFields, applied to decorations.
     */
    public void deleteSelectedDecorations() {
        Section sec;
        Decoration dec;

        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            Vector decs = sec.getDecorations();
            for (int j = 0; j < decs.size(); j++) {
                dec = (Decoration) decs.elementAt(j);
                if (dec.isSelected()) {
                    decs.removeElementAt(j);
                    j--;
                }
            }
        }
    }


    //
    // Serialization and printing
    //

    public static final int koFormatVersion = 10; // print form data from version 4
    /**
     * Save writes this tag as the first int, followed by koFormatVersion; Load treats any other
     * first int as an untagged stream of version 1.
     */
    public static final int koFormatTag = 0x7A6B5C4D;

    /**
     * Version of the stream being read, set by Load before anything else is parsed; being static,
     * it is shared by every Form and stays set after Load returns.
     */
    public static transient int gLoadingVersion;


    /**
     * Reads a form written by Save into this object, returning true on success and false on an
     * IOException or ClassNotFoundException. The stream holds tag and version, class name, form
     * name, width, two optional fonts, page setup for print forms from version 4, a role list only
     * in version 8, then the sections.
     */
    public boolean Load(InputStream is, JComponent canvas) {
        try {

            // First 4-byte form ID tag
            ObjectInputStream in = new ObjectInputStream(is);
            int tag = in.readInt();
            if (tag == koFormatTag) { // then next is version
                gLoadingVersion = in.readInt();
            } else {
                gLoadingVersion = 1; // untagged stream
            }
            fClassName = in.readUTF();
            fFormName = in.readUTF();

            fWidth = in.readInt();

            // Each font is preceded by a presence flag; when it is false the current default is
            // kept, so a form constructed here keeps its SansSerif bold label font.
            if (in.readBoolean()) { // now, if font is null => default
                fDefLabelFont = (Font) in.readObject();
            }
            if (in.readBoolean()) {
                fDefEditFont = (Font) in.readObject();
            }

            // The print flag is not in the stream; it comes from the constructor, so a form must
            // be loaded with the same isPrintForm value it was saved with or the following ints
            // are read as the wrong fields.
            if ((gLoadingVersion >= 4) && isPrintForm()) {
                fIsLandscape = in.readBoolean();
                int pgW = in.readInt();
                int pgH = in.readInt();
                fPageSize = new Dimension(pgW, pgH);
                int arX = in.readInt();
                int arY = in.readInt();
                int arW = in.readInt();
                int arH = in.readInt();
                fPrintingArea = new Rectangle(arX, arY, arW, arH);
            }

            // Version 8 streams carry role entries of one string and one boolean each; they are
            // read only to move past them and are not kept.
            if (gLoadingVersion == 8) {
                int roleCount = in.readInt();
                List roleList = null;
                if (roleCount > 0) {
                    roleList = new ArrayList();
                    for (int i = 0; i < roleCount; i++) {
                        in.readUTF();
                        in.readBoolean();
                    }
                }
            }

            // Loaded sections are appended to whatever fSections already holds, and the active
            // section index is left as it was.
            int secNum = in.readInt();

            for (int i = 0; i < secNum; i++) {
                Section sec = new Section(null);
                sec.Load(in, canvas);
                fSections.addElement(sec);
            }
            in.close();
            return true;
        } catch (IOException ioe) {
            // Values read before the failure stay assigned to this form.
            return false;
        } catch (ClassNotFoundException cnfe) {
            return false;
        }
    }


    /**
     * Writes the form in the layout Load expects, always tagged and at koFormatVersion; no role
     * block is written. IOExceptions from the stream reach the caller.
     */
    public void Save(OutputStream os) throws IOException {
        try {

            ObjectOutputStream out = new ObjectOutputStream(os);
            Section sec;

            out.writeInt(koFormatTag); // beginning with 4-byte form ID tag
            out.writeInt(koFormatVersion); // write current version

            out.writeUTF(fClassName);
            out.writeUTF(fFormName);
            out.writeInt(fWidth);
            if (fDefLabelFont != null) {
                out.writeBoolean(true);
                out.writeObject(fDefLabelFont);
            } else {
                out.writeBoolean(false);
            }
            if (fDefEditFont != null) {
                out.writeBoolean(true);
                out.writeObject(fDefEditFont);
            } else {
                out.writeBoolean(false);
            }

            // Page setup is written only for print forms, matching Load, which reads it only for
            // print forms at version 4 or later.
            if (isPrintForm()) {
                out.writeBoolean(fIsLandscape);
                out.writeInt(fPageSize.width);
                out.writeInt(fPageSize.height);
                out.writeInt(fPrintingArea.x);
                out.writeInt(fPrintingArea.y);
                out.writeInt(fPrintingArea.width);
                out.writeInt(fPrintingArea.height);
            }

            // The section count comes first so Load knows how many Section.Load calls to make;
            // each section then writes its own data.
            out.writeInt(fSections.size());
            for (int i = 0; i < fSections.size(); i++) {
                sec = (Section) fSections.elementAt(i);
                sec.Save(out);
            }
            out.flush();
            out.close();
        } catch (IOException ioe) {
            throw ioe;
        }
    }

    //
    // XML serialization helpers
    //

    public static String tag(String tagName, String atribs, boolean ending, boolean single) {
        // Builds an XML tag string. single wins over ending and gives a self-closing tag;
        // otherwise ending gives a closing tag and atribs is ignored. atribs is appended right
        // after the name, so it must begin with a space, as addAtrib output does: tag("form", "
        // w=\"600\"", false, false) gives <form w="600">.
        if (single) {
            if (atribs != null) {
                return "<" + tagName + atribs + "/>";
            }
            return "<" + tagName + "/>";
        } else {
            if (ending) {
                return "</" + tagName + ">";
            }
            if (atribs != null) {
                return "<" + tagName + atribs + ">";
            }
            return "<" + tagName + ">";
        }
    }


    /**
     * Appends one attribute with a leading space and an encoded value: addAtrib(null, "name",
     * "A&B") gives name="A&amp;B" preceded by a space. Feeding the previous result back in builds
     * a list in call order. aValue must not be null.
     */
    public static String addAtrib(String atribList, String aName, String aValue) {
        if (atribList == null) {
            return " " + aName + "=\"" + atribEncode(aValue) + "\"";
        }
        return atribList + " " + aName + "=\"" + atribEncode(aValue) + "\"";
    }


    /**
     * Indents a line with one tab per level and ends it with a newline; level 2 gives two tabs. A
     * negative level throws NegativeArraySizeException.
     */
    public static String level(String line, int level) {
        if (level == 0) {
            return line + "\n";
        }
        char[] tabs = new char[level];
        for (int i = 0; i < level; i++) {
            tabs[i] = '\t';
        }
        return new String(tabs) + line + "\n";
    }


    /**
     * Escapes double and single quotes, ampersand and less-than as entities so the value can sit
     * inside quotes; greater-than is left as it is. The input must not be null.
     */
    public static String atribEncode(String line) {
        char[] znaky = line.toCharArray();

        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < znaky.length; i++) {
            switch (znaky[i]) {
                case '"':
                    buff.append("&quot;");
                    break;
                case '&':
                    buff.append("&amp;");
                    break;
                case '<':
                    buff.append("&lt;");
                    break;
                case '\'':
                    buff.append("&apos;");
                    break;
                default:
                    buff.append(znaky[i]);
            }
        }
        return new String(buff);
    }


    /**
     * Builds a self-closing font element: face and size are always written, the for attribute only
     * when forWhat is not null, and bold and italic only when set, so a plain 12-point font gets
     * neither. Tag and attribute names come from the given bundle.
     */
    public static String fontTag(Font theFont, String forWhat, ResourceBundle names) {
        String fontTag, atribs;

        fontTag = ResourceBundleHelper.getString(names, "tgFont");
        atribs = null;
        atribs = addAtrib(atribs, ResourceBundleHelper.getString(names, "aFontFace"), theFont.getName());
        if (forWhat != null) {
            atribs = addAtrib(atribs, ResourceBundleHelper.getString(names, "aFontFor"), forWhat);
        }
        atribs = addAtrib(atribs, ResourceBundleHelper.getString(names, "aFontSize"), Integer.toString(theFont.getSize()));
        if (theFont.isBold()) {
            atribs = addAtrib(atribs, ResourceBundleHelper.getString(names, "aFontBold"), "true");
        }
        if (theFont.isItalic()) {
            atribs = addAtrib(atribs, ResourceBundleHelper.getString(names, "aFontItalic"), "true");
        }

        return tag(fontTag, atribs, false, true);
    }

    /**
     * Maps a 4-bit value to its uppercase hex digit, 10 to 'A' and so on.
     */
    static final char[] koHexChars =
            {'0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    /**
     * Bytes per output line, so each full line holds 80 hex characters.
     */
    static final int koBinaryLineLen = 40;


    /**
     * Writes data as uppercase hex, two characters per byte and 40 bytes per line, each line
     * indented to the given level. 90 bytes give lines of 80, 80 and 20 characters; empty data
     * writes nothing.
     */
    public static void writeXMLBinary(Writer out, int level, byte[] data)
            throws IOException {
        char[] line = new char[2 * koBinaryLineLen];
        int lineLen, len;
        int currPos = 0;
        int b, i, j;
        char[] buff;

        len = data.length;
        for (i = len; i > 0; i -= koBinaryLineLen) {
            if (i >= koBinaryLineLen) {
                lineLen = koBinaryLineLen;
                buff = line;
            } else {
                // The tail line gets its own exactly sized buffer, since reusing the full-length
                // one would emit characters left over from the previous line.
                lineLen = i;
                buff = new char[i * 2];
            }
            for (j = 0; j < lineLen; j++) {
                b = data[currPos + j];
                // Bytes are signed, so negatives are shifted into 0 to 255: -85 becomes 171,
                // written as "AB".
                if (b < 0) {
                    b += 0x100;
                }
                buff[j << 1] = koHexChars[(b & 0xF0) >> 4];
                buff[(j << 1) + 1] = koHexChars[b & 0x0F];
            }
            out.write(level(new String(buff), level));
            currPos += lineLen;
        }
    }


    /**
     * Writes the opening form element with its attributes at the given level, the default label
     * and edit fonts one level deeper when they are set, then the closing element. Element and
     * attribute names come from names.
     */
    public void ExportXML(Writer out, int level, ResourceBundle names)
            throws IOException {
        int i;
        String formTag, atribs;
        Section sec;
        int innerLevel = level + 1;

        formTag = ResourceBundleHelper.getString(names, "tgForm");
        atribs = null;
        // The type attribute is written only for print forms, and the landscape attribute only
        // when it is true; otherwise each is left out.
        if (fIsPrintForm) {
            atribs = addAtrib(atribs, ResourceBundleHelper.getString(names, "aFormType"), "print");
        }
        atribs = addAtrib(atribs, ResourceBundleHelper.getString(names, "aFormName"), fFormName);
        atribs = addAtrib(atribs, ResourceBundleHelper.getString(names, "aFormClass"), fClassName);
        atribs = addAtrib(atribs, ResourceBundleHelper.getString(names, "aFormWidth"), Integer.toString(fWidth));

        if (fIsPrintForm) {
            if (fIsLandscape) {
                atribs = addAtrib(atribs, ResourceBundleHelper.getString(names, "aFormIsLandscape"), "true");
            }
            atribs = addAtrib(atribs, ResourceBundleHelper.getString(names, "aFormPgWidth"), Integer.toString(fPageSize.width));
            atribs = addAtrib(atribs, ResourceBundleHelper.getString(names, "aFormPgHeight"), Integer.toString(fPageSize.height));
            atribs = addAtrib(atribs, ResourceBundleHelper.getString(names, "aFormAreaX"), Integer.toString(fPrintingArea.x));
            atribs = addAtrib(atribs, ResourceBundleHelper.getString(names, "aFormAreaY"), Integer.toString(fPrintingArea.y));
            atribs = addAtrib(atribs, ResourceBundleHelper.getString(names, "aFormAreaWidth"), Integer.toString(fPrintingArea.width));
            atribs = addAtrib(atribs, ResourceBundleHelper.getString(names, "aFormAreaHeight"), Integer.toString(fPrintingArea.height));
        }

        out.write(level(tag(formTag, atribs, false, false), level));

        if (fDefLabelFont != null) {
            out.write(level(fontTag(fDefLabelFont, "label", names), innerLevel)); //$NON-NLS-1$
        }
        if (fDefEditFont != null) {
            out.write(level(fontTag(fDefEditFont, "edit", names), innerLevel)); //$NON-NLS-1$
        }

        for (i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
        }

        out.write(level(tag(formTag, null, true, false), level));
    }

    //
    // Element movement helpers
    //

    public void moveSelectedFields(byte where) {
        // Reorders fields inside each section's list by where: 1 moves all selected to the end and
        // 4 to the start, each keeping their relative order, while 2 and 3 move each selected
        // field one place toward the end or the start. Any other value changes nothing, and fields
        // never change section here.
        Section sec;
        Field fld;
        Vector tempStore;
        boolean canMove;

        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            Vector flds = sec.getFields();
            canMove = false;

            switch (where) {
                case 1: // selected fields to the end of the list
                    tempStore = new Vector(3);
                    for (int j = 0; j < flds.size(); j++) {
                        fld = (Field) flds.elementAt(j);
                        if (fld.isSelected()) {
                            tempStore.addElement(fld);
                            // Removal shifts the next field into slot j, hence the step back.
                            flds.removeElementAt(j);
                            j--;
                        }
                    }
                    for (int j = 0; j < tempStore.size(); j++) {
                        fld = (Field) tempStore.elementAt(j);
                        flds.addElement(fld);
                    }
                    tempStore.removeAllElements();
                    break;

                case 2: // selected fields one position towards the end
                    // Walking from the end, canMove turns true once an unselected field is passed,
                    // and each selected field then swaps past it. [A, B*, C] becomes [A, C, B*];
                    // selected fields already at the end stay, as nothing unselected follows them.
                    for (int j = flds.size() - 1; j >= 0; j--) {
                        fld = (Field) flds.elementAt(j);
                        if (canMove && fld.isSelected()) {
                            flds.removeElementAt(j);
                            flds.insertElementAt(fld, j + 1);
                        } else {
                            canMove = !fld.isSelected();
                        }
                    }
                    break;

                case 3: // selected fields one position towards the start
                    // Same idea from the start: [A, B*, C*] becomes [B*, C*, A], while selected
                    // fields already at the front stay put.
                    for (int j = 0; j < flds.size(); j++) {
                        fld = (Field) flds.elementAt(j);
                        if (canMove && fld.isSelected()) {
                            flds.removeElementAt(j);
                            flds.insertElementAt(fld, j - 1);
                        } else {
                            canMove = !fld.isSelected();
                        }
                    }
                    break;

                case 4: // selected fields to the start of the list
                    tempStore = new Vector(3);
                    for (int j = 0; j < flds.size(); j++) {
                        fld = (Field) flds.elementAt(j);
                        if (fld.isSelected()) {
                            tempStore.addElement(fld);
                            flds.removeElementAt(j);
                            j--;
                        }
                    }
                    for (int j = 0; j < tempStore.size(); j++) {
                        fld = (Field) tempStore.elementAt(j);
                        // Inserting at j keeps the stored order, so selected B and D from [A, B,
                        // C, D] end as [B, D, A, C].
                        flds.insertElementAt(fld, j);
                    }
                    tempStore.removeAllElements();
                    break;
            }
        }
    }

    //
    // Alignment to top - showing BOX
    //

    private int gBaseOff;


    /**
     * Returns the union of the selected fields' rectangles, or null when none is selected. With
     * sex null it covers every section in form coordinates; with a section it stays in that
     * section's coordinates. It also raises gBaseOff to the largest baseline offset seen and never
     * resets it itself, so callers must zero gBaseOff first when they need a fresh maximum.
     */
    public Rectangle FindBoundingBox(Section sex) {
        Section sec;
        Field fld;
        Rectangle rec = null;
        int bo;

        if (sex == null) {
            int curY = 0;
            for (int i = 0; i < fSections.size(); i++) {
                sec = (Section) fSections.elementAt(i);
                Vector flds = sec.getFields();

                for (int j = 0; j < flds.size(); j++) {
                    fld = (Field) flds.elementAt(j);
                    if (fld.isSelected()) {
                        Rectangle loc = new Rectangle(fld.getLocation());
                        loc.translate(0, curY); // move for absolute coordinates
                        if (rec == null) {
                            rec = loc;
                        } else {
                            rec = rec.union(loc);
                        }
                        bo = fld.getBaselineOffset();
                        if (bo > gBaseOff) {
                            gBaseOff = bo;
                        }
                    }
                }
                curY += sec.getHeight();
            }
        } else {
            Vector flds = sex.getFields();
            for (int j = 0; j < flds.size(); j++) {
                fld = (Field) flds.elementAt(j);
                if (fld.isSelected()) {
                    Rectangle loc = new Rectangle(fld.getLocation());
                    if (rec == null) {
                        rec = loc;
                    } else {
                        rec = rec.union(loc);
                    }
                    bo = fld.getBaselineOffset();
                    if (bo > gBaseOff) {
                        gBaseOff = bo;
                    }
                }
            }
        }
        return rec;
    }


    /**
     * Aligns selected fields by alType: 1 left, 3 right and 32 centre use one bounding box over
     * all sections, since x is unaffected by section offsets; any other value aligns vertically
     * within each section separately, 16 top, 2 centre, 64 bottom and 48 baseline, and values
     * matching none of these leave locations as they are.
     */
    public void Align(byte alType) {
        Section sec;
        Field fld;
        int curY, i, j;
        Rectangle rec, loc;

        if (alType == 1 ||
                alType == 32 ||
                alType == 3) {
            //
            // Align horizontally -- left (1), center (32) or right (3) ...
            //
            rec = FindBoundingBox(null);
            // No field is selected, so there is nothing to align.
            if (rec == null) {
                return;
            }

            for (i = 0; i < fSections.size(); i++) {
                sec = (Section) fSections.elementAt(i);
                Vector flds = sec.getFields();

                for (j = 0; j < flds.size(); j++) {
                    fld = (Field) flds.elementAt(j);
                    if (fld.isSelected()) {
                        loc = fld.getLocation();
                        switch (alType) {
                            case 1:
                                loc.x = rec.x;
                                break;
                            case 3:
                                loc.x = rec.x + rec.width - loc.width;
                                break;
                            case 32:
                                // Centre example: a box at x 10 width 200 and a field 50 wide give
                                // x = 10 + 75 = 85.
                                loc.x = rec.x + (rec.width - loc.width) / 2;
                                break;
                        }
                        // change location
                        fld.setLocation(loc);
                    }
                }
            }
        } else {
            //
            // Align vertically ... - top (16), baseline (48), center (2) or bottom (64)
            //
            for (i = 0; i < fSections.size(); i++) {
                sec = (Section) fSections.elementAt(i);
                Vector flds = sec.getFields();
                // Zeroed per section so the baseline maximum comes only from this section's
                // selected fields.
                gBaseOff = 0; // maximum baseline counter

                rec = FindBoundingBox(sec);
                if (rec != null) {
                    for (j = 0; j < flds.size(); j++) {
                        fld = (Field) flds.elementAt(j);
                        if (fld.isSelected()) {
                            loc = fld.getLocation();
                            switch (alType) {
                                case 16:
                                    loc.y = rec.y;
                                    break;
                                case 2:
                                    loc.y = rec.y + (rec.height - loc.height) / 2;
                                    break;
                                case 64:
                                    loc.y = rec.y + rec.height - loc.height;
                                    break;
                                case 48:
                                    // Lines up baselines: box top 20, largest offset 14 and a
                                    // field offset of 10 give y 24, putting that baseline at 34,
                                    // level with the field of offset 14 at y 20.
                                    loc.y = rec.y + gBaseOff - fld.getBaselineOffset();
                                    break;
                            }
                            // change location
                            fld.setLocation(loc);
                        }
                    }
                }
            }
        }
    }

    //
    // Geometrical alignment and distribution
    //


    private void InsertToOrderedList(Vector list, Field fld, boolean horiz) {
        // Insertion step that keeps the list ordered by centre x when horiz is true, else by
        // centre y, using integer halves of the size.
        int fldCenter;
        int fCenter;
        Field f;

        if (list.isEmpty()) {
            list.addElement(fld);
            return;
        }
        // take hor/vert center(s) of field
        if (horiz) {
            fldCenter = fld.getLocation().x + fld.getLocation().width / 2;
        } else {
            fldCenter = fld.getLocation().y + fld.getLocation().height / 2;
        }

        for (int i = 0; i < list.size(); i++) {
            f = (Field) list.elementAt(i);
            if (horiz) {
                fCenter = f.getLocation().x + f.getLocation().width / 2;
            } else {
                fCenter = f.getLocation().y + f.getLocation().height / 2;
            }

            // Strict greater-than places a field after any with the same centre, so equal centres
            // keep the order they were added in.
            if (fCenter > fldCenter) {
                list.insertElementAt(fld, i);
                return;
            }
        }
        list.addElement(fld);
    }


    /**
     * Collects a section's selected fields ordered by centre along the chosen axis, the order
     * Distribute and Space work from.
     */
    private Vector buildFieldOrderedList(Section sec, boolean horiz) {
        Field fld;
        Vector list = new Vector(3);

        Vector flds = sec.getFields();
        for (int i = 0; i < flds.size(); i++) {
            fld = (Field) flds.elementAt(i);
            if (fld.isSelected()) {
                InsertToOrderedList(list, fld, horiz);
            }
        }
        return list;
    }


    /**
     * Evens out centre positions of selected fields per section: the first and last by centre
     * stay, and those between are moved so their centres sit at equal steps. Sections with fewer
     * than three selected fields are skipped, as there is nothing between the two ends to place.
     */
    public void Distribute(boolean horiz) {
        Section sec;
        Field fld, first, last;
        int firstPos; // want hor/vert center
        int lastPos;
        int rowColSize;
        int newPos;

        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            Vector flds = buildFieldOrderedList(sec, horiz);

            if (flds.size() < 3) {
                continue; // to next section ...
            }

            first = (Field) flds.firstElement();
            last = (Field) flds.lastElement();
            if (horiz) { // getHor center(s) of the first and last
                firstPos = first.getLocation().x + first.getLocation().width / 2;
            } else {
                firstPos = first.getLocation().y + first.getLocation().height / 2;
            }
            if (horiz) { // getHor center(s) of the first and last
                lastPos = last.getLocation().x + last.getLocation().width / 2;
            } else {
                lastPos = last.getLocation().y + last.getLocation().height / 2;
            }
            // column/row width for even distribution
            rowColSize = (lastPos - firstPos) / (flds.size() - 1); // round

            // The step is truncated: centres 10 and 110 with four fields give (110 - 10) / 3 = 33,
            // so the middle centres go to 43 and 76 and the last gap is 34.
            for (int j = 1; j < flds.size() - 1; j++) {
                fld = (Field) flds.elementAt(j);
                // calc hor/vert center position of field
                newPos = firstPos + j * rowColSize;

                // set hor/vert center position origin coordinate
                if (horiz) {
                    fld.getLocation().x += newPos - (fld.getLocation().x + fld.getLocation().width / 2);
                } else {
                    fld.getLocation().y += newPos - (fld.getLocation().y + fld.getLocation().height / 2);
                }
            }
        }
    }


    /**
     * Evens out the gaps between selected fields per section: the first and last keep their places
     * and the middle ones are laid out in centre order with an equal gap between neighbours. Fewer
     * than three selected fields leave the section unchanged.
     */
    public void Space(boolean horiz) {
        Section sec;
        Field fld, first, last;
        int firstPos;
        int lastPos;
        int space;

        for (int i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            Vector flds = buildFieldOrderedList(sec, horiz);

            if (flds.size() < 3) {
                continue; // to next section ...
            }

            first = (Field) flds.firstElement();
            last = (Field) flds.lastElement();
            if (horiz) { // far edge of the first field
                firstPos = first.getLocation().x + first.getLocation().width;
            } else {
                firstPos = first.getLocation().y + first.getLocation().height;
            }
            if (horiz) { // near edge of the last field
                lastPos = last.getLocation().x;
            } else {
                lastPos = last.getLocation().y;
            }
            // Free space is the distance from the first field's far edge to the last field's near
            // edge minus the middle sizes, shared among n - 1 gaps. First ending at 50, last
            // starting at 200 and middles 30 and 40 wide give (150 - 70) / 3 = 26, so the middles
            // start at 76 and 132 and the truncated remainder leaves a last gap of 28.
            space = lastPos - firstPos;
            for (int j = 1; j < flds.size() - 1; j++) {
                fld = (Field) flds.elementAt(j);
                if (horiz) {
                    space -= fld.getLocation().width;
                } else {
                    space -= fld.getLocation().height;
                }
            }
            space /= flds.size() - 1; // equal space now


            // firstPos advances past each placed field plus one gap, so each field starts one gap
            // after the previous field's far edge.
            for (int j = 1; j < flds.size() - 1; j++) {
                fld = (Field) flds.elementAt(j);
                if (horiz) {
                    fld.getLocation().x = firstPos + space;
                    firstPos += space + fld.getLocation().width;
                } else {
                    fld.getLocation().y = firstPos + space;
                    firstPos += space + fld.getLocation().height;
                }
            }
        }
    }

    //
    // Lock and unlock fields
    //

    public void setLock(boolean lock) // lock==true means Lock selected, otherwise unlock locked ones and select them
    {
        // With lock true, every selected field and decoration becomes locked and unselected. With
        // lock false, every locked element is unlocked and selected while all others are
        // deselected, so the resulting selection is exactly the set that was locked. getHitArea
        // skips locked elements.
        Section sec;
        Field fld;
        Decoration dec;
        int i, j;

        for (i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            Vector flds = sec.getFields();
            for (j = 0; j < flds.size(); j++) {
                fld = (Field) flds.elementAt(j);
                if (lock) {
                    if (fld.isSelected()) {
                        fld.setLocked(true);
                        fld.setSelected(false);
                    }
                } else if (fld.isLocked()) {
                    fld.setLocked(false);
                    fld.setSelected(true);
                } else {
                    fld.setSelected(false);
                }
            }
            Vector decs = sec.getDecorations();
            for (j = 0; j < decs.size(); j++) {
                dec = (Decoration) decs.elementAt(j);
                if (lock) {
                    if (dec.isSelected()) {
                        dec.setLocked(true);
                        dec.setSelected(false);
                    }
                } else if (dec.isLocked()) {
                    dec.setLocked(false);
                    dec.setSelected(true);
                } else {
                    dec.setSelected(false);
                }
            }
        }
    }

    //
    // Marquee selection
    //

    public void SelectAllInside(Rectangle marque) {
        // marque is in form coordinates, so each location is shifted down by its section's top
        // before testing. Every field and decoration is selected if it overlaps the marquee at all
        // and deselected otherwise, so any earlier selection is replaced, not extended.
        Section sec;
        Field fld;
        Decoration dec;
        int i, curY;

        curY = 0;
        for (i = 0; i < fSections.size(); i++) {
            sec = (Section) fSections.elementAt(i);
            Vector flds = sec.getFields();
            for (int j = 0; j < flds.size(); j++) {
                fld = (Field) flds.elementAt(j);
                Rectangle loc = new Rectangle(fld.getLocation());
                loc.translate(0, curY); // move for absolute coordinates
                fld.setSelected(loc.intersects(marque));
            }
            Vector decs = sec.getDecorations();
            for (int j = 0; j < decs.size(); j++) {
                dec = (Decoration) decs.elementAt(j);
                Rectangle loc = new Rectangle(dec.getLocation());
                loc.translate(0, curY); // move for absolute coordinates
                dec.setSelected(loc.intersects(marque));
            }
            curY += sec.getHeight();
        }
    }
}
