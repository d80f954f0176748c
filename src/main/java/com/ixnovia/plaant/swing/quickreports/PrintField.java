/*
 * Text field in a report form. paint draws it on the design canvas, scaled by FormCanvas.zoom and
 * outlined blue when selected and gray otherwise. print renders the value onto a Page. An ID
 * beginning with "=" is evaluated as an expression through PrintFunctionPool. Any other ID is read
 * from the current row and added to the page's sums. When a column is attached, values are
 * formatted through its database field, and numeric columns that are not list types are
 * right-aligned.
 */
package com.ixnovia.plaant.swing.quickreports;

import com.ixnovia.plaant.Environment;
import com.ixnovia.plaant.FieldConnector;
import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.desk.FieldConnectorImpl;
import com.ixnovia.plaant.metadata.Column;
import com.ixnovia.plaant.ui.table.PlaantTableFieldRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JComponent;

public class PrintField extends StaticField
{

	private Column col;

	private boolean hidden;
	public PrintField(String id, JComponent canvas)
	{
		super(id, canvas);
	}

	public void paint(Graphics g)
	{
		Color oldCol = g.getColor();
		Font oldFont = g.getFont();
		g.setFont(new Font(getFont().getName(), getFont().getStyle(), FormCanvas.zoom(getFont().getSize())));
		FontMetrics metr = g.getFontMetrics();
		g.setColor(java.awt.Color.black);

		Rectangle zoomRect = new Rectangle(FormCanvas.zoom(fLocation.x), FormCanvas.zoom(fLocation.y), FormCanvas.zoom(fLocation.width), FormCanvas.zoom(fLocation.height));

		byte align = getHorizontalAlignment();
		// Shows the ID when no text has been set.
		String text = fText != null ? fText : fID;
		int strWidth = metr.stringWidth(text);

		// alignment codes: 2 = center, 3 = right, otherwise left
		switch(align)
		{
			case Field.koAlignHCenter:
				g.drawString(text, zoomRect.x + (zoomRect.width - strWidth) / 2, zoomRect.y + metr.getAscent());
				break;
			case Field.koAlignRight:
				g.drawString(text, zoomRect.x + zoomRect.width - strWidth, zoomRect.y + metr.getAscent());
				break;
			default:
				g.drawString(text, zoomRect.x, zoomRect.y + metr.getAscent());
				break;
		}

		if(isSelected())
			g.setColor(Color.blue);
		else
			g.setColor(Color.gray);

		// Subtracting 1 keeps the outline inside the zoomed rectangle.
		g.drawRect(zoomRect.x, zoomRect.y, zoomRect.width - 1, zoomRect.height - 1);

		g.setColor(oldCol);
		g.setFont(oldFont);
	}

	public void Load(ObjectInputStream in, JComponent canvas) throws IOException, ClassNotFoundException
	{
		super.Load(in, canvas);
	}

	public void SaveFieldType(ObjectOutputStream out) throws IOException
	{
	    // The type byte is written before the field's data so that a reader can tell which field
	    // type follows.
	    out.writeByte(Field.koPrintTextFieldRep);
	}

	public void Save(ObjectOutputStream out) throws IOException
	{
		super.Save(out);
	}

	/**
	 * A null value prints as an empty string. Without a column, the value's toString is used.
	 */
	private String FormateForPrinting(Object o)
	{
		if(o == null)
			o = "";
		if(col != null)
		{
			DbField dbf = col.getDbField();
			FieldConnector fc = new FieldConnectorImpl(dbf.getName(), o);
			return PlaantTableFieldRenderer.getFormattedColumnValue(dbf, fc, Environment.get(), null);
		}
		else
			return o.toString();
	}

	public void print(Page pg, QuickReportConnector pc, TableIterator it, int x, int y)
	{
		String TOKEN_STRING = "=";

		Rectangle rect = new Rectangle(getLocation());
		rect.translate(x, y);

		pg.setFont(getFont());
		// Text is measured with the default Toolkit's metrics for the field font, not with the
		// page's graphics.
		FontMetrics metr = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
		pg.setColor(Color.black);

		byte align = getHorizontalAlignment();

		String text;
		Object result = null;

		// The leading "=" is stripped: an ID of "=abc" is evaluated as "abc".
		if(getID().startsWith(TOKEN_STRING))
		{
			String expr = getID().substring(1);
			PrintFunctionPool pool = new PrintFunctionPool(pg, pc, it);
			result = Expressions.Evaluate(expr, pool, it, col, pg);
			// A null result prints a fixed marker text instead.
			if(result != null)
				text = FormateForPrinting(result);
			else
				text = "#CHYBA";

			text = Expressions.getExprPrefix(expr, pool, col) + text;
		}
		else
		{
			if(it != null)
				result = it.getData(getID());

			// The sum is recorded even when the iterator or the value is null.
			pg.sum(getID(), result);
			text = FormateForPrinting(result);
		}

		// numbers are right-aligned
		if(col != null)
		{
			DbFieldType type = col.getDbField().getType();
			if((type.equals(DbFieldType.NUMERIC_TYPE) || type.equals(DbFieldType.INTEGER_TYPE)) && !col.getDbField().isListType())
				align = Field.koAlignRight;
		}

		// The text is fitted to the field width before being measured, so alignment uses the
		// fitted width.
		text = adjustToAvailableWidth(text, rect.width);

		int strWidth = metr.stringWidth(text);

		// The check comes after evaluation and summing, so hidden fields still feed page sums and
		// grouppers.
		if (hidden)
			return;

		switch(align)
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
		return("print");
	}

	public Column getCol()
	{
		return col;
	}

	public void setCol(Column column)
	{
		col = column;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public void setHidden(boolean b)
	{
		hidden = b;
	}

}
