package com.ue.projects.framework.uecollections.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * RecyclerView adapter with ad slots ("huecos") of type H among its rows. It keeps the view of
 * each slot, starts, pauses, resumes, reloads and hides them through the subclass's hooks. Slots
 * load nothing by themselves: what a slot shows is up to getHuecoView/startLoadHueco.
 */
public abstract class PublicidadRecyclerAdapter<H> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Holder of one ad slot: a container the slot's view is put in. */
    public static class HuecoViewHolder extends RecyclerView.ViewHolder {
        final FrameLayout container;

        HuecoViewHolder(FrameLayout container) {
            super(container);
            this.container = container;
        }
    }

    private final Map<H, View> huecoViews = new IdentityHashMap<>();
    private final Map<H, Long> huecoLoadTimes = new IdentityHashMap<>();
    private final Set<H> hiddenHuecos = java.util.Collections.newSetFromMap(new IdentityHashMap<>());
    private boolean huecosStarted = false;

    protected HuecoViewHolder onCreateHuecoViewHolder(ViewGroup parent) {
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new HuecoViewHolder(container);
    }

    /** Puts the slot's view in the holder and starts it when slots are started or it preloads. */
    protected void onBindHuecoViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, H hueco) {
        if (!(holder instanceof HuecoViewHolder)) {
            return;
        }
        FrameLayout container = ((HuecoViewHolder) holder).container;
        if (hueco == null || hiddenHuecos.contains(hueco)) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
            return;
        }
        View view = huecoViews.get(hueco);
        if (view == null) {
            view = getHuecoView(position, hueco, container);
            if (view == null) {
                container.removeAllViews();
                container.setVisibility(View.GONE);
                return;
            }
            huecoViews.put(hueco, view);
        }
        if (view.getParent() != container) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.removeAllViews();
            container.addView(view);
        }
        container.setVisibility(View.VISIBLE);
        if ((huecosStarted || hasToPreload(hueco)) && !huecoLoadTimes.containsKey(hueco)) {
            startLoadHueco(view, hueco);
        }
    }

    /** Starts every slot whose view exists; slots bound later start when bound. */
    public void startLoadHuecos() {
        huecosStarted = true;
        for (Map.Entry<H, View> entry : huecoViews.entrySet()) {
            if (!huecoLoadTimes.containsKey(entry.getKey()) && !hiddenHuecos.contains(entry.getKey())) {
                startLoadHueco(entry.getValue(), entry.getKey());
            }
        }
    }

    /** Called by subclasses' overrides through super: records when the slot was started. */
    protected void startLoadHueco(View view, H hueco) {
        huecoLoadTimes.put(hueco, System.currentTimeMillis());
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

    /** Hides a slot for good (e.g. its ad failed): its view, if given, and its row. */
    public void hideHueco(H hueco, View view) {
        if (hueco == null) {
            return;
        }
        hiddenHuecos.add(hueco);
        View slotView = view != null ? view : huecoViews.get(hueco);
        if (slotView != null) {
            slotView.setVisibility(View.GONE);
            if (slotView.getParent() instanceof View) {
                ((View) slotView.getParent()).setVisibility(View.GONE);
            }
        }
    }

    public boolean isHuecoHidden(H hueco) {
        return hiddenHuecos.contains(hueco);
    }

    /**
     * Reloads the shown slots that must refresh, are not loaded and were started more than
     * refreshTime milliseconds ago.
     */
    public void updateHuecosVisibility(ViewGroup container, long refreshTime) {
        if (container == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (Map.Entry<H, View> entry : huecoViews.entrySet()) {
            H hueco = entry.getKey();
            View view = entry.getValue();
            if (hiddenHuecos.contains(hueco) || !view.isShown() || !(view instanceof ViewGroup)) {
                continue;
            }
            Long started = huecoLoadTimes.get(hueco);
            if (hasToRefresh(hueco) && !isHuecoLoaded(view, hueco) && (started == null || now - started > refreshTime)) {
                huecoLoadTimes.put(hueco, now);
                reloadHueco((ViewGroup) view, hueco);
            }
        }
    }

    /** Forgets every slot view (the rows are being rebuilt). */
    protected void clearHuecos() {
        huecoViews.clear();
        huecoLoadTimes.clear();
    }

    protected abstract View getHuecoView(int position, H hueco, ViewGroup parent);

    protected boolean hasToPreload(H hueco) {
        return false;
    }

    protected boolean hasToRefresh(H hueco) {
        return false;
    }

    protected boolean isHuecoLoaded(View view, H hueco) {
        return false;
    }

    protected void pauseHueco(View view) {
    }

    protected void resumeHueco(View view) {
    }

    protected void reloadHueco(ViewGroup view, H hueco) {
    }
}
