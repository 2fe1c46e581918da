/*
 * Backs a ListView of strings in which exactly one row is shown checked. The constructor sets a
 * click listener on the given ListView, so a tap goes through applyListItemSelection to
 * setSelectedIndex, which stores the index and calls notifyDataSetChanged. getView then redraws
 * each row and checks only the one whose position equals the stored index. Rows are inflated from
 * a layout the caller gives and must hold a CheckedTextView under the given item id.
 */
package de.dalvorio.mQuestSurvey.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.List;

/**
 * Expects its list items to be of type CheckedTextView
 */
public class SingleSelectionListAdapter extends FontSizeAwareAdapter {

	/**
	 * Rows appear in list order; setSelectedIndex reads its size, so it must not be null.
	 */
	private List<String> dataList;
	private int selectedIndex;
	private int rowLayoutResId;
	private int rowItemResId;
	private LayoutInflater inflater;
	
	/**
	 * The selectedIndex given here is stored without the range check that setSelectedIndex
	 * applies, so an out-of-range start value leaves every row unchecked.
	 */
	public SingleSelectionListAdapter(Context context, ListView listView, List<String> dataList,
			int selectedIndex, int rowLayoutResId, int rowItemResId) {
		
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.dataList = dataList;
		this.selectedIndex = selectedIndex;
		this.rowLayoutResId = rowLayoutResId;
        this.rowItemResId = rowItemResId;

        // Setting the listener here replaces any click listener the ListView already had.
        listView.setOnItemClickListener(getOnItemClickListener());
	}
	
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                applyListItemSelection(adapterView, position);
            }
        };
	}

	protected void applyListItemSelection(AdapterView<?> adapterView, int position) {
		// The adapter is read back from the clicked view rather than taken from this, so the
		// change applies to whatever adapter the list holds, and that adapter must be a
		// SingleSelectionListAdapter for the cast to succeed.
		SingleSelectionListAdapter adapter = (SingleSelectionListAdapter) adapterView.getAdapter();
        adapter.setSelectedIndex(position);
	}

	public void setSelectedIndex(int selectedIndex) {
		// Example: with three items, 3 and -1 both fall back to 0; with an empty list every index
		// falls back to 0.
		if (selectedIndex >= 0 && selectedIndex < dataList.size()) {
            this.selectedIndex = selectedIndex;
        } else {
            // out of range: fall back to the first item
            this.selectedIndex = 0;
        }

        notifyDataSetChanged();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public String getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            //making a new row view
            convertView = inflater.inflate(rowLayoutResId, null);

            //holding the viewHolder anyway
            holder = new ViewHolder();
            // The child is looked up once per inflated row and kept in the tag, so recycled rows
            // skip findViewById.
            holder.checkedTextView = (CheckedTextView) convertView.findViewById(rowItemResId);

            //saving data in tag
            convertView.setTag(holder);
        } else {
            //reusing data from tag
            holder = (ViewHolder) convertView.getTag();
        }

        holder.checkedTextView.setText(dataList.get(position));
        // The checked state is set on every call because a recycled row still carries the check of
        // the position it showed before.
        holder.checkedTextView.setChecked(position == selectedIndex);

        super.getView(position, convertView, parent);

        return convertView;
    }

	static class ViewHolder {
		public CheckedTextView checkedTextView;
	}

}
