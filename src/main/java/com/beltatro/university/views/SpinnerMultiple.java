/*
 * A spinner that opens a multi-choice dialog instead of a dropdown and shows the chosen items as
 * one comma-separated line. setItems must come first: it fixes the item list, the all-items text
 * and the save listener. It also resets the selection array shared by the dialog, the setters and
 * getSelectedValues. Dialog ticks write straight into that array. OK hands the array to the
 * listener, and Annulla restores the copy taken when the dialog opened. Both buttons then cancel
 * the dialog, so onCancel rebuilds the displayed text.
 */
package com.beltatro.university.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.beltatro.university.R;

import java.util.ArrayList;
import java.util.List;

public class SpinnerMultiple<T extends Object> extends Spinner implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {
	private List<T> items;
	/**
	 * Parallel to items by index; created by setItems.
	 */
	private boolean[] selected;
	private String defaultText;
	private MultiSpinnerListener saveListener;

	public SpinnerMultiple(Context context) {
		super(context);
	}

	public SpinnerMultiple(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpinnerMultiple(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		if (isChecked) {
			selected[which] = true;

		} else {
			selected[which] = false;
		}

	}
	@Override
	public boolean performClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		CharSequence[] cs=new CharSequence[items.size()];
		for (int i = 0; i < items.size(); i++)
			cs[i]=items.get(i).toString();
		// Snapshot used by Annulla; cancelling with the back key keeps the ticks instead.
		final boolean[] previous = selected.clone();
		builder.setMultiChoiceItems(cs, selected, this);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (saveListener != null) {
							// The listener receives the live array, not a copy.
							saveListener.onItemsSelectedSave(selected);
						}
						dialog.cancel();
					}
				});
		builder.setNegativeButton(R.string.annulla,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.arraycopy(previous, 0, selected, 0, selected.length);
						dialog.cancel();

					}
				});

		builder.setOnCancelListener(this);
		builder.show();
		return true;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// refresh text on spinner
		StringBuffer spinnerBuffer = new StringBuffer();
		boolean someUnselected = false;
		for (int i = 0; i < items.size(); i++) {
			if (selected[i] == true) {
				spinnerBuffer.append(items.get(i).toString());
				spinnerBuffer.append(", ");
			} else {
				someUnselected = true;
			}
		}
		String spinnerText;
		// The text lists only the chosen items unless every item is chosen, in which case
		// defaultText is shown. Example: with A, B and C and only A and C chosen, "A, C, " is
		// trimmed to "A, C". With nothing chosen, the text is empty.
		if (someUnselected) {
			spinnerText = spinnerBuffer.toString();
			if (spinnerText.length() > 2)
				spinnerText = spinnerText.substring(0,
						spinnerText.length() - 2);
		} else {
			spinnerText = defaultText;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item,
				new String[] { spinnerText });
		setAdapter(adapter);
	}

	public void setItems(List<T> items, String allText,
			MultiSpinnerListener listener) {
		this.items = items;
		this.defaultText = allText;
		this.saveListener = listener;

		// none selected by default
		selected = new boolean[items.size()];
		for (int i = 0; i < selected.length; i++)
			selected[i] = false;

		// default text on the spinner
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, new String[] { allText });
		setAdapter(adapter);
	}

	public ArrayList<T> getSelectedValues() {
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; i < items.size(); i++) {
			if (selected[i] == true) {
				list.add(items.get(i));
			}
		}
		return list;
	}
	/**
	 * Changes only the array; the spinner text updates the next time the dialog closes.
	 */
	public void setSelected(int i, boolean b) {
		selected[i] = b;
	}

	public void setSelected (T item, boolean b) {
		// Matches by equals and updates the first equal item; unknown items are ignored.
		int i = items.indexOf(item);
		if (i >= 0) {
			selected[i] = b;
		}
	}

	public void setDefaultText(String text) {
		defaultText = text;
	}

	public interface MultiSpinnerListener {
		public void onItemsSelectedSave(boolean[] selected);
	}
}
