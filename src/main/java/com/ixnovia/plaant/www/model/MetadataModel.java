/*
 * Drives a desk's tabbed metadata editor. Each request first writes the form data of the tab being
 * left into the matching sub-model of the DeskModel and switches to the requested tab. It then
 * runs the named action on the sort or filter sub-model or, on submit, validates the filter and
 * applies the metadata. The active tab name is the state shared across requests, and getTabJsp
 * maps it to a page through the parallel TABS_LIST and TABS_JSP arrays. The metadata field starts
 * null and is set only through setMetadata; forView decides whether applyMetadata saves view
 * metadata or stores it and refreshes the desk.
 */
package com.ixnovia.plaant.www.model;

import com.ixnovia.plaant.businessFunctions.ValidationException;
import com.ixnovia.plaant.metadata.Group;
import com.ixnovia.plaant.metadata.Metadata;
import com.ixnovia.plaant.www.Model;
import com.ixnovia.plaant.www.RequestEvent;
import com.ixnovia.plaant.www.control.ModelManager;
import com.ixnovia.plaant.www.event.MetadataRequestEvent;
import com.ixnovia.plaant.www.model.view.MetadataView;

import java.util.ResourceBundle;

public class MetadataModel implements Model {
	public static final String JS_SAVE_LIST = "saveList(document.data.entryList,document.data.listValues,document.data.listTexts);";
	public static final String COLUMNS = "TableColumnSelection";
	public static final String SORT = "Sort";
	public static final String FILTER = "Filter";
	public static final String FORMS = "Forms";
	public static final String FUNCTIONS = "ButtonDescFunctions";
	public static final String DESKS = "ButtonDescDesks";
	public static final String VIEWS = "Views";
	public static final String PREVIEWS = "QuickView";
	public static final String REPORTS = "Reports";
	public static final String GROUPS = "Groups";
	public static final String QUICK_REPORTS_LAYOUT = "ButtonDescQuickReportLayout";

	/**
	 * TABS_LIST and TABS_JSP are parallel arrays, so entry i of one pairs with entry i of the
	 * other and both must keep the same order and length; for example "Groups" at index 3 maps to
	 * deskGroups.jsp.
	 */
	public static final String[] TABS_LIST = { "TableColumnSelection", "Sort",
			"Filter", "Groups", "Forms", "ButtonDescFunctions",
			"ButtonDescDesks", "Views", "QuickView", "Reports" };
	public static final String[] TABS_JSP = { "deskColumns.jsp", "deskSort.jsp",
			"deskFilter.jsp", "deskGroups.jsp", "deskCnForms.jsp",
			"deskCnFunctions.jsp", "deskCnDesks.jsp", "deskCnViews.jsp",
			"deskCnPreviews.jsp", "deskCnReports.jsp" };

	private String activeTab;
	private DeskModel deskModel;
	private ResourceBundle bundle;
	private ModelManager modelManager;
	private MetadataView metadataView;
	private Metadata metadata;
	/**
	 * Package-private flag, false by default; read only by applyMetadata.
	 */
	boolean forView;

	public MetadataModel(DeskModel deskManModel, ResourceBundle bundle) {
		this.deskModel = deskManModel;
		this.bundle = bundle;

		metadataView = new MetadataView(this);
		metadataView.setDeskManModel(deskManModel);
		metadataView.setBundle(bundle);

		// Desks with repeated fields open on the sort tab rather than the column selection tab.
		if (deskModel.isRepeatedFieldDesk())
			this.activeTab = SORT;
		else
			this.activeTab = COLUMNS;
	}

	/**
	 * The event carries the form of the tab being left, so its data is saved for the old activeTab
	 * before activeTab changes; reversing these two steps would save one tab's form into another
	 * tab's model. The five catalog tabs share the list values and texts and differ only in the
	 * node type string, and an unrecognised tab name saves nothing.
	 */
	private void handleTabsSaving(MetadataRequestEvent metEvent)
			throws ValidationException {
		// save the data of the tab being left, then switch to the requested one
		if (activeTab != null) {
			if (activeTab.equals(COLUMNS)) {
				deskModel.getColumnsModel().setColumns(
						metEvent.getListValues(), metEvent.getListTexts());
			} else if (activeTab.equals(SORT)) {
				deskModel.getSortModel().setSort(metEvent.getSortProperties());
			} else if (activeTab.equals(FILTER)) {
				deskModel.getFilterModel().setFilter(
						metEvent.getFilterProperties());
			} else if (activeTab.equals(GROUPS)) {
				deskModel.getGroupsModel().setGroups(
						metEvent.getGroupsProperties());
			} else if (activeTab.equals(FORMS)) {
				deskModel.getCatalogNodesModel().setCatalogNodes("form",
						metEvent.getListValues(), metEvent.getListTexts(),
						false);
			} else if (activeTab.equals(FUNCTIONS)) {
				deskModel.getCatalogNodesModel().setCatalogNodes(
						"businessMethod", metEvent.getListValues(),
						metEvent.getListTexts(), false);
			} else if (activeTab.equals(DESKS)) {
				deskModel.getCatalogNodesModel().setCatalogNodes("desk",
						metEvent.getListValues(), metEvent.getListTexts(),
						false);
			} else if (activeTab.equals(VIEWS)) {
				deskModel.getCatalogNodesModel().setCatalogNodes("view",
						metEvent.getListValues(), metEvent.getListTexts(),
						false);
			} else if (activeTab.equals(PREVIEWS)) {
				deskModel.getCatalogNodesModel().setCatalogNodes("preview",
						metEvent.getListValues(), metEvent.getListTexts(),
						false);
			} else if (activeTab.equals(REPORTS)) {
				deskModel.getCatalogNodesModel().setCatalogNodes("report",
						metEvent.getListValues(), metEvent.getListTexts(),
						false);
			}
		}

		// Without a panel name the current tab stays active; if no tab has been set yet, the
		// column tab is used.
		if (metEvent.getPanelName() != null)
			this.activeTab = metEvent.getPanelName();
		else if (activeTab == null)
			activeTab = COLUMNS;
	}

