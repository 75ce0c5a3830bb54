package com.belrilio.features.search;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Suggestion groups for the search screens: titles in display order, each with its rows in
 * textList. The lists are shared with the activity, which refills them and calls
 * notifyDataSetChanged. Every group is kept expanded. Builder rows carry "name#!#id" and show only
 * the name.
 */
public class SearchListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<String> titleList;
    private HashMap<String, List<Spannable>> textList;

    /**
     * isHba only changes the wording the caller puts in the lists, so nothing here depends on it.
     */
    public SearchListAdapter(Context context, List<String> titleList, HashMap<String, List<Spannable>> textList, boolean isHba) {
        mContext = context;
        this.titleList = titleList;
        this.textList = textList;
    }

    @Override
    public int getGroupCount() {
        return titleList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Spannable> rows = textList.get(titleList.get(groupPosition));
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titleList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return textList.get(titleList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (!isExpanded) {
            ((ExpandableListView) parent).expandGroup(groupPosition);
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(titleList.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        Spannable row = (Spannable) getChild(groupPosition, childPosition);
        String text = row.toString();
        ((TextView) convertView).setText(text.contains("#!#") ? text.split("#!#")[0] : row);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
