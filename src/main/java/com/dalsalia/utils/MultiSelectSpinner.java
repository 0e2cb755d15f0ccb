/*
 * Replaces the spinner's usual drop-down with a dialog of checkboxes over the item names. The
 * checked array runs in step with items and holds the whole selection. After each change in the
 * dialog, the spinner's single row is rebuilt with the checked names, and the listener gets both
 * the positions and the names. setItems clears all checks, and setSelection replaces them by
 * index.
 */
package com.dalsalia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dalsalia.tanzanews.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A spinner that opens a multi-choice list, shows the chosen names and reports the chosen
 * positions.
 */
public class MultiSelectSpinner extends Spinner {

    public interface SelectionListener {
        void onSelectionChanged(List<Integer> selected);

        void onSelectedNames(List<String> selectedNames);
    }

    /**
     * Both arrays start empty, so showNames, called from the constructor, finds nothing to join.
     */
    private String[] items = new String[0];
    private boolean[] checked = new boolean[0];
    private boolean selectAllEnabled = true;
    private SelectionListener listener;

    public MultiSelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        showNames();
    }

    public void setSelectAllEnabled(boolean enabled) {
        selectAllEnabled = enabled;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setItems(String[] items) {
        this.items = items;
        // A new array of the same length, all false, keeps checked in step with items.
        checked = new boolean[items.length];
        showNames();
    }

    /**
     * Each index must lie within the current items. The listener is not told of this change, only
     * the shown text is updated.
     */
    public void setSelection(int[] indices) {
        Arrays.fill(checked, false);
        for (int index : indices) {
            checked[index] = true;
        }
        showNames();
    }

    @Override
    public boolean performClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, checked, (dialog, which, isChecked) -> {
                    // Each tick is written back and reported at once, not only when OK is pressed,
                    // and the shared array keeps the ticks between openings.
                    checked[which] = isChecked;
                    selectionChanged();
                })
                .setPositiveButton(android.R.string.ok, null);
        if (selectAllEnabled) {
            // Select all sets every check, then the dialog closes as it does for any neutral
            // button.
            builder.setNeutralButton(R.string.select_all, (dialog, which) -> {
                Arrays.fill(checked, true);
                selectionChanged();
            });
        }
        builder.show();
        // The base spinner's own list never opens, because its performClick is not called.
        return true;
    }

    private void selectionChanged() {
        List<Integer> selected = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            if (checked[i]) {
                selected.add(i);
                names.add(items[i]);
            }
        }
        showNames();
        if (listener != null) {
            listener.onSelectionChanged(selected);
            listener.onSelectedNames(names);
        }
    }

    /**
     * Example: items A, B and C with A and C checked show "A, C"; with none checked the row is
     * empty.
     */
    private void showNames() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (checked[i]) {
                names.append(names.length() > 0 ? ", " : "").append(items[i]);
            }
        }
        // The adapter holds one entry, so the spinner always displays the joined text.
        setAdapter(new ArrayAdapter<>(getContext(), R.layout.layout_spinner, new String[]{names.toString()}));
    }
}
