package com.ue.projects.framework.uecollections.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter of items T split in sections: a header row goes before every item for which
 * {@code isTheSameSection(previous, item)} is false (previous is null for the first item). Header
 * rows show getSectionView for the item that opens the section, item rows getItemView.
 */
public abstract class SectionableArrayAdapter<T> extends ArrayAdapter<T> {

    /** Row of a section header, for the item that opens the section. */
    protected static final class SectionRow {
        final Object item;

        SectionRow(Object item) {
            this.item = item;
        }
    }

    protected final List<T> objects;
    /** The rows: items T, SectionRow objects (and the slots of subclasses). */
    protected final List<Object> rows = new ArrayList<>();
    /** For each row, the index of its item in objects, or -1. */
    protected final List<Integer> rowIndexes = new ArrayList<>();
    private boolean rowsDirty = true;

    public SectionableArrayAdapter(@NonNull Context context, int resource, @NonNull List<T> objects) {
        super(context, resource, objects);
        this.objects = objects;
    }

    protected void ensureRows() {
        if (rowsDirty) {
            rowsDirty = false;
            buildRows();
        }
    }

    protected void buildRows() {
        rows.clear();
        rowIndexes.clear();
        T previous = null;
        for (int i = 0; i < objects.size(); i++) {
            T item = objects.get(i);
            if (!isTheSameSection(previous, item)) {
                rows.add(new SectionRow(item));
                rowIndexes.add(-1);
            }
            rows.add(item);
            rowIndexes.add(i);
            previous = item;
        }
        insertExtraRows(rows, rowIndexes);
    }

    /** Lets subclasses add rows (ad slots) once items and headers are laid out. */
    protected void insertExtraRows(List<Object> rows, List<Integer> rowIndexes) {
    }

    @Override
    public void notifyDataSetChanged() {
        rowsDirty = true;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        ensureRows();
        return rows.size();
    }

    /** The item of a row (for a header, the item that opens the section); null for other rows. */
    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public T getItem(int position) {
        ensureRows();
        if (position < 0 || position >= rows.size()) {
            return null;
        }
        Object row = rows.get(position);
        if (row instanceof SectionRow) {
            return (T) ((SectionRow) row).item;
        }
        int index = rowIndexes.get(position);
        return index >= 0 ? (T) row : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isSection(int position) {
        ensureRows();
        return position >= 0 && position < rows.size() && rows.get(position) instanceof SectionRow;
    }

    /** Index in objects of the item of a row, or -1. */
    public int getOriginalItemPosition(int position) {
        ensureRows();
        return position >= 0 && position < rowIndexes.size() ? rowIndexes.get(position) : -1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSection(position) ? 1 : 0;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ensureRows();
        Object row = rows.get(position);
        if (row instanceof SectionRow) {
            return getSectionView(position, (T) ((SectionRow) row).item, convertView, parent);
        }
        return getItemView(position, rowIndexes.get(position), (T) row, convertView, parent);
    }

    protected abstract View getItemView(int positionInList, int positionInArray, T item, View convertView, ViewGroup parent);

    protected abstract View getSectionView(int positionInList, T item, View convertView, ViewGroup parent);

    /** False when item opens a new section after previous (null for the first item). */
    protected abstract boolean isTheSameSection(T previous, T item);
}
