/*
 * Paints cells of a Swing table backed by a RecordTableModel. For each cell it looks up the
 * column's metadata, asks the field renderer for a component bound to that cell's field connector,
 * and colours that component's background. Rows alternate between even and odd colours. A column
 * named in a multi-rule sort gets a sort shade that lightens with its rule position. A selected
 * row takes the checked colour with white text. The four colours are static, read once from system
 * properties with hex defaults.
 */
package com.ixnovia.plaant.swing;

import com.ixnovia.plaant.RecordTableModel;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.metadata.Sort;
import com.ixnovia.plaant.ui.table.PlaantTableFieldRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class PlaantTableCellRenderer extends JLabel implements TableCellRenderer
{

    public static final String SORT_BACKGROUND_COLOR_PROP        = "plaant.color.sort";
    public static final String TABLE_ODD_ROW_COLOR_PROP          = "plaant.color.table.odd.row";
    public static final String TABLE_EVEN_ROW_COLOR_PROP         = "plaant.color.table.even.row";
    public static final String TABLE_CHECKED_ROW_COLOR_PROP      = "plaant.color.table.checked.row";
    public static final String SORT_BACKGROUND_COLOR        = "#BBBBCC";
    public static final String TABLE_ODD_ROW_COLOR          = "#FFFFFF";
    public static final String TABLE_EVEN_ROW_COLOR         = "#f1f1f8";
    public static final String TABLE_CHECKED_ROW_COLOR      = "#9d9ad3"; 

    private Table table;
    private PlaantTableFieldRenderer fld;
    private RecordTableModel rtm;

    /**
     * Read once when the class loads, so a property set later has no effect here; a value
     * Color.decode cannot parse, such as "red", makes class initialisation fail.
     */
    public static Color sortBgColor = Color.decode( 
        System.getProperty( SORT_BACKGROUND_COLOR_PROP, SORT_BACKGROUND_COLOR ) );
    public static Color tableOddRowColor = Color.decode(
        System.getProperty( TABLE_ODD_ROW_COLOR_PROP, TABLE_ODD_ROW_COLOR ));
    public static Color tableEvenRowColor = Color.decode( 
        System.getProperty( TABLE_EVEN_ROW_COLOR_PROP, TABLE_EVEN_ROW_COLOR ));
    public static Color tableCheckedRowColor = Color.decode( 
        System.getProperty( TABLE_CHECKED_ROW_COLOR_PROP, TABLE_CHECKED_ROW_COLOR ));

    /**
     * The model must be a RecordTableModel or the cast fails; the field renderer supplies the
     * components actually returned for cells.
     */
    public PlaantTableCellRenderer( TableModel tm, PlaantTableFieldRenderer fld )
    {
        this.fld     = fld;
        this.rtm     = (RecordTableModel)tm;
        setOpaque( true );
    }

    public Component getTableCellRendererComponent
                     (JTable jtable, Object value, boolean isSelected, 
                      boolean hasFocus, int row, int column)
    {
        // Start from the sort colour's channels; they are used only if this column appears among
        // the sort rules.
        int green = sortBgColor.getGreen();
        int red = sortBgColor.getRed();
        int blue = sortBgColor.getBlue();

        Column mtdCol = rtm.getMetadata().getColumns().getColumn( column );
        // The returned component comes from the field renderer, not this label, so every colour
        // below is set on it again on each call.
        JComponent cmp = fld.getVisualComponent( mtdCol.getDbField(), rtm.getFieldConnectorAt(row, column) );
        cmp.setBorder( null );
        cmp.setForeground( Color.black );

        String colName = mtdCol.getColumnName();
        // Sort shading applies only when more than one sort rule exists; with a single rule or no
        // sort, the cell gets just the row stripe.
        if ( rtm.getMetadata().hasSort() && rtm.getMetadata().getSort().getRulesCount() > 1 )
        {
            Sort srt = rtm.getMetadata().getSort();
            for ( int i=0; i < srt.getRulesCount(); i++ )
            {
                if ( srt.getRule( i ).getColumn().getColumnName().equals( colName ) )
                {
                    // Each later rule position lightens the shade by 17 per channel. With the
                    // default #BBBBCC (187,187,204), rule 0 keeps that colour and rule 2 gives
                    // (221,221,238); rule 4 would push blue to 272, which is clamped to 255 below.
                    red += i * 17;
                    green += i * 17;
                    blue += i * 17;
                    if ( red > 255 ) red = 255;
                    if ( green > 255 ) green = 255;
                    if ( blue > 255 ) blue = 255;
                    cmp.setBackground( new Color(red,green,blue) );
                    break;
                }

                if ( !isSelected )
                {
                    // Row 0 counts as even, so the first row uses the even colour.
                    if ( row % 2 == 0 ) 
                    {
                        cmp.setBackground( tableEvenRowColor );
                    }
                    else
                    {
                        cmp.setBackground( tableOddRowColor );
                    }
                }
            }
        }
        else
        {
            if ( !isSelected )
            {
                // Row 0 counts as even, so the first row uses the even colour.
                if ( row % 2 == 0 ) 
                {
                    cmp.setBackground( tableEvenRowColor );
                }
                else
                {
                    cmp.setBackground( tableOddRowColor );
                }
            }
        }
        // Runs last, so a selected cell takes the checked colour and white text even when a sort
        // shade was set.
        if( isSelected )
        {
            cmp.setForeground( Color.white );
            cmp.setBackground( tableCheckedRowColor );
        }

        return cmp;
    }
}
