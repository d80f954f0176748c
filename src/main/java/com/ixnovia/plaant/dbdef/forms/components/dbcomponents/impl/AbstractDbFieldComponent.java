/*
 * Base for form components bound to one database field. initialize reads the field id, an optional
 * precision and scale, and an optional label from a DOM element. postInitialize then looks up the
 * field definition through the DbFieldFinder and copies its type, size, format, range and flag
 * settings onto the component, so initialize must run first and the root container and finder must
 * be in place. Subclasses build localized clones by calling copyAttributes, copyAndLocalizeLabel
 * and copyAndLocalizeFieldHelp on a fresh instance. The label is rebound to the component's root
 * container and finder whenever it is set or the root container changes.
 */
package com.ixnovia.plaant.dbdef.forms.components.dbcomponents.impl;

import com.ixnovia.plaant.dbdef.DbField;
import com.ixnovia.plaant.dbdef.DbFieldFinder;
import com.ixnovia.plaant.dbdef.DbFieldRepresentation;
import com.ixnovia.plaant.dbdef.DbFieldType;
import com.ixnovia.plaant.dbdef.forms.FormContainer;
import com.ixnovia.plaant.dbdef.forms.FormsModelFactory;
import com.ixnovia.plaant.dbdef.forms.InitializeException;
import com.ixnovia.plaant.dbdef.forms.VisualItem;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponent;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponentLabel;
import com.ixnovia.plaant.dbdef.forms.components.dbcomponents.DbFieldComponentLabelSetter;
import com.ixnovia.plaant.dbdef.forms.components.impl.AbstractFormComponent;
import com.ixnovia.plaant.dbdef.forms.impl.AbstractVisualItem;

import java.util.Locale;
import java.util.ResourceBundle;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * 
 * A DbFieldComponent references a field, have a precomputed label.
 * 
 * its access rights are  precomputed too (since they are specific to this component, and so will not change at users session level).
 * 
 */
public abstract class AbstractDbFieldComponent extends AbstractFormComponent implements DbFieldComponent {
	final static long serialVersionUID = 1001;
	 
	/**
	 * Localized help text, filled on clones by copyAndLocalizeFieldHelp or through setFieldHelp,
	 * otherwise null.
	 */
	protected String dbFieldHelp = null;
	
	/**
	 * Label from the label child element, or null when there is none; change it only through
	 * setComponentLabel so that it stays bound to this component's container and finder.
	 */
	protected DbFieldComponentLabel label = null;

	/**
	 * Required id of the referenced field; postInitialize uses it to find the field within the
	 * root container's desk.
	 */
	private String dbFieldId = null;

	/**
	 * Both access flags start as true and change only through their setters or
	 * copyAttributesFromItem.
	 */
	protected boolean editAccess = true;
	
	protected boolean basicAccess = true;
	
	/**
	 * This setting and the ones below it, up to submitOnChange, are overwritten in postInitialize
	 * from the field definition, so values set before that call are lost.
	 */
	protected DbFieldType type;
	
	protected DbFieldRepresentation dbFieldRepresentation;
	
	protected String predefinedListName;
		
	protected String formatPattern;
	
	protected String formatPatternForInput;
	
	protected String high;
	
	protected String low;
	
	protected int maxSize;
	
	protected boolean notNull;
	
	protected boolean rangeCheckEnabled;
	
	protected boolean computed;
	
	protected boolean submitOnChange;
	
	/** 
	 *  The precision on this component. -1 by default
	 */
	protected int precision=-1;
	
	/**
	 * The scale on this component. -1 by default
	 */
	protected int scale=-1;
	
	
	public int getPrecision() {
		return precision;
	}

