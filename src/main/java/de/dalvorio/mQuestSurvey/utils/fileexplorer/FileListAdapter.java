/*
 * Backs a file list view: the caller hands in a list of FileListEntry objects and a selected
 * position, and getView turns each entry into a row with a type icon, name, modification date and
 * size. The selected row gets its own background and name colors. The adapter does not refresh the
 * view itself after the list or the selection changes. Lookups by position tolerate a missing
 * list, while getView expects the list to be set.
 */
package de.dalvorio.mQuestSurvey.utils.fileexplorer;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.dalvorio.mQuestSurvey.R;

import java.util.List;

public class FileListAdapter extends BaseAdapter {

	private final LayoutInflater inflator;
	private final Context context;
	/**
	 * Held by reference and not copied. It is null until setFileListEnties is called, and while
	 * null getCount reports 0.
	 */
	private List<FileListEntry> fileListEnties;
	/**
	 * -1 means no row is selected. getSelectedFileName then returns null and getView highlights no
	 * row.
	 */
	private int selectedIndex = -1;

	public FileListAdapter(final Context context) {
		this.context = context;
		inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setFileListEnties(final List<FileListEntry> fileListEnties) {
		this.fileListEnties = fileListEnties;
	}

	/**
	 * @return the selectedIndex
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * @param selectedIndex
	 *            the selectedIndex to set
	 */
	public void setSelectedIndex(final int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public short getFileType(final int position) {
		// A position at or past the end of the list, or a missing list, gives FILE_TYPE_UNKNOWN
		// instead of throwing.
		if (fileListEnties != null && position < fileListEnties.size()) {
			final FileListEntry entry = fileListEnties.get(position);
			return entry.getFileType();
		}
		return FilePersistence.FILE_TYPE_UNKNOWN;
	}

	public String getSelectedFileName() {
		// Returns null when nothing is selected, no list is set, or the index points past a list
		// that has shrunk since the selection was made; selectedIndex 5 with 3 entries gives null.
		if (selectedIndex == -1 || fileListEnties == null
				|| selectedIndex >= fileListEnties.size()) {
			return null;
		}
		return fileListEnties.get(selectedIndex).getFile().getName();
	}

	@Override
	public int getCount() {
		return fileListEnties != null ? fileListEnties.size() : 0;
	}

	@Override
	public Object getItem(final int position) {
		return fileListEnties != null && position < fileListEnties.size() ? fileListEnties
				.get(position) : null;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {

		ViewHolder holder;
		// Reuses a recycled row when the list view offers one. The ViewHolder stored in the row's
		// tag caches its child views, so they are looked up once per row instead of on every bind.
		if (view == null) {
			view = inflator.inflate(R.layout.generic_file_list_item, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Unlike getItem, this indexes the list directly, so it relies on the list being set and
		// on getCount having bounded position.
		final FileListEntry file = fileListEnties.get(position);
		holder.getFileTypeImageView().setImageResource(
				getFileTypeImageResource(file.getFileType()));

		holder.getFileNameTextView().setText(file.getFile().getName());
		holder.getFileDateTextView().setText(
				file.getFormattedModificationDate(context));
		holder.getFileSizeTextView().setText(file.getFormattedSize(context));

		final Resources resources = context.getResources();
		// Background and name color are both set on every bind, because a recycled row may still
		// carry the selected colors of the row it showed before.
		holder.getRowView().setBackgroundColor(
				position != selectedIndex ? resources
						.getColor(R.color.default_row_background_color)
						: resources
								.getColor(R.color.selected_row_background_color));
		holder.getFileNameTextView().setTextColor(
				position != selectedIndex ? resources
						.getColor(R.color.default_filename_label_color)
						: resources
								.getColor(R.color.selected_filename_label_color));
		return view;
	}

	private int getFileTypeImageResource(final short fileType) {

		// FILE_TYPE_VIDEO and FILE_TYPE_UNKNOWN have no case and keep this help icon, while PDF
		// and other files share the list icon.
		int resource = android.R.drawable.ic_menu_help;
		switch (fileType) {
		case FilePersistence.FILE_TYPE_AUDIO:
			resource = R.drawable.holo_dark_hardware_headphones;
			break;
		case FilePersistence.FILE_TYPE_DIRECTORY:
			resource = R.drawable.holo_collections_collection;
			break;
		case FilePersistence.FILE_TYPE_PICTURE:
			resource = R.drawable.holo_content_picture;
			break;
		case FilePersistence.FILE_TYPE_PDF:
		case FilePersistence.FILE_TYPE_OTHER:
			resource = R.drawable.holo_dark_collections_view_as_list;
			break;
		}

		return resource;
	}

	/**
	 * Inner class holding one row view. Each getter looks up its child view by id on the first
	 * call and reuses it afterwards.
	 */
	class ViewHolder {
		private View row;
		private ImageView fileTypeImageView;
		private TextView fileNameTextView;
		private TextView fileDateTextView;
		private TextView fileSizeTextView;

		public ViewHolder(final View row) {
			this.row = row;
		}

		public View getRowView() {
			return row;
		}

		public ImageView getFileTypeImageView() {
			if (fileTypeImageView == null) {
				fileTypeImageView = (ImageView) row
						.findViewById(R.id.file_list_item_fileType);
			}
			return fileTypeImageView;
		}

		public TextView getFileNameTextView() {
			if (fileNameTextView == null) {
				fileNameTextView = (TextView) row
						.findViewById(R.id.file_list_item_fileName);
			}
			return fileNameTextView;
		}

		public TextView getFileDateTextView() {
			if (fileDateTextView == null) {
				fileDateTextView = (TextView) row
						.findViewById(R.id.file_list_item_fileDate);
			}
			return fileDateTextView;
		}

		public TextView getFileSizeTextView() {
			if (fileSizeTextView == null) {
				fileSizeTextView = (TextView) row
						.findViewById(R.id.file_list_item_fileSize);
			}
			return fileSizeTextView;
		}

	}

}
