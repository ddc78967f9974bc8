/*
 * Flattens several child adapters into one list where each section takes one header row followed
 * by that child's rows, and can expose a fast-scroll index from a letter-to-position map the
 * caller supplies. getCount, getItem, getItemViewType and getView all walk the sections in the
 * same order. Each subtracts a section's size (its child count plus one) from the position until
 * the position falls inside a section. Subclasses supply only the header view; child rows come
 * from each section's own adapter.
 */
package com.brarara.wcs.util.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public abstract class SectionedAdapter extends BaseAdapter implements SectionIndexer {
    public static int headerViewType = 0;
    /**
     * Kept by reference: setSections stores the caller's list, so clear and addSection change that
     * same list, and getWCSSections returns it live.
     */
    private List<Section> sections = new ArrayList<Section>();
    private HashMap<String, Integer> alphaIndexer;

    public static class Section {
        String caption;
        Adapter adapter;

        public Section(String caption, Adapter adapter) {
            this.caption = caption;
            this.adapter = adapter;
        }
    }

    public void addSection(String caption, Adapter adapter) {
        sections.add(new Section(caption, adapter));
    }

    protected abstract View getSectionHeaderView(String title, int section,
            View convertView, ViewGroup parent);

    public void setSections(List<Section> newSections) {
        sections = newSections;
    }

    public List<Section> getWCSSections() {
        return sections;
    }

    public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
        this.alphaIndexer = alphaIndexer;
    }

    public void clear() {
        this.sections.clear();
    }

    /**
     * Position 0 within a section returns the Section itself, not a child item. Example with child
     * counts 2 and 3: position 3 passes the first section (size 3), becomes 0 and returns the
     * second Section; position 5 returns the second child's item 1. Past the end it returns null.
     */
    public Object getItem(int position) {
        for (Section section : this.sections) {
            if (position == 0)
                return section;
            int size = section.adapter.getCount() + 1;

            if (position < size)
                return section.adapter.getItem(position - 1);

            position -= size;
        }
        return null;
    }

    public int getCount() {
        int total = 0;
        for (Section section : this.sections)
            total += section.adapter.getCount() + 1;
        return total;
    }

    @Override
    public int getViewTypeCount() {
        int total = 1;
        for (Section section : this.sections)
            total += section.adapter.getViewTypeCount();
        return total;
    }

    /**
     * Header rows share headerViewType. Each section's child types are shifted by one plus the
     * type counts of all earlier sections, so types from different sections don't overlap and stay
     * below getViewTypeCount. Example: child type counts 1 and 2 give header 0, first section 1,
     * second section 2 or 3. A position past the end yields -1.
     */
    @Override
    public int getItemViewType(int position) {
        int type = headerViewType + 1;
        for (Section section : this.sections) {
            if (position == 0)
                return headerViewType;
            int size = section.adapter.getCount() + 1;

            if (position < size)
                return type + section.adapter.getItemViewType(position - 1);

            position -= size;
            type += section.adapter.getViewTypeCount();
        }
        return -1;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != headerViewType);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for (Section section : this.sections) {
            if (position == 0)
                return getSectionHeaderView(section.caption, sectionnum,
                        convertView, parent);
            int size = section.adapter.getCount() + 1;

            if (position < size)
                return section.adapter.getView(position - 1, convertView,
                        parent);

            position -= size;
            sectionnum++;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The section index addresses alphaIndexer's keys sorted in natural String order, the same
     * array getSections returns, so index i there maps to the position stored for that key.
     * Without an indexer it returns -1; an index outside the key count throws.
     */
    public int getPositionForSection(int section) {
        String[] mSections;

        if (alphaIndexer == null) {
            return -1;
        }

        Set<String> keys = alphaIndexer.keySet();
        mSections = new String[keys.size()];
        keys.toArray(mSections);
        Arrays.sort(mSections);
        String key = mSections[section];
        if (alphaIndexer.containsKey(key))
            return alphaIndexer.get(key);
        else
            return -1;
    }

    public int getSectionForPosition(int position) {
        return 0;
    }

    public Object[] getSections() {
        String[] mSections;
        if (alphaIndexer == null) {
            return null;
        }

        Set<String> keys = alphaIndexer.keySet();
        mSections = new String[keys.size()];
        keys.toArray(mSections);
        Arrays.sort(mSections);
        return mSections;
    }
}
