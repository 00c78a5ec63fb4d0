/*
 * Adds ad slot rows to the sectioned rows of SectionableArrayAdapter and serves one cached view
 * per slot. Each rebuild of the rows calls insertExtraRows, which puts the slots in after items
 * and headers are laid out. getView handles slot rows here and passes every other row to the
 * superclass. A slot starts loading once, when it gets its view or when startLoadHuecos runs.
 * hideHueco marks the slot hidden and notifies a change, so the next rebuild leaves its row out.
 */
package com.ue.projects.framework.uecollections.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ListView adapter of items T split in sections (see SectionableArrayAdapter) with ad slots H:
 * slot {@code huecos[i]} goes at row {@code positions[i]} of the final rows. View types: item types
 * of getItemViewTypeCustomization (0 .. getViewTypeCountCustomization()-1), then headers, then
 * slots. Slots load nothing by themselves: what they show is up to getHuecoView/startLoadHueco.
 */
public abstract class SectionablePublicidadAdapter<T, H> extends SectionableArrayAdapter<T> {

    /** Row of an ad slot. */
    protected static final class HuecoRow {
        final Object hueco;

        HuecoRow(Object hueco) {
            this.hueco = hueco;
        }
    }

    protected final List<H> huecos;
    protected final Integer[] huecosPositions;
    protected final Class<T> itemClass;
    protected final Class<H> huecoClass;
    private final LayoutInflater inflater;
    /**
     * Keyed by identity, so two equal but distinct slot objects each get their own view.
     */
    private final Map<H, View> huecoViews = new IdentityHashMap<>();
    /**
     * Filled only by the base startLoadHueco, so an override that skips super has its slot started
     * again on every getView.
     */
    private final Set<H> startedHuecos = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<H> hiddenHuecos = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Once set, it never goes back to false, so slots whose views are made later start in getView.
     */
    private boolean huecosStarted = false;

    public SectionablePublicidadAdapter(Context context, int resource, List<T> objects, List<H> huecos, Class<T> itemClass, Class<H> huecoClass, Integer[] positions) {
        super(context, resource, objects);
        this.huecos = huecos;
        this.huecosPositions = positions;
        this.itemClass = itemClass;
        this.huecoClass = huecoClass;
        this.inflater = LayoutInflater.from(context);
    }

    public SectionablePublicidadAdapter(@NonNull Context context, int resource, @NonNull List<T> objects, Class<T> itemClass, Class<H> huecoClass) {
        // With null slots, insertExtraRows returns at once and the list has only headers and
        // items.
        this(context, resource, objects, null, itemClass, huecoClass, new Integer[0]);
    }

    @Override
    protected void insertExtraRows(List<Object> rows, List<Integer> rowIndexes) {
        if (huecos == null || huecosPositions == null || rows.isEmpty()) {
            return;
        }
        // Slots go in one by one into the growing list, so each position counts rows that already
        // include the earlier slots. With rows [S, a, b] and positions {1, 3}: slot 0 goes to 1,
        // giving [S, h0, a, b], and slot 1 goes to 3, giving [S, h0, a, h1, b]. The loop stops at
        // the shorter of the two arrays.
        for (int i = 0; i < huecos.size() && i < huecosPositions.length; i++) {
            Integer position = huecosPositions[i];
            H hueco = huecos.get(i);
            if (position == null || position < 0 || hueco == null || hiddenHuecos.contains(hueco)) {
                continue;
            }
            // A position past the end puts the slot last: position 10 in 4 rows gives 4.
            int at = Math.min(position, rows.size());
            rows.add(at, new HuecoRow(hueco));
            // Keeps rowIndexes aligned with rows, so slot rows give null from getItem and -1 from
            // getOriginalItemPosition.
            rowIndexes.add(at, -1);
        }
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public boolean isHueco(int position) {
        ensureRows();
        return position >= 0 && position < rows.size() && rows.get(position) instanceof HuecoRow;
    }

    protected int getViewTypeCountCustomization() {
        return 1;
    }

    protected int getItemViewTypeCustomization(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Adds one type for headers and one for slots; item types must stay below
        // getViewTypeCountCustomization or they clash with the header type.
        return getViewTypeCountCustomization() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (isSection(position)) {
            return getViewTypeCountCustomization();
        }
        if (isHueco(position)) {
            return getViewTypeCountCustomization() + 1;
        }
        return getItemViewTypeCustomization(position);
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHueco(position);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ensureRows();
        Object row = rows.get(position);
        // Only headers and items reach the superclass, whose getView casts any other row to T.
        if (!(row instanceof HuecoRow)) {
            return super.getView(position, convertView, parent);
        }
        H hueco = (H) ((HuecoRow) row).hueco;
        // convertView is ignored for slots; each slot always gets back the same cached view.
        View view = huecoViews.get(hueco);
        if (view == null) {
            view = getHuecoView(position, hueco, parent);
            // A null from getHuecoView is cached as a hidden empty frame, so getHuecoView is not
            // asked again for that slot.
            if (view == null) {
                view = new FrameLayout(getContext());
                view.setVisibility(View.GONE);
            }
            huecoViews.put(hueco, view);
        }
        if ((huecosStarted || hasToPreload(hueco)) && !startedHuecos.contains(hueco)) {
            startLoadHueco(view, hueco);
        }
        return view;
    }

    public void startLoadHuecos() {
        huecosStarted = true;
        // Only slots that already have a view start here; the others start when getView first
        // makes their view.
        for (Map.Entry<H, View> entry : huecoViews.entrySet()) {
            if (!startedHuecos.contains(entry.getKey())) {
                startLoadHueco(entry.getValue(), entry.getKey());
            }
        }
    }

    /** Called by subclasses' overrides through super: records the slot as started. */
    protected void startLoadHueco(View view, H hueco) {
        startedHuecos.add(hueco);
    }

    public void pauseHuecos() {
        for (View view : huecoViews.values()) {
            pauseHueco(view);
        }
    }

    public void resumeHuecos() {
        for (View view : huecoViews.values()) {
            resumeHueco(view);
        }
    }

    /** Takes a slot out of the list for good (e.g. its ad failed). */
    public void hideHueco(H hueco, View view) {
        if (hueco == null) {
            return;
        }
        hiddenHuecos.add(hueco);
        View slotView = view != null ? view : huecoViews.get(hueco);
        if (slotView != null) {
            slotView.setVisibility(View.GONE);
        }
        // Dropping the view means the hidden slot's row, gone after the rebuild, is never served
        // again.
        huecoViews.remove(hueco);
        notifyDataSetChanged();
    }

    protected abstract View getHuecoView(int position, H hueco, ViewGroup parent);

    protected boolean hasToPreload(H hueco) {
        return false;
    }

    protected void pauseHueco(View view) {
    }

    protected void resumeHueco(View view) {
    }
}
