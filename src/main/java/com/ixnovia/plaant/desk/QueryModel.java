package com.ixnovia.plaant.desk;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of a desk query collected by the SQL generator before the text is written: selected
 * columns, joined tables, filter expressions, sorts and the condition restricting the rows of a
 * desk hierarchy to the wanted classes (null when there is none).
 */
class QueryModel {


    private List<String> columnList = new ArrayList<String>();
    private List<JoinModel> joinList = new ArrayList<JoinModel>();
    private List<FilterQueryModel> filterList = new ArrayList<FilterQueryModel>();
    private List<SortQueryModel> sortList = new ArrayList<SortQueryModel>();
    private String inheritanceCondition;

    void addColumn(String column) {
        columnList.add(column);
    }

    List<String> getColumnList() {
        return columnList;
    }

    void addJoin(JoinModel join) {
        joinList.add(join);
    }

    List<JoinModel> getJoinList() {
        return joinList;
    }

    void addFilter(FilterQueryModel filter) {
        filterList.add(filter);
    }

    List<FilterQueryModel> getFilterList() {
        return filterList;
    }

    void addSort(SortQueryModel sort) {
        sortList.add(sort);
    }

    List<SortQueryModel> getSortList() {
        return sortList;
    }

    String getInheritanceCondition() {
        return inheritanceCondition;
    }

    void setInheritanceCondition(String inheritanceCondition) {
        this.inheritanceCondition = inheritanceCondition;
    }
}
