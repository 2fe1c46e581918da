package de.dalvorio.mQuestSurvey.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FileListAdapter;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FileListEntry;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog to pick a file from the device storage (file input question). It starts in the root of
 * the external storage (the app's files directory when there is none) and cannot leave that root.
 * A tap on a directory opens it, "Up" goes to the parent, a tap on a file selects it and "OK"
 * hands the selected file to the listener.
 */
public class FileChooserDialog {

	public interface OnFileSelectedListener {
		void onFileSelected(File file);
	}

	private final Activity activity;
	private final OnFileSelectedListener listener;
	private final FilePersistence filePersistence = new FilePersistence();

	private File rootDirectory;
	private File currentDirectory;
	private List<FileListEntry> entries = new ArrayList<FileListEntry>();

	private AlertDialog dialog;
	private FileListAdapter adapter;
	private TextView pathView;

	private FileChooserDialog(Activity activity, OnFileSelectedListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public static FileChooserDialog create(Activity activity, OnFileSelectedListener listener) {
		return new FileChooserDialog(activity, listener);
	}

	/**
	 * @param root the directory the chooser starts in and cannot leave (default: external storage root)
	 */
	public void setRootDirectory(File root) {
		this.rootDirectory = root;
		this.currentDirectory = null;
	}

	public File getRootDirectory() {
		if (rootDirectory == null) {
			File external = FilePersistence.isExternalStorageAvailable() ? FilePersistence.getExternalStorageRoot() : null;
			rootDirectory = (external != null && external.isDirectory()) ? external : activity.getFilesDir();
		}
		return rootDirectory;
	}

	public File getCurrentDirectory() {
		return currentDirectory;
	}

	/**
	 * @return the entries of the current directory as shown
	 */
	public List<FileListEntry> getEntries() {
		return entries;
	}

	public void show() {
		if (dialog == null) {
			createDialog();
		}
		openDirectory(currentDirectory != null ? currentDirectory : getRootDirectory());
		dialog.show();

		// "Up" and "OK" must not close the dialog by themselves
		Button up = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		if (up != null) {
			up.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					navigateUp();
				}
			});
		}
		Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if (ok != null) {
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmSelection();
				}
			});
		}
		updateButtons();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	private void createDialog() {
		View content = LayoutInflater.from(activity).inflate(R.layout.mq_file_chooser_dialog, null);
		pathView = (TextView) content.findViewById(R.id.file_chooser_path);
		ListView listView = (ListView) content.findViewById(R.id.file_chooser_list);
		adapter = new FileListAdapter(activity);
		adapter.setFileListEnties(entries);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onEntryClicked(position);
			}
		});

		dialog = new AlertDialog.Builder(activity)
				.setTitle(I18NTexts.getI18NText("FILE_EXPLORER_ACTION_DESCRIPTION"))
				.setView(content)
				.setPositiveButton(I18NTexts.getI18NText("OK_COMMAND_LABEL"), null)
				.setNeutralButton("..", null)
				.setNegativeButton(I18NTexts.getI18NText("APPLICATION_COMMAND_CANCEL_LABEL"), null)
				.create();
	}

	/**
	 * Shows the entries of the directory (ignored when it lies outside the root).
	 */
	public void openDirectory(File directory) {
		if (directory == null || !directory.isDirectory() || !isInsideRoot(directory)) {
			return;
		}
		currentDirectory = directory;
		entries = filePersistence.getFileListModel(directory);
		if (adapter != null) {
			adapter.setFileListEnties(entries);
			adapter.setSelectedIndex(-1);
			adapter.notifyDataSetChanged();
		}
		if (pathView != null) {
			pathView.setText(directory.getAbsolutePath());
		}
		updateButtons();
	}

	/**
	 * A tap on the entry: opens a directory, selects a file.
	 */
	public void onEntryClicked(int position) {
		if (position < 0 || position >= entries.size()) {
			return;
		}
		FileListEntry entry = entries.get(position);
		if (entry.isDirectory()) {
			openDirectory(entry.getFile());
		} else if (adapter != null) {
			adapter.setSelectedIndex(position);
			adapter.notifyDataSetChanged();
			updateButtons();
		}
	}

	/**
	 * @return the selected file or null
	 */
	public File getSelectedFile() {
		if (adapter == null) {
			return null;
		}
		int index = adapter.getSelectedIndex();
		return index >= 0 && index < entries.size() ? entries.get(index).getFile() : null;
	}

	/**
	 * Goes to the parent directory (not above the root).
	 */
	public void navigateUp() {
		if (currentDirectory == null || currentDirectory.equals(getRootDirectory())) {
			return;
		}
		openDirectory(currentDirectory.getParentFile());
	}

	/**
	 * Hands the selected file to the listener and closes the dialog (nothing when no file is selected).
	 */
	public void confirmSelection() {
		File selected = getSelectedFile();
		if (selected == null) {
			return;
		}
		dismiss();
		if (listener != null) {
			listener.onFileSelected(selected);
		}
	}

	private boolean isInsideRoot(File directory) {
		String root = getRootDirectory().getAbsolutePath();
		String path = directory.getAbsolutePath();
		return path.equals(root) || path.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
	}

	private void updateButtons() {
		if (dialog == null) {
			return;
		}
		Button up = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		if (up != null) {
			up.setEnabled(currentDirectory != null && !currentDirectory.equals(getRootDirectory()));
		}
		Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if (ok != null) {
			ok.setEnabled(getSelectedFile() != null);
		}
	}
}
