/*
 * Flattens an ordered list of content providers into one RecyclerView list, where each provider
 * owns a contiguous run of rows given by its getContentViewCount. Row positions are turned into a
 * provider and a provider-local index by summing the counts of the providers before it. View
 * types, binding and every view-holder event go through that mapping before reaching the owning
 * provider. Lifecycle, configuration, permission and activity-result notifications are forwarded
 * to the providers as well. Counts are recomputed on every lookup, so a provider's count must
 * agree with what RecyclerView was last notified about.
 */
package de.dalvorio.mQuestSurvey.survey;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuestSurvey.survey.components.SurveyViewDecorationProvider;
import de.dalvorio.mQuestSurvey.survey.model.Range;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.ViewHolderEventListener;
import de.dalvorio.mQuestSurvey.survey.viewholder.ViewHolderFactory;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.HeatMapView;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.ImapView;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.NoteView;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.dragDrop.DragDropView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SurveyViewAdapter extends RecyclerView.Adapter<AbstractViewHolder> implements ViewHolderEventListener,
		SurveyViewDecorationProvider
{

	/**
	 * Order in this list is row order. It is not final because updateContentProviders swaps it.
	 * The loops here assume it is non-null; only getContentProviderCount, getContentProvider and
	 * notifyOnContentProviderResult check for null.
	 */
	private List<AbstractSurveyElementContentProvider> contentProviders;
	/**
	 * Held weakly so the adapter does not keep the survey host alive; onCreateViewHolder passes
	 * whatever get() returns, which is null once the referent has been collected.
	 */
	private final WeakReference<SurveyAccess> surveyAccess;

	public SurveyViewAdapter(List<AbstractSurveyElementContentProvider> contentProviders, SurveyAccess surveyAccess)
	{
		this.contentProviders = contentProviders;
		this.surveyAccess = new WeakReference<>(surveyAccess);
	}

	public void updateContentProviders(@NonNull List<AbstractSurveyElementContentProvider> newList)
	{
		// Because the diff callback never reports two items as the same, the result removes every
		// old entry and inserts every new one.
		DiffUtil.Callback diffCallback = new SurveyViewAdapterDiff(contentProviders, newList);
		DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
		// The list is swapped before dispatching so that RecyclerView, when it queries counts and
		// view types in response to the updates, sees the new providers.
		contentProviders = newList;
		diffResult.dispatchUpdatesTo(this);
		// A full data-set change is sent after the diff updates, so all rows are rebound whatever
		// the diff dispatched.
		notifyContentProviderDataSetChanged();
	}

	/**
	 * Walks the providers, giving each the range starting at the running offset with its view
	 * count as length, and returns the first one whose range contains position. For example, with
	 * counts 3 and 4, position 5 is past the first range (0 to 2), so it falls to the second
	 * provider at offset 3 with local index 2. Providers with zero rows are skipped over. A
	 * negative position or one at or past getItemCount throws IllegalArgumentException.
	 */
	private ContentProviderRange getContentProviderForIndex(int position)
	{
		int offset = 0;
		for (AbstractSurveyElementContentProvider contentProvider : contentProviders)
		{
			int viewCount = contentProvider.getContentViewCount();
			Range range = new Range(offset, viewCount);
			if (range.contains(position))
			{
				return new ContentProviderRange(contentProvider, range);
			}
			offset += viewCount;
		}
		throw new IllegalArgumentException("Cannot find content-provider for position: " + position);
	}

	@Override
	public int getItemCount()
	{
		// Total row count is the sum of all provider view counts; no providers gives zero rows.
		int itemCount = 0;
		for (AbstractSurveyElementContentProvider contentProvider : contentProviders)
		{
			itemCount += contentProvider.getContentViewCount();
		}
		return itemCount;
	}

	@Override
	public int getItemViewType(int position)
	{
		ContentProviderRange contentProviderRange = getContentProviderForIndex(position);
		// The view type is chosen by the owning provider from its local index, not from the
		// absolute position.
		return contentProviderRange.contentProvider.getSurveyViewType(position - contentProviderRange.range.location);
	}

	@Override public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// The adapter is passed as the event listener, so user input on any holder comes back
		// through the on* methods below.
		return ViewHolderFactory.createViewHolder(parent, viewType, this, surveyAccess.get());
	}

	@Override public void onBindViewHolder(AbstractViewHolder holder, int position)
	{
		// Delegates with null payloads, so bindViewAtIndex must accept a null payload list.
		onBindViewHolder(holder, position, null);
	}

	@Override public void onBindViewHolder(AbstractViewHolder holder, int position, List<Object> payloads)
	{
		// Events are muted while the provider fills the holder, so values set during binding are
		// not reported back as user input. If bindViewAtIndex throws, the unmute below is skipped
		// and the holder stays muted.
		holder.muteEvents(true);
		ContentProviderRange contentProviderRange = getContentProviderForIndex(position);
		contentProviderRange.contentProvider.bindViewAtIndex(holder, position - contentProviderRange.range.location, payloads);
		holder.muteEvents(false);
	}

	/**
	 * Private wrappers over the base adapter notifications; the public provider-relative methods
	 * below turn their arguments into absolute positions and call through these.
	 */
	private void dataSetChanged()
	{
		notifyDataSetChanged();
	}

	private void itemRangeChanged(int positionStart, int itemCount)
	{
		notifyItemRangeChanged(positionStart, itemCount);
	}

	private void itemRangeInserted(int positionStart, int itemCount)
	{
		notifyItemRangeInserted(positionStart, itemCount);
	}

	private void itemRangeRemoved(int positionStart, int itemCount)
	{
		notifyItemRangeRemoved(positionStart, itemCount);
	}

	public void notifyContentProviderDataSetChanged()
	{
		dataSetChanged();
	}

	public void notifyContentProviderItemChanged(int providerIndex, int itemPosition)
	{
		// Single-row form of the range variant: one row at itemPosition within the provider.
		notifyContentProviderItemRangeChanged(providerIndex, itemPosition, 1);
	}

	public void notifyContentProviderItemRangeChanged(int providerIndex, int startIndex, int itemCount)
	{
		// startIndex is relative to the provider; adding the provider's offset makes it absolute.
		// With counts 2 and 5, provider 1 and startIndex 3 give row 5. A provider index past the
		// end yields -1 and the call is silently dropped.
		int offset = getContentProviderViewOffset(providerIndex);
		if (offset >= 0)
		{
			itemRangeChanged(offset + startIndex, itemCount);
		}
	}

	public void notifyContentProviderItemInserted(int providerIndex, int insertedPosition)
	{
		// Single-row form of the range insert.
		notifyContentProviderItemRangeInserted(providerIndex, insertedPosition, 1);
	}

	public void notifyContentProviderItemRangeInserted(int providerIndex, int startIndex, int itemCount)
	{
		// Same offset translation as the changed variant. The provider's view count must already
		// include the inserted rows, since later lookups recompute positions from it.
		int offset = getContentProviderViewOffset(providerIndex);
		if (offset >= 0)
		{
			itemRangeInserted(offset + startIndex, itemCount);
		}
	}

	public void notifyContentProviderItemRemoved(int providerIndex, int removedPosition)
	{
		// Single-row form of the range removal.
		notifyContentProviderItemRangeRemoved(providerIndex, removedPosition, 1);
	}

	public void notifyContentProviderItemRangeRemoved(int providerIndex, int startIndex, int itemCount)
	{
		// Same offset translation; the provider's view count must already exclude the removed
		// rows.
		int offset = getContentProviderViewOffset(providerIndex);
		if (offset >= 0)
		{
			itemRangeRemoved(offset + startIndex, itemCount);
		}
	}

	public void notifyContentProviderResponseSectionChanged(int providerIndex)
	{
		// Unlike the two section methods below, there is no null check, so the index must be
		// valid; getContentProvider returns null otherwise and the next call on it throws.
		AbstractSurveyElementContentProvider contentProvider = getContentProvider(providerIndex);
		Range sectionRange = contentProvider.getResponseSectionRange();
		notifyContentProviderItemRangeChanged(providerIndex, sectionRange.location, sectionRange.length);
	}

	public void notifyContentProviderCodedAnswersSectionChanged(int providerIndex)
	{
		AbstractSurveyElementContentProvider contentProvider = getContentProvider(providerIndex);
		// The coded-answers section is only consulted when the element model has coded answers;
		// otherwise nothing is notified.
		if (SurveyModel.hasCodedAnswers(contentProvider.getSurveyElementModel()))
		{
			Range sectionRange = contentProvider.getCodedAnswersSectionRange();
			notifyContentProviderItemRangeChanged(providerIndex, sectionRange.location, sectionRange.length);
		}
	}

	public void notifyContentProviderAdditionalUserInputSectionChanged(int providerIndex)
	{
		AbstractSurveyElementContentProvider contentProvider = getContentProvider(providerIndex);
		// As with coded answers, only elements with additional text input have this section to
		// refresh.
		if (SurveyModel.hasAdditionalTextInput(contentProvider.getSurveyElementModel()))
		{
			Range sectionRange = contentProvider.getAdditionalUserInputSectionRange();
			notifyContentProviderItemRangeChanged(providerIndex, sectionRange.location, sectionRange.length);
		}
	}

	public void notifyConfigurationChanged(Configuration newConfig)
	{
		// Only forwards the configuration to providers; no rows are rebound here.
		for (AbstractSurveyElementContentProvider contentProvider : contentProviders)
		{
			contentProvider.onConfigurationChanged(newConfig);
		}
	}

	public void notifyOnContentProviderResult(int contentProviderIndex, byte requestCode, int result, Intent data)
	{
		// Results for a negative or out-of-range provider index, or when there is no list, are
		// ignored.
		if (contentProviderIndex >= 0 && contentProviders != null && contentProviders.size() > contentProviderIndex)
		{
			contentProviders.get(contentProviderIndex).onActivityResult(requestCode, result, data);
		}
	}

	public ArrayList<String> getRequiredStartPermissions()
	{
		// Permissions from all providers are concatenated in provider order; duplicates are not
		// removed.
		ArrayList<String> permissions = new ArrayList<>();
		for (AbstractSurveyElementContentProvider contentProvider : contentProviders)
		{
			permissions.addAll(contentProvider.requiredPermissionsAtStart());
		}
		return permissions;
	}

	public void notifyOnStart()
	{
		// Lifecycle callbacks here and in the methods below reach providers in list order.
		for (AbstractSurveyElementContentProvider contentProvider : contentProviders)
		{
			contentProvider.onStart();
		}
	}

	public void notifyOnNewIntent(Intent data)
	{
		for (AbstractSurveyElementContentProvider contentProvider : contentProviders)
		{
			contentProvider.onNewIntent(data);
		}
	}

	public void notifyOnResume()
	{
		for (AbstractSurveyElementContentProvider contentProvider : contentProviders)
		{
			contentProvider.onResume();
		}
	}

	public void notifyOnPause()
	{
		for (AbstractSurveyElementContentProvider contentProvider : contentProviders)
		{
			contentProvider.onPause();
		}
	}

	public void notifyOnStop()
	{
		for (AbstractSurveyElementContentProvider contentProvider : contentProviders)
		{
			contentProvider.onStop();
		}
	}

	public void notifyOnDestroy()
	{
		for (AbstractSurveyElementContentProvider contentProvider : contentProviders)
		{
			contentProvider.onDestroy();
		}
	}

	public void notifyPrepareResponse()
	{
		for (AbstractSurveyElementContentProvider contentProvider : contentProviders)
		{
			// Only providers that report a response are asked to prepare it.
			if (contentProvider.hasResponse())
			{
				contentProvider.prepareResponse();
			}
		}

	}

	public void notifyAboutFocusChange(int position, boolean hasFocus)
	{
		// position is used as a provider index here, not a row position, since
		// getContentProviderAtIndex counts providers. Out-of-range indices return null and are
		// ignored.
		ContentProviderRange contentProviderRange = getContentProviderAtIndex(position);
		if (contentProviderRange != null && contentProviderRange.contentProvider.hasFocusableView())
		{
			// The focus flag is stored in the provider's data first, so the rebind below can
			// reflect it.
			contentProviderRange.contentProvider.getData().setFocused(hasFocus);
			int indexInProvider = contentProviderRange.contentProvider.getIndexOfFocusableViewInResponseSection();
			// Rebinds just the focusable row: the provider's first absolute row plus the focusable
			// view's index within the provider.
			notifyItemChanged(contentProviderRange.range.location + indexInProvider);
		}
	}

	/**
	 * Returns the absolute position of the provider's first row, or -1 when providerIndex is at or
	 * past the end. A negative index skips the loop and yields 0, the first provider's offset.
	 */
	private int getContentProviderViewOffset(int providerIndex)
	{
		int offset = -1;
		if (providerIndex < contentProviders.size())
		{
			offset = 0;
			for (int i = 0; i < providerIndex; i++)
			{
				AbstractSurveyElementContentProvider contentProvider = contentProviders.get(i);
				offset += contentProvider.getContentViewCount();
			}
		}
		return offset;
	}

	public boolean isNavigable()
	{
		// Starts true, so an empty list is navigable; the loop stops at the first provider that is
		// not, making the result true only when all providers are navigable.
		boolean isNavigable = true;
		for (AbstractSurveyElementContentProvider contentProvider : contentProviders)
		{
			isNavigable = contentProvider.isNavigable();
			if (!isNavigable)
			{
				break;
			}
		}
		return isNavigable;
	}

	@Override public void onItemClicked(int position, View v)
	{
		// RecyclerView.NO_POSITION is reported for holders not currently tied to a row; such
		// events are dropped. Otherwise the absolute position is turned into the provider-local
		// index before dispatch, as in each event method below.
		if(position!=RecyclerView.NO_POSITION) {
			ContentProviderRange contentProviderRange = getContentProviderForIndex(position);
			int index = position - contentProviderRange.range.location;
			contentProviderRange.contentProvider.onItemClicked(index, v);
		}
	}

	@Override public boolean onItemLongClicked(int position, View v)
	{
		if(position!=RecyclerView.NO_POSITION) {
			ContentProviderRange contentProviderRange = getContentProviderForIndex(position);
			int index = position - contentProviderRange.range.location;
			return contentProviderRange.contentProvider.onItemLongClicked(index, v);
		}

		// Unhandled when there is no position, so the long click is not consumed.
		return false;
	}

	@Override public boolean onEditorAction(int position, TextView v, int actionId, KeyEvent event)
	{
		if(position!=RecyclerView.NO_POSITION) {
			ContentProviderRange contentProviderRange = getContentProviderForIndex(position);
			int index = position - contentProviderRange.range.location;
			return contentProviderRange.contentProvider.onEditorAction(index, v, actionId, event);
		}

		// Returning false lets the editor action fall through to default handling.
		return false;
	}

	@Override public void onTextChanged(int position, TextView v, CharSequence cs, int index, int before, int count)
	{
		// index, before and count describe the text edit itself; only position is translated to
		// the provider-local i.
		if(position!=RecyclerView.NO_POSITION) {
			ContentProviderRange contentProviderRange = getContentProviderForIndex(position);
			int i = position - contentProviderRange.range.location;
			contentProviderRange.contentProvider.onTextChanged(i, v, cs, index, before, count);
		}
	}

	@Override public void onProgressChanged(int position, SeekBar s, int progress, boolean fromUser)
	{
		// Progress updates are routed to the provider owning the seek bar's row.
		if(position!=RecyclerView.NO_POSITION) {
			ContentProviderRange contentProviderRange = getContentProviderForIndex(position);
			int i = position - contentProviderRange.range.location;
			contentProviderRange.contentProvider.onProgressChanged(i, s, progress, fromUser);
		}
	}

	@Override public void onStopTrackingTouch(int position, SeekBar s)
	{
		if(position!=RecyclerView.NO_POSITION) {
			ContentProviderRange contentProviderRange = getContentProviderForIndex(position);
			int i = position - contentProviderRange.range.location;
			contentProviderRange.contentProvider.onStopTrackingTouch(i, s);
		}
	}

	@Override public void onDateChanged(int position, DatePicker p, int year, int monthOfYear, int dayOfMonth)
	{
		// monthOfYear is passed on as DatePicker reports it, without adjustment.
		if(position!=RecyclerView.NO_POSITION) {
			ContentProviderRange contentProviderRange = getContentProviderForIndex(position);
			int i = position - contentProviderRange.range.location;
			contentProviderRange.contentProvider.onDateChanged(i, p, year, monthOfYear, dayOfMonth);
		}
	}

	@Override public void onTimeChanged(int position, TimePicker p, int hourOfDay, int minute)
	{
		if(position!=RecyclerView.NO_POSITION) {
			ContentProviderRange contentProviderRange = getContentProviderForIndex(position);
			int i = position - contentProviderRange.range.location;
			contentProviderRange.contentProvider.onTimeChanged(i, p, hourOfDay, minute);
		}
	}

	@Override public void onPolygonAdded(int position, HeatMapView heatMapView, HeatMapView.NormalizedPolygon polygon)
	{
		// The polygon is forwarded as-is; only the row position is translated.
		if(position!=RecyclerView.NO_POSITION) {
			ContentProviderRange contentProviderRange = getContentProviderForIndex(position);
			int i = position - contentProviderRange.range.location;
			contentProviderRange.contentProvider.onPolygonAdded(i, heatMapView, polygon);
		}
	}

	@Override public void onNoteBitmapAdded(int position, NoteView noteView, Bitmap bitmap)
	{
		// Added, changed and removed note bitmaps are routed alike to the owning provider.
		if(position!=RecyclerView.NO_POSITION) {
			ContentProviderRange contentProviderRange = getContentProviderForIndex(position);
			int i = position - contentProviderRange.range.location;
			contentProviderRange.contentProvider.onNoteBitmapAdded(i, noteView, bitmap);
		}
	}

	@Override public void onNoteBitmapChanged(int position, NoteView noteView)
	{
		if(position!=RecyclerView.NO_POSITION) {
			ContentProviderRange contentProviderRange = getContentProviderForIndex(position);
			int i = position - contentProviderRange.range.location;
			contentProviderRange.contentProvider.onNoteBitmapChanged(i, noteView);
		}
	}

	@Override public void onNoteBitmapRemoved(int position, NoteView noteView)
	{
		if(position!=RecyclerView.NO_POSITION) {
			ContentProviderRange contentProviderRange = getContentProviderForIndex(position);
			int i = position - contentProviderRange.range.location;
			contentProviderRange.contentProvider.onNoteBitmapRemoved(i, noteView);
		}
	}

	@Override public void onDropInGrid(int position, DragDropView dragDropView, String dragLabel, Point dropPoint)
	{
		// Drops into the grid carry a drop point; drops into the dock below carry only the label.
		if(position!=RecyclerView.NO_POSITION) {
			ContentProviderRange contentProviderRange = getContentProviderForIndex(position);
			int i = position - contentProviderRange.range.location;
			contentProviderRange.contentProvider.onDropInGrid(i, dragDropView, dragLabel, dropPoint);
		}
	}

	@Override public void onDropInDock(int position, DragDropView dragDropView, String dragLabel)
	{
		if(position!=RecyclerView.NO_POSITION) {
			ContentProviderRange contentProviderRange = getContentProviderForIndex(position);
			int i = position - contentProviderRange.range.location;
			contentProviderRange.contentProvider.onDropInDock(i, dragDropView, dragLabel);
		}
	}

	@Override public void onImapAreaClicked(int position, ImapView imapView, Integer rangeResponseCode,
											ImapView.Area area)
	{
		// rangeResponseCode may be null and is passed through unchanged.
		if(position!=RecyclerView.NO_POSITION) {
			ContentProviderRange contentProviderRange = getContentProviderForIndex(position);
			int i = position - contentProviderRange.range.location;
			contentProviderRange.contentProvider.onImapAreaClicked(i, imapView, rangeResponseCode, area);
		}
	}

	@Override public void onFocusChanged(int position, View v, boolean hasFocus)
	{
		if(position!=RecyclerView.NO_POSITION) {
			// Unlike the other events, a position no provider covers is caught here and logged
			// under the "mQuest" tag instead of propagating.
			try
			{
				ContentProviderRange contentProviderRange = getContentProviderForIndex(position);
				int i = position - contentProviderRange.range.location;
				contentProviderRange.contentProvider.onFocusChanged(i, v, hasFocus);
			}
			catch (IllegalArgumentException e)
			{
				Log.e("mQuest", e.getMessage());
			}
		}
	}

	/**
	 * Returns true if any of the content-providers has the focus!
	 *
	 * @return boolean true if a content-provider has the focus
	 */
	public boolean hasProviderWithFocus()
	{
		int providerIndex = getIndexOfProviderWithFocus();
		// -1 is the sentinel from getIndexOfProviderWithFocus for no focused provider.
		return providerIndex != -1;
	}

	public int getIndexOfProviderWithFocus()
	{
		// Returns the first provider in list order that reports focus, or -1.
		for (int i = 0; i < contentProviders.size(); i++)
		{
			if (contentProviders.get(i).hasFocus())
			{
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean isDecorated(int itemPosition)
	{
		try
		{
			// A row is decorated only if it is the last row of its provider, giving one decoration
			// after each provider's block. With counts 3 and 4, rows 2 and 6 are decorated.
			// Uncovered positions return false instead of throwing.
			ContentProviderRange contentProviderRange = getContentProviderForIndex(itemPosition);
			int lastPosition = contentProviderRange.range.location + contentProviderRange.range.length - 1;
			return lastPosition == itemPosition;
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}

	/**
	 * Both lists are measured in providers, not rows, so the updates it dispatches count
	 * providers; updateContentProviders follows them with a full data-set change.
	 */
	class SurveyViewAdapterDiff extends DiffUtil.Callback
	{
		private final List<AbstractSurveyElementContentProvider> oldList;
		private final List<AbstractSurveyElementContentProvider> newList;

		public SurveyViewAdapterDiff(List<AbstractSurveyElementContentProvider> oldList, List<AbstractSurveyElementContentProvider> newList)
		{
			this.oldList = oldList;
			this.newList = newList;
		}

		@Override
		public int getOldListSize()
		{
			// A null list counts as empty.
			return oldList != null ? oldList.size() : 0;
		}

		@Override
		public int getNewListSize()
		{
			return newList != null ? newList.size() : 0;
		}

		@Override
		public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
		{
			// Never matching items makes DiffUtil treat every old entry as removed and every new
			// one as inserted.
			return false;
		}

		@Override
		public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
		{
			// Only consulted for items reported the same, which never happens here.
			return false;
		}
	}

	/**
	 * Pairs a provider with its absolute row range at lookup time: location is its first row,
	 * length its view count, and a local index is position minus location. It is a snapshot and
	 * goes stale when counts change.
	 */
	public class ContentProviderRange
	{
		public AbstractSurveyElementContentProvider<?> contentProvider;
		public Range range;

		public ContentProviderRange(AbstractSurveyElementContentProvider<?> contentProvider, Range range) {
			this.contentProvider = contentProvider;
			this.range = range;
		}
	}

	public void notifyPermissionsChecked(byte requestCode, int contentProviderIndex, String[] permissions, boolean allPermissionsGranted)
	{
		// An invalid index gives null from getContentProvider, so the result is silently dropped.
		AbstractSurveyElementContentProvider contentProvider = getContentProvider(contentProviderIndex);
		if(contentProvider != null)
		{
			contentProvider.permissionsChecked(requestCode, permissions, allPermissionsGranted);
		}
	}

	public void notifyContentProviderStartPermissionsChecked(int requestCode, String[] permissions, boolean allPermissionsGranted)
	{
		// Every provider receives the start-permission result, whether or not it requested those
		// permissions.
		for (AbstractSurveyElementContentProvider contentProvider : contentProviders)
		{
			contentProvider.contentProviderStartPermissionsChecked(requestCode, permissions, allPermissionsGranted);
		}
	}

	public int getContentProviderCount()
	{
		// A null list counts as no providers.
		return contentProviders != null? contentProviders.size() : 0;
	}

	@Nullable
	public AbstractSurveyElementContentProvider getContentProvider(int index)
	{
		// Null for a missing list or an index outside the list.
		return contentProviders != null && index >= 0 && index < contentProviders.size() ? contentProviders.get(index) : null;
	}

	@Nullable
	public ContentProviderRange getContentProviderAtIndex(int index)
	{
		// Takes a provider index, unlike getContentProviderForIndex, which takes a row position.
		// The list is not null-checked here.
		if(index < 0 || index >= contentProviders.size())
		{
			return null;
		}

		int itemPosition = 0;
		// Sums the counts of the providers before index to find its first row. With counts 2, 5
		// and 3, index 2 gets location 7 and length 3.
		for (int i=0;i<=index; i++)
		{
			AbstractSurveyElementContentProvider<?> contentProvider = contentProviders.get(i);
			int itemCount = contentProvider.getContentViewCount();
			if(i == index)
			{
				Range range = new Range(itemPosition, itemCount);
				return new ContentProviderRange(contentProvider, range);
			}
			itemPosition += itemCount;
		}
		return null;
	}

	@Nullable
	public AbstractSurveyElementContentProvider getContentProviderWithPendingReactiveTrigger()
	{
		// Returns the first provider in list order with a pending reactive trigger, or null if
		// none has one.
		for (AbstractSurveyElementContentProvider contentProvider : contentProviders)
		{
			if(contentProvider.hasPendingReactiveTrigger())
			{
				return contentProvider;
			}
		}
		return null;
	}
}
