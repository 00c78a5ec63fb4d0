/*
 * Adds long-press multi-selection to a ListView through the support ActionMode. A long click
 * records the pressed item and starts the mode. Callbacks then switch the list to multiple choice,
 * take over item clicks to report check changes, and on destroy uncheck everything, put back the
 * old click listener and reset the choice mode. While the mode is active, checked ids can be saved
 * to a Bundle and later restored by restarting the mode with the matching positions pre-checked. A
 * static field holds the most recently attached controller.
 */
package com.ue.projects.expansion.utils;

import android.os.Bundle;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.HashSet;

/**
 * This Class provide some utilities for inflate ListView's ActionMode Multi Selection Choices
 * using the compatibility library
 */

public class MultiSelectionUtil {

    /**
     * One controller for the whole process. Attaching another list replaces it, and getController
     * returns null until the first attach and after the attached activity is destroyed.
     */
    private static Controller controller;

    /**
     * Building the controller installs its long-click listener on the list. The observer clears
     * the static field only if it still holds this controller, so destroying an older activity
     * does not drop a newer one.
     */
    public static Controller attachMultiSelectionController(final ListView listView, final AppCompatActivity activity, final MultiChoiceModeListener listener) {
        final Controller attached = new Controller(listView, activity, listener);
        controller = attached;
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY && controller == attached)
                    controller = null;
            }
        });
        return attached;
    }

    public static Controller getController() {
        return controller;
    }

    // Interface ===================================================================================
    /**
     * Interface same as ListView.MultiChoiceModeListener, for the compatibility ActionMode
     */

    public interface MultiChoiceModeListener extends ActionMode.Callback {
        /**
         * Called when an item is checked or unchecked during selection mode.
         *
         * @param mode     The {@link ActionMode} providing the selection mode
         * @param position Adapter position of the item that was checked or unchecked
         * @param id       Adapter ID of the item that was checked or unchecked
         * @param checked  <code>true</code> if the item is now checked, <code>false</code>
         *                 if the item is now unchecked.
         */
        void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
    }

    public static class Controller {
        private final ListView mListView;
        private final AppCompatActivity mActivity;
        private final MultiChoiceModeListener mListener;
        /**
         * Posted from onDestroyActionMode rather than run there. onCreateActionMode removes any
         * pending post, so a mode started before the post runs keeps CHOICE_MODE_MULTIPLE.
         */
        private final Runnable mSetChoiceModeNoneRunnable = new Runnable() {
            @Override
            public void run() {
                mListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            }
        };
        /**
         * Click listener the list had before the action mode started; it is put back when the mode
         * ends.
         */
        private AdapterView.OnItemClickListener mOldItemClickListener;
        private Callbacks mCallbacks = null;
        private ActionMode mActionMode = null;
        /**
         * Position and id pairs to check when the next action mode is created, filled by a long
         * click or a restore; null means none.
         */
        private HashSet<Pair<Integer, Long>> mItemsToCheck;

        private Controller(ListView listView, AppCompatActivity activity, MultiChoiceModeListener listener) {
            this.mListView = listView;
            this.mActivity = activity;
            this.mListener = listener;

            mCallbacks = new Callbacks();
            listView.setOnItemLongClickListener(mCallbacks);
        }

        public ActionMode.Callback getCallback() {
            return mCallbacks;
        }

        /**
         * mCallbacks is assigned only in the constructor, so in practice this tests whether an
         * action mode is active.
         */
        public boolean isActionModeEditing() {
            return mActionMode != null && mCallbacks != null;
        }

        /**
         * Affects only what the next onCreateActionMode checks; items currently checked stay
         * checked.
         */
        public void clearItemsChecked() {
            mItemsToCheck = null;
        }

        /**
         * Does nothing outside action mode. Finishing runs onDestroyActionMode, which unchecks all
         * items.
         */
        public void finish() {
            if (mActionMode != null) {
                mActionMode.finish();
            }
        }

        /**
         * Reads the array written by saveInstanceState under the same key. A missing or empty
         * array restores nothing.
         */
        public void restoreInstanceState(Bundle savedInstanceState) {
            if (savedInstanceState != null) {
                final long[] ids = savedInstanceState.getLongArray(getStateKey());
                if (ids != null && ids.length > 0) {
                    final HashSet<Long> idsToCheckOnRestore = new HashSet<>();
                    for (long id : ids)
                        idsToCheckOnRestore.add(id);

                    tryRestoreInstanceState(idsToCheckOnRestore);
                }
            }
        }

        /**
         * Saves nothing outside action mode or when the adapter lacks stable ids, since ids are
         * how items are found again after the data reloads.
         */
        public void saveInstanceState(Bundle outState) {
            if (mActionMode != null) {
                if (mListView.getAdapter().hasStableIds())
                    outState.putLongArray(getStateKey(), mListView.getCheckedItemIds());
            }
        }

        /**
         * The key includes the list's view id, so lists with different ids keep separate state.
         */
        private String getStateKey() {
            return "MultiSelectionUtil_" + mListView.getId();
        }

        /**
         * Nothing is restored if the adapter is not set yet. Each position whose current id was
         * saved is recorded with its current position, so moved items are checked where they now
         * are. For example, saved ids {7, 12} over adapter ids [3, 7, 9, 12] give pairs (3, 12)
         * and (1, 7).
         */
        private void tryRestoreInstanceState(HashSet<Long> idsToCheckOnRestore) {
            if (idsToCheckOnRestore != null && mListView.getAdapter() != null) {
                boolean setItemToCheck = false;
                Adapter adapter = mListView.getAdapter();
                for (int i = adapter.getCount() - 1; i >= 0; i--) {
                    if (idsToCheckOnRestore.contains(adapter.getItemId(i))) {
                        if (mItemsToCheck == null)
                            mItemsToCheck = new HashSet<>();

                        mItemsToCheck.add(new Pair<>(i, adapter.getItemId(i)));
                        setItemToCheck = true;
                    }
                }

                // The mode is started only if at least one saved id still exists in the adapter.
                if (setItemToCheck)
                    mActionMode = mActivity.startSupportActionMode(mCallbacks);
            }
        }

        /**
         * One object serves as the action-mode callback, the long-click listener that starts the
         * mode, and the click listener while the mode runs.
         */
        public final class Callbacks implements ActionMode.Callback, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
            @Override
            public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Only when the listener accepts creation does the list get taken over. Returning
                // false refuses the mode and leaves the list untouched.
                if (mListener.onCreateActionMode(mode, menu)) {
                    mActionMode = mode;
                    mOldItemClickListener = mListView.getOnItemClickListener();
                    mListView.setOnItemClickListener(this);

                    mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                    mListView.removeCallbacks(mSetChoiceModeNoneRunnable);

                    // Each pending item is checked and reported to the listener as if it were
                    // clicked, so the listener sees the initial selection.
                    if (mItemsToCheck != null) {
                        for (Pair<Integer, Long> pair : mItemsToCheck) {
                            mListView.setItemChecked(pair.first, true);
                            mListener.onItemCheckedStateChanged(mActionMode, pair.first, pair.second, true);
                        }
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return mListener.onPrepareActionMode(mode, menu);
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return mListener.onActionItemClicked(mode, item);
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // The listener is told first, while items are still checked. Then every position
                // in the checked array is cleared, the old click listener is put back, and the
                // choice-mode reset is posted.
                mListener.onDestroyActionMode(mode);
                SparseBooleanArray checkedItemPositions = mListView.getCheckedItemPositions();
                if (checkedItemPositions != null) {
                    for (int i = 0; i < checkedItemPositions.size(); i++) {
                        mListView.setItemChecked(checkedItemPositions.keyAt(i), false);
                    }
                }
                mListView.setOnItemClickListener(mOldItemClickListener);

                mActionMode = null;
                mListView.post(mSetChoiceModeNoneRunnable);
            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // In multiple-choice mode the list toggles the item before calling this listener,
                // so isChecked is the new state.
                boolean isChecked = mListView.isItemChecked(position);
                mListener.onItemCheckedStateChanged(mActionMode, position, id, isChecked);
                // After an uncheck, the checked array is scanned for any item still checked.
                // Deselecting the last one ends the action mode.
                if (!isChecked) {
                    SparseBooleanArray positions = mListView.getCheckedItemPositions();
                    if (positions != null) {
                        int i = 0;
                        while (!isChecked && i < positions.size())
                            isChecked = positions.valueAt(i++);
                    }
                }
                if (!isChecked)
                    mActionMode.finish();

            }

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Returns false while a mode is active, so the long click is not consumed.
                if (mActionMode != null)
                    return false;

                mItemsToCheck = new HashSet<>();
                mItemsToCheck.add(new Pair<Integer, Long>(position, id));

                // startSupportActionMode returns null if onCreateActionMode refuses, which leaves
                // mActionMode null again.
                mActionMode = mActivity.startSupportActionMode(mCallbacks);
                return true;
            }
        }
    }

}