	/**
	 * A negative precision means it was not set at component level, and postInitialize then takes
	 * the field's precision.
	 */
	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}


	public String getDbFieldId() {
		return this.dbFieldId; 
	}
	
	public void setDbFieldId(String id) {
		this.dbFieldId = id; 
	}
	
	
	public DbFieldComponentLabel getComponentLabel() {
		return label;
	}

	/**
	 * Stores the label and, when it is non-null, uses a factory setter to hand it this component's
	 * current root container and field finder; a null argument just clears the label.
	 */
	protected void setComponentLabel(DbFieldComponentLabel lb) {
		this.label = lb;
		if (this.label!=null) {
			DbFieldComponentLabelSetter setter = FormsModelFactory.getInstance().createDbFieldComponentSetter(this.label);
			setter.setRootContainer(this.rootContainer);
			setter.setDbFieldFinder(this.data);
		}
	}

	/**
	 * Copies the id, the field-definition settings, precision and scale into vis, which must be an
	 * AbstractDbFieldComponent or the cast fails; the label and help are left to
	 * copyAndLocalizeLabel and copyAndLocalizeFieldHelp.
	 */
	protected void copyAttributes(AbstractVisualItem vis) {
		super.copyAttributes(vis);
		AbstractDbFieldComponent dbComponent = (AbstractDbFieldComponent)vis;
		dbComponent.setDbFieldId(this.dbFieldId);
		dbComponent.setMaxSize(this.getMaxSize());
		dbComponent.setFieldType(this.getFieldType());
		dbComponent.setFieldPredefinedRepresentation(this.getFieldPredefinedRepresentation());
		dbComponent.setFormatPattern(this.getFormatPattern());
		dbComponent.setFormatPatternForInput(this.getFormatPatternForInput());
		dbComponent.setHigh(this.getHigh());
		dbComponent.setLow(this.getLow());
		dbComponent.setNotNull(this.isNotNull());
		dbComponent.setRangeCheckEnabled(this.isRangeCheckEnabled());
		dbComponent.setComputed(this.isComputed());
		dbComponent.setSubmitOnChange(this.isSubmitOnChange());
		dbComponent.setPredefinedListName(this.getPredefinedListName());
		
		dbComponent.setPrecision(precision);
		dbComponent.setScale(scale);
		
		
	}
	
	
	
	/**
	 * Gives the target a localized clone of this label, keyed by this component's field id;
	 * without a label the target's label is left as it was.
	 */
	protected void copyAndLocalizeLabel(AbstractDbFieldComponent dbFieldComponent, ResourceBundle rs,Locale locale) {
		if (label != null) {
			dbFieldComponent.setComponentLabel( label.getLocalizedClone(getDbFieldId(),rs,locale) );
		}
	}

	/**
	 * Looks up the help for this field in the root container's desk through the finder, so this
	 * component needs a root container and finder when it is cloned.
	 */
	protected void copyAndLocalizeFieldHelp(AbstractDbFieldComponent dbFieldComponent, ResourceBundle rs,Locale locale) {
		String deskId=this.rootContainer.getIdOfDesk();
		dbFieldComponent.setFieldHelp(this.data.getLocalizedFieldHelp(deskId, getDbFieldId(), rs, locale,null));
	}
	

	/**
	 * DOM getAttribute returns an empty string for an absent attribute, so a missing or
	 * non-numeric precision or scale fails parseInt and becomes -1. For example precision="8"
	 * gives 8, while no precision gives -1, which postInitialize later replaces with the field's
	 * value.
	 */
	public void initialize(Element elm, FormContainer rootContainer,DbFieldFinder data) throws InitializeException {
		super.initialize(elm,rootContainer,data);
		FormsModelFactory mfactory=FormsModelFactory.getInstance();
		String dbFieldId=elm.getAttribute("id");
		if ( (dbFieldId==null) || (dbFieldId.equals("") )) {
			throw new InitializeException("cannot find argument id in node '"+elm.getNodeName()+"'");	
		}
		this.setDbFieldId(dbFieldId);
		
		
		
		String sprecision = elm.getAttribute("precision");
		if (sprecision != null) {
			try {
				precision = Integer.parseInt(sprecision);
			} catch(NumberFormatException e) {
				//not set
				precision = -1;
			}
		}
		String sscale = elm.getAttribute("scale");
		if (sscale != null) {
			try {
				scale = Integer.parseInt(sscale);
			} catch(NumberFormatException e) {
				//not set
				scale = -1;
			}
		}
		
		
		
		// Only element children named label are used; each one builds a new label that replaces
		// the previous one, so with several label elements the last one wins.
		NodeList nlist=elm.getChildNodes();
		for(int i=0;i<nlist.getLength();i++) {
			Node node=nlist.item(i);
			if (node.getNodeType()==Node.ELEMENT_NODE) {
				String nodeName=node.getNodeName();
				if (nodeName.equals("label")) {
					Element labelElem = (Element)node ;
					DbFieldComponentLabel label = mfactory.createDbFieldComponentLabel();
					label.initialize(labelElem,rootContainer,data);
					this.setComponentLabel(label);
				} 
				//ignore right now helptxt
				
			}
		}
	
	}

	public boolean hasBasicAccess() {
		return basicAccess;
	}
	
	public boolean hasEditAccess() {
		return editAccess;
	}
	
	public void setBasicAccess(boolean access) {
		basicAccess=access;
	}
	
	/**
	 * The argument is stored unchanged: true grants edit access.
	 */
	public void setHasEditAccess(boolean readOnly) {
		this.editAccess=readOnly;
	}

	
	public String getLocalizedFieldHelp() {
		return dbFieldHelp;
	}

	public void setFieldHelp(String fh) {
		this.dbFieldHelp = fh;
	}
	
	public DbFieldType getFieldType() {
		return this.type;
	}
	
	public void setFieldType(DbFieldType type) {
		this.type=type;
	}

	public DbFieldRepresentation getFieldPredefinedRepresentation() {
		return this.dbFieldRepresentation;
	}

	public void setFieldPredefinedRepresentation(DbFieldRepresentation representation) {
		this.dbFieldRepresentation=representation;
	}


	public String getFormatPattern() {
		return formatPattern;
	}

	public void setFormatPattern(String fpattern) {
		this.formatPattern = fpattern;
	}

	public String getFormatPatternForInput() {
		return formatPatternForInput;
	}

	public void setFormatPatternForInput(String finput) {
		this.formatPatternForInput = finput;
	}

	public String getHigh() {
		return high;
	}

	public void setHigh(String high) {
		this.high = high;
	}
	public String getLow() {
		return low;
	}

	public void setLow(String lo) {
		this.low = lo;
	}
	
	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int max) {
		this.maxSize = max;
	}
	
	public boolean isNotNull() {
		return notNull;
	}
	
	public void setNotNull(boolean notNull) {
		this.notNull = notNull;
	}

	public boolean isRangeCheckEnabled() {
		return rangeCheckEnabled;
	}

	public void setRangeCheckEnabled(boolean flag) {
		this.rangeCheckEnabled = flag;
	}
	
	
	/**
	 * Throws IllegalStateException when the id matches no field in the root container's desk or
	 * the field has no type.
	 */
	public void postInitialize() {
		super.postInitialize();

		
		DbField realField = data.getField(this.rootContainer.getIdOfDesk(),dbFieldId,null,null);
		if (realField == null) throw new IllegalStateException("cannot find dbfield '"+dbFieldId+"'");
		if (realField.getType() == null) {
			throw new IllegalStateException("dbfield has null value '"+realField.getName()+"'");
		}
		
		if (realField != null) {
			this.setMaxSize(realField.getMaxSize());
			this.setFieldType(realField.getType());
			this.setFormatPattern(realField.getFormatPattern());
			this.setFormatPatternForInput(realField.getFormatPatternForInput());
			this.setHigh( realField.getHigh() );
			this.setLow( realField.getLow() );
			this.setNotNull( realField.isNotNull() );
			this.setRangeCheckEnabled( realField.isRangeCheckEnabled());
			
			
			this.setComputed(realField.isComputed());
			this.setSubmitOnChange(realField.isSubmitOnChange());
			this.setFieldPredefinedRepresentation(realField.getRepresentation());
			this.setPredefinedListName(realField.getListName());
			
			/** only if not set at component level      */
			if (this.getPrecision() < 0) {
				// For example, a field with precision 10 gives 10 when the element had no
				// precision, but precision="4" in the element keeps 4.
				this.setPrecision(realField.getPrecision());
			}
			if (this.getScale() < 0) {
				this.setScale(realField.getScale());
			}
		}
		
	}

	public boolean isComputed() {
		return computed;
	}

	public void setComputed(boolean b) {
		this.computed=b;
	}
	/**
	 * For non-table components, this method always throws unsupported exception (only dev error !).
	 */
	public Class getTableValueRendererClass() {
		throw new UnsupportedOperationException("unsupported !");
	}

	public boolean isSubmitOnChange() {
		return this.submitOnChange;
	}
	public void setSubmitOnChange(boolean b) {
		this.submitOnChange=b;
	}

	
	/**
	 * Assigns most of properties from another Visual Item to this one.
	 */
	public void copyAttributesFromItem(VisualItem item) {
		// For another database field component, this takes its finder, access flags, label, help,
		// id and field settings. The label object is shared, not cloned, and setComponentLabel
		// rebinds it to this component's root container and finder. Any other item gets only the
		// superclass copy.
		super.copyAttributesFromItem(item);
		if (item instanceof AbstractDbFieldComponent) {
			AbstractDbFieldComponent dbFieldComponent=(AbstractDbFieldComponent)item;
			this.setDbFieldFinder(dbFieldComponent.getDbFieldFinder());
			this.setBasicAccess(dbFieldComponent.hasBasicAccess());
			this.setComponentLabel(dbFieldComponent.getComponentLabel());
			this.setFieldHelp(dbFieldComponent.getLocalizedFieldHelp());
			this.setDbFieldId(dbFieldComponent.getDbFieldId());
			this.setFieldType(dbFieldComponent.getFieldType());
			this.setFormatPattern(dbFieldComponent.getFormatPattern());
			this.setFormatPatternForInput(dbFieldComponent.getFormatPatternForInput());
			this.setHasEditAccess(dbFieldComponent.hasEditAccess());
			this.setHigh(dbFieldComponent.getHigh());
			this.setLow(dbFieldComponent.getLow());
			this.setMaxSize(dbFieldComponent.getMaxSize());
			this.setNotNull(dbFieldComponent.isNotNull());
			this.setRangeCheckEnabled(dbFieldComponent.isRangeCheckEnabled());
			this.setSubmitOnChange(dbFieldComponent.isSubmitOnChange());
			this.setPredefinedListName(dbFieldComponent.getPredefinedListName());
		}
	}

	public String getPredefinedListName() {
		return predefinedListName;
	}
	public void setPredefinedListName(String string) {
		this.predefinedListName = string;
	}
	
	
	
	/**
	 * if  a component  is added to container, we must add the form to compiled component (if label defined).
	 */
	
	public void setRootContainer(FormContainer form) {
		// Passes the new container on to the label as well, so that the label resolves against the
		// same form.
		super.setRootContainer(form);
		if (label != null) {
			DbFieldComponentLabelSetter setter =
					FormsModelFactory.getInstance().createDbFieldComponentSetter(label);
			setter.setRootContainer(form);
		}
	}

}
