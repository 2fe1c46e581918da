/*
 * Shows a list of chapter choices, each with a status icon and optional colours taken from the
 * choice's element properties. Binding first lets the parent class fill the row, then uses a
 * custom icon loaded from an attachment file when a property names one and the file exists;
 * otherwise it falls back to a built-in icon resource. Loaded icons are cached in a shared
 * BitmapCache keyed by attachment name. Clicking a row stores its index as the response and issues
 * command 24 for dynamic-iteration chapter types and 19 for all others.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import de.dalvorio.core.mese.util.CompatibilityUtil;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterChoice;
import de.dalvorio.mQuest.base.businesslogic.model.IChapterChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.ChapterNavigationViewHolder;
import de.dalvorio.mQuestSurvey.ui.controller.MediaAttachmentController;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapCache;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;

import java.io.File;

public class ChapterNavigationContentProvider extends AbstractChapterNavigationContentProvider {

	public ChapterNavigationContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}
	
	@Override
	protected int getResponseViewType(int responseIndex) {
		return 105;
	}
	
	@Override
	protected void bindChoiceAnswerAtPosition(int position, AbstractViewHolder holder) {
		super.bindChoiceAnswerAtPosition(position, holder);
		
		ChapterNavigationViewHolder chapterHolder = (ChapterNavigationViewHolder)holder;
		// The cast assumes every entry in choiceAnswers is a BChapterChoice.
		BChapterChoice choice = ((BChapterChoice)choiceAnswers.get(position));
		int chapterChoiceType = choice.getChapterChoiceType();
		
		ElementPropertiesReader reader = new ElementPropertiesReader(
				choice.getElementProperties());
		
		Bitmap iconBitmap = getCustomChapterStatusIconBitmap(chapterChoiceType,reader);

		// The result is null for a type with no custom icon property, for an unset property or for
		// a missing file, so the built-in icon is used.
		if (iconBitmap != null)
			chapterHolder.setCustomStatusIcon(iconBitmap);
		else
			chapterHolder.setStatusIcon(getChapterStatusIconRes(chapterChoiceType));

		// Colours are passed as the decimal string of a parsed colour int, or null; for example
		// "#FF0000" parses to 0xFFFF0000 and is passed as "-65536".
		chapterHolder.setItemBackgroundColor(getColorFromProperties(
				"title_background_color",
				reader));
		chapterHolder.setTextColor(getColorFromProperties(
				"title_font_color", reader));
	}

	@Override
	protected void onResponseItemClicked(int index, View item) {
		data.setResponse(index);

		if (isDynamicIterationChoiceType(((IChapterChoice) choiceAnswers
				.get(index)).getChapterChoiceType()))
			processCommand(24);
		else
			processCommand(19);
	}
	
	private Bitmap getCustomChapterStatusIconBitmap(int chapterChoiceType,ElementPropertiesReader reader) {
		// Type 3 maps to the open icon, 4 to the complete icon and 5 to 7 to the incomplete icon;
		// any other type has no custom icon.
		switch (chapterChoiceType) {
		case 3:
			return getIconBitmap("questioning_chapter_open_icon",
					reader);
		case 4:
			return getIconBitmap("questioning_chapter_complete_icon",
					reader);
		case 5:
		case 6:
		case 7:
			return getIconBitmap("questioning_chapter_incomplete_icon",
					reader);
		default:
			return null;
		}
	}

	private String getColorFromProperties(String elementProperty, ElementPropertiesReader reader) {
		String value = reader.getElementProperty(elementProperty, null);

		if (value != null && !CompatibilityUtil.isEmpty(value)) {
			try {
				// An unparseable colour string is swallowed and null is returned, the same as an
				// absent property.
				return "" + Color.parseColor(value);
			} catch (IllegalArgumentException e) {}
		}

		return null;
	}

	private Bitmap getIconBitmap(String elementProperty,ElementPropertiesReader reader) {
		String attachmentName = reader.getElementProperty(elementProperty, null);

		if (attachmentName == null)
			return null;

		File attachmentFile = MediaAttachmentController.getAttachmentFile(attachmentName,
				getQuestionTypeController().getTaskId(),
				getQuestionTypeController().getQnnaireName());

		// A property naming an attachment that does not exist on disk also falls back to the
		// built-in icon.
		if (attachmentFile.exists() == false)
			return null;

		// The cache key is the attachment name alone, so a bitmap is decoded only on the first use
		// of each name.
		Bitmap bitmap = BitmapCache.getInstance().getBitmap(attachmentName);

		if (bitmap == null) {
			// Decoding is bounded by a 100 dp square converted to pixels for the current screen.
			int width = (int) Screen.dpToPixel(100, getContext());
			int height = (int) Screen.dpToPixel(100, getContext());

			bitmap = BitmapUtils.loadFromFile(attachmentFile.getAbsolutePath(), width, height);
			BitmapCache.getInstance().addBitmap(attachmentName, bitmap);
		}

		return bitmap;
	}

	@Override
	protected void resetChoiceForCoding(boolean bResetOnlyThisNode) {
	}

}
