package com.ue.projects.framework.uecollections.adapters;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter of items T split in sections, with ad slots H at fixed positions.
 * <p>
 * Rows: a section header goes before every item for which
 * {@code isTheSameSection(previous, item)} is false (previous is null for the first item); the
 * slot {@code huecos[i]} goes at row {@code positions[i]} (counted in the final rows, in order;
 * positions past the end put the slot last). View types: the item types of
 * getItemViewTypeCustomization (0 .. getViewTypeCount()-1), then one for headers and one for slots.
 */
public abstract class SectionablePublicidadRecyclerAdapter<T, H> extends PublicidadRecyclerAdapter<H> {

    /** Row of a section header, for the item that opens the section. */
    protected static final class SectionRow {
        final Object item;

        SectionRow(Object item) {
            this.item = item;
        }
    }

    /** Row of an ad slot. */
    protected static final class HuecoRow {
        final Object hueco;

        HuecoRow(Object hueco) {
            this.hueco = hueco;
        }
    }

    protected final Context context;
    protected final LayoutInflater inflater;
    /** The items, in order (the adapter's own copy of the list given to the constructor). */
    protected List<T> objects;
    /** The rows: items T, SectionRow and HuecoRow objects. */
    protected List<Object> items = new ArrayList<>();
    /** Row position -> index in objects, for item rows. */
    protected SparseIntArray itemPositions = new SparseIntArray();
    protected List<H> huecos;
    protected Integer[] huecosPositions;
    protected final Class<T> itemClass;
    protected final Class<H> huecoClass;

    public SectionablePublicidadRecyclerAdapter(Context context, List<T> objects, List<H> huecos, Class<T> itemClass, Class<H> huecoClass, Integer... positions) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.objects = objects != null ? new ArrayList<>(objects) : new ArrayList<>();
        this.huecos = huecos;
        this.huecosPositions = positions;
        this.itemClass = itemClass;
        this.huecoClass = huecoClass;
        // Any change notified by the app (after editing objects) rebuilds the rows first.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                rowsDirty = true;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                rowsDirty = true;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                rowsDirty = true;
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                rowsDirty = true;
            }
        });
    }

    public SectionablePublicidadRecyclerAdapter(Context context, List<T> objects, Class<T> itemClass, Class<H> huecoClass) {
        this(context, objects, null, itemClass, huecoClass);
    }

    private boolean rowsDirty = true;

    /** Builds the rows when objects changed since the last build. */
    protected void ensureRows() {
        if (rowsDirty) {
            rowsDirty = false;
            buildRows();
        }
    }

    /** Rebuilds the rows from objects, sections and slots. */
    protected void buildRows() {
        items = new ArrayList<>();
        itemPositions = new SparseIntArray();
        List<Object> rows = new ArrayList<>();
        List<Integer> indexes = new ArrayList<>();
        T previous = null;
        for (int i = 0; i < objects.size(); i++) {
            T item = objects.get(i);
            if (!isTheSameSection(previous, item)) {
                rows.add(new SectionRow(item));
                indexes.add(-1);
            }
            rows.add(item);
            indexes.add(i);
            previous = item;
        }
        if (huecos != null && huecosPositions != null && !rows.isEmpty()) {
            for (int i = 0; i < huecos.size() && i < huecosPositions.length; i++) {
                Integer position = huecosPositions[i];
                H hueco = huecos.get(i);
                if (position == null || position < 0 || hueco == null) {
                    continue;
                }
                int at = Math.min(position, rows.size());
                rows.add(at, new HuecoRow(hueco));
                indexes.add(at, -1);
            }
        }
        items.addAll(rows);
        for (int row = 0; row < indexes.size(); row++) {
            if (indexes.get(row) >= 0) {
                itemPositions.put(row, indexes.get(row));
            }
        }
    }

    @Override
    public int getItemCount() {
        ensureRows();
        return items.size();
    }

    /** The item of a row (for a header, the item that opens the section); null for a slot. */
    @SuppressWarnings("unchecked")
    public T getItem(int position) {
        ensureRows();
        if (position < 0 || position >= items.size()) {
            return null;
        }
        Object row = items.get(position);
        if (row instanceof SectionRow) {
            return (T) ((SectionRow) row).item;
        }
        if (row instanceof HuecoRow) {
            return null;
        }
        return (T) row;
    }

    public boolean isSection(int position) {
        ensureRows();
        return position >= 0 && position < items.size() && items.get(position) instanceof SectionRow;
    }

    public boolean isHueco(int position) {
        ensureRows();
        return position >= 0 && position < items.size() && items.get(position) instanceof HuecoRow;
    }

    /** Index in objects of the item of a row, or -1. */
    public int getOriginalItemPosition(int position) {
        ensureRows();
        return itemPositions.get(position, -1);
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public Context getContext() {
        return context;
    }

    /** Number of item view types (getItemViewTypeCustomization gives 0 .. this-1). */
    protected int getViewTypeCount() {
        return 1;
    }

    protected int getItemViewTypeCustomization(int position) {
        return 0;
    }

    protected final int getSectionViewType() {
        return getViewTypeCount();
    }

    protected final int getHuecoViewType() {
        return getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isSection(position)) {
            return getSectionViewType();
        }
        if (isHueco(position)) {
            return getHuecoViewType();
        }
        return getItemViewTypeCustomization(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == getSectionViewType()) {
            return onCreateViewHolderSection(parent);
        }
        if (viewType == getHuecoViewType()) {
            return onCreateHuecoViewHolder(parent);
        }
        return onCreateViewHolderItem(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ensureRows();
        Object row = items.get(position);
        if (row instanceof SectionRow) {
            onBindViewHolderSection(holder, position, (T) ((SectionRow) row).item);
        } else if (row instanceof HuecoRow) {
            onBindHuecoViewHolder(holder, position, (H) ((HuecoRow) row).hueco);
        } else {
            onBindViewHolderItem(holder, position, (T) row);
        }
    }

    /** Rebuilds the rows after objects changed, then redraws (notifyDataSetChanged does the same). */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void add(T item) {
        objects.add(item);
        refresh();
    }

    public void addAll(Collection<? extends T> newItems) {
        if (newItems != null) {
            objects.addAll(newItems);
        }
        refresh();
    }

    public void remove(T item) {
        objects.remove(item);
        refresh();
    }

    public void clear() {
        objects.clear();
        refresh();
    }

    /** Redraws the row of an item. */
    public void notifyItem(T item) {
        ensureRows();
        int index = items.indexOf(item);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    protected abstract RecyclerView.ViewHolder onCreateViewHolderItem(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder onCreateViewHolderSection(ViewGroup parent);

    protected abstract void onBindViewHolderItem(RecyclerView.ViewHolder holder, int position, T item);

    protected abstract void onBindViewHolderSection(RecyclerView.ViewHolder holder, int position, T item);

    /** False when item opens a new section after previous (null for the first item). */
    protected abstract boolean isTheSameSection(T previous, T item);
}