	@Override
	public void performUpdate(RequestEvent re) throws ValidationException {
		MetadataRequestEvent metEvent = (MetadataRequestEvent) re;

		String action = metEvent.getAction();

		// A bare "metadata" action with no panel name only redisplays the editor, so nothing is
		// saved; every other action, and any tab switch, saves the current tab first.
		if (!action.equals("metadata")
				|| metEvent.getPanelName() != null)
			handleTabsSaving(metEvent);

		if (!action.equals("metadata")) {
			if (action.equals("metadataSubmit")) {
				// If the filter does not validate, the filter tab becomes active for the next page
				// and the exception is rethrown, so applyMetadata and the rebuild steps are
				// skipped.
				try {
					deskModel.getFilterModel().validateFilter();
				} catch (ValidationException e) {
					activeTab = FILTER;
					throw e;
				}
				applyMetadata();

				// After the metadata is applied, the desk's business methods and web form panels
				// are rebuilt from it.
				deskModel.buildDeskBusinessMethods();
				deskModel.buildWebFormPanels();
			} else if (action.equals("metadataSortRuleCreate")) {
				deskModel.getSortModel().createRule(
						metEvent.getRuleColumnName());
			} else if (action.equals("metadataSortRuleDown")) {
				deskModel.getSortModel().moveRule(metEvent.getSelectedRule(),
						false);
			} else if (action.equals("metadataSortRuleUp")) {
				deskModel.getSortModel().moveRule(metEvent.getSelectedRule(),
						true);
			} else if (action.equals("metadataSortRuleRemove")) {
				deskModel.getSortModel().deleteRule(
						metEvent.getSelectedRule());
			} else if (action.equals("metadataSortRemove")) {
				deskModel.getSortModel().deleteAllRules();
			} else if (action.equals("metadataFilterRuleEdit")) {
				deskModel.getFilterModel().setSelectedRule(metEvent.getSelectedRule());
			} else if (action.equals("metadataFilterRuleCreate")) {
				deskModel.getFilterModel().createRule(
						metEvent.getRuleColumnName(), false);
			} else if (action.equals("metadataFilterRuleCreateAggregate")) {
				deskModel.getFilterModel().createRuleAggregate(
						metEvent.getColumnFunctionAggregate(),
						metEvent.getColumnNameAggregate(),
						metEvent.getColumnNameAggregateGroup());
			} else if (action.equals("metadataFilterRuleRemove")) {
				deskModel.getFilterModel().deleteRule(
						metEvent.getSelectedRule());
			} else if (action.equals("metadataFilterRemove")) {
				deskModel.getFilterModel().deleteAllRules();
			} else if (action.equals("metadataFilterRuleUp")) {
				deskModel.getFilterModel().moveRule(
						metEvent.getSelectedRule(), true);
			} else if (action.equals("metadataFilterRuleDown")) {
				deskModel.getFilterModel().moveRule(
						metEvent.getSelectedRule(), false);
			} else if (action.equals("metadataFilterRuleSubmit")) {
				deskModel.getFilterModel().saveFilterRule(metEvent.getFilterProperties());
			}
		}
	}

	public String getActiveTab() {
		return activeTab;
	}
	
	/**
	 * Searches TABS_LIST in order for the active tab; a name not listed there, such as
	 * QUICK_REPORTS_LAYOUT, leaves the index at 0 and returns the column page.
	 */
	public String getTabJsp() {
		int currentIndex = 0;

		for (int i = 0; i < TABS_LIST.length; i++) {
			if (activeTab.equals(TABS_LIST[i])) {
				currentIndex = i;
				break;
			}
		}
		return TABS_JSP[currentIndex];
	}

	public void setModelManager(ModelManager modelManager) {
		this.modelManager = modelManager;
	}
	
	public MetadataView getMetadataView() {
		return metadataView;
	}
	
	public Metadata getMetadata() {
		return metadata;
	}

	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
		// Fills in an empty Group when none is present, so metadata stored through this setter
		// always has a non-null group.
		if (metadata.getGroup() == null) {
			metadata.setGroup(new Group());
		}
	}

	/**
	 * Saves the view metadata, or stores the metadata and refreshes the desk
	 */
	public void applyMetadata() {
		if (forView){
			deskModel.getViewsModel().saveMetadata();
		} else {
			deskModel.storeMetadata(metadata);
			deskModel.refreshDesk(metadata);
		}
	}

	public boolean isForView() {
		return forView;
	}

	public void setForView(boolean forView) {
		this.forView = forView;
	}

	/**
	 * @return the deskModel
	 */
	public DeskModel getDeskModel() {
		return deskModel;
	}
}
