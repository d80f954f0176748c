package com.ixnovia.plaant.swing.quickreports;

import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.util.ResourceBundleHelper;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ResourceBundle;

import javax.swing.JComponent;

/**
 * Form label that paints and prints its own text, or its identifier when no text is set.
 */
public class StaticField extends Field
{
    String fText;

    /**
     * Construct a new StaticField with a specified identifier and without the
     *  internal text.
     * @param ID The identifier of the field.
     * @param canvas The canvas that becomes the canvas of the newly
     *  constructed field.
     */
    public StaticField(String ID, JComponent canvas)
    {
        super(ID, canvas);
    }

    /**
     * Set the internal text of the field. This text is the text of the field
     *  that is painted on the canvas or printed on the output medium. This
     *  text can be later changed.
     * @param text The internal text of the field.
     */
    public void setText(String text)
    {
        fText = text;
    }

    /**
     * Get the internal text of the field.
     * @return The internal text of the field.
     */
    public String getText()
    {
        return fText;
    }

    public void paint(Graphics g)
    {

        Color oldCol = g.getColor();
        Font oldFont = g.getFont();
        g.setFont(new Font(getFont().getName(), getFont().getStyle(), FormCanvas.zoom(getFont().getSize())));
        FontMetrics metr = g.getFontMetrics();

        g.setColor(Color.black);

        byte align = getHorizontalAlignment();
        // Falling back to the identifier keeps a label without text visible on the canvas.
        String text = (fText != null ? fText : fID);
        int strWidth = metr.stringWidth(text);
        Rectangle zoomed = new Rectangle(FormCanvas.zoom(fLocation.x),
                                         FormCanvas.zoom(fLocation.y),
                                         FormCanvas.zoom(fLocation.width),
                                         FormCanvas.zoom(fLocation.height));

        // 2 = centered, 3 = right aligned, anything else = left aligned
        switch (align)
        {
            case Field.koAlignHCenter:
                // Centred: with a zoomed width of 100 and text 40 wide, drawing starts 30 in. Text
                // wider than the box gets a negative offset and starts left of it.
                g.drawString(text, zoomed.x + (zoomed.width - strWidth) / 2, zoomed.y + metr.getAscent());
                break;
            case Field.koAlignRight:
                // Right aligned: with a width of 100 and text 40 wide, drawing starts 60 in.
                g.drawString(text, zoomed.x + zoomed.width - strWidth, zoomed.y + metr.getAscent());
                break;
            default:
                // The baseline is set one ascent below the top, so the glyph tops sit on the box's
                // top edge.
                g.drawString(text, zoomed.x, zoomed.y + metr.getAscent());
                break;
        }

        if (isSelected())
        {
            g.setColor(Color.blue);
            // Subtracting 1 keeps the outline inside the zoomed bounds.
            g.drawRect(zoomed.x, zoomed.y, zoomed.width - 1, zoomed.height - 1);
        }

        // Restores the caller's colour and font so later painting is unaffected.
        g.setColor(oldCol);
        g.setFont(oldFont);
    }

    public Rectangle getPreferredLocation()
    {
        // Size comes from unzoomed metrics, and the current position is kept. Height is ascent
        // plus descent.
        FontMetrics metr = fCanvas.getFontMetrics(getFont());
        int height = metr.getAscent() + metr.getDescent();
        int width = metr.stringWidth((fText != null ? fText : fID));

        return new Rectangle(fLocation.x, fLocation.y, width, height);
    }

    public void Load(ObjectInputStream in, JComponent canvas) throws IOException, ClassNotFoundException
    {
        super.Load(in, canvas);
        // Must mirror Save: a presence flag, then the text only when the flag is true.
        if (in.readBoolean()) fText = in.readUTF();
    }

    public void SaveFieldType(ObjectOutputStream out) throws IOException
    {
        // Type tag written for this field kind. Stored forms carry it, so changing it affects how
        // they are read back.
        out.writeByte(Field.koLabelRep);
    }

    public void Save(ObjectOutputStream out) throws IOException
    {
        super.Save(out);
        // A flag goes first because writeUTF cannot write a null string.
        if (fText != null)
        {
            out.writeBoolean(true);
            out.writeUTF(fText);
        }
        else out.writeBoolean(false);
    }

    public void print(Page pg, QuickReportConnector pc, TableIterator it, int x, int y)
    {

        Rectangle rect = new Rectangle(getLocation());
        rect.translate(x, y);

        pg.setFont(getFont());
        FontMetrics metr = Toolkit.getDefaultToolkit().getFontMetrics(getFont());

        pg.setColor(Color.black);

        byte align = getHorizontalAlignment();
        String text = (fText != null ? fText : fID);
        // The text is shortened before measuring, so alignment uses the shortened width.
        text = adjustToAvailableWidth(text, rect.width);
        int strWidth = metr.stringWidth(text);

        //FIXME use appropriate fonts' mertics values as acquired from the Page.class.
        switch (align)
        {
            case Field.koAlignHCenter:
                pg.drawString(text, rect.x + (rect.width - strWidth) / 2, rect.y + metr.getAscent());
                break;
            case Field.koAlignRight:
                pg.drawString(text, rect.x + rect.width - strWidth, rect.y + metr.getAscent());
                break;
            default:
                pg.drawString(text, rect.x, rect.y + metr.getAscent());
                break;
        }
    }

    public String getXMLType()
    {
        return "label";
    }

    String addXMLAtributes(String atribs, ResourceBundle names)
    {
        // The text attribute is emitted only when text is set.
        if (fText != null) return Form.addAtrib(atribs, ResourceBundleHelper.getString(names, "aStaticFieldText"), fText);
        return atribs;
    }

    public boolean synchronize(DbField md)
    {
        // If synchronizeField returns true, that result is passed on. Otherwise the label takes
        // the human name and false is returned.
        if (synchronizeField(md))
        {
            return true;
        }

        //it must be placeholder, so change the label
        setText(md.getHumanName());

        //not changed
        return false;
    }
}
