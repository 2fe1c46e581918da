package de.dalvorio.mQuestSurvey.survey.text;

import android.content.Context;
import android.graphics.BitmapFactory;

import de.dalvorio.mQuest.base.businesslogic.impl.MQuestTaskBL;
import de.dalvorio.mQuestSurvey.survey.attachment.AttachmentDao;
import de.dalvorio.mQuestSurvey.ui.controller.MediaAttachmentController;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SurveyText {

	public static final String VIDEO_TAG = "video";
	public static final String AUDIO_TAG = "audio";
	public static final String FILE_TAG = "file";
	
	private static final Pattern IMAGE_RESPSONE_REF_PATTERN = Pattern.compile("img-ref://([^/\\s]+)");
	/**
	 * Group 1 is the tag name, group 2 the src value and group 3 the inner text; the \1 back
	 * reference makes the closing tag match the opening tag, and ".+?" requires at least one
	 * character between the tag name and src.
	 */
	private static final Pattern AUDIO_VIDEO_FILE_TAG_PATTERN = Pattern.compile("<("+ AUDIO_TAG + "|" +  VIDEO_TAG  + "|" + FILE_TAG + ").+?src=\"(.*?)\">(.*?)</\\1>");
	public static final Pattern AUDIO_FILE_VIDEO_PATTERN = Pattern.compile("<"+ AUDIO_TAG + ".*?>|<" + VIDEO_TAG + ".*?>|<img.*?>|<" + FILE_TAG + ".*?>");
	/**
	 * Matches only when src is the first attribute; an optional "mq/" prefix is dropped, and group
	 * 2 must contain no slash. Rewritten tags carry a content URI with slashes, so they never
	 * match again.
	 */
	public static final Pattern IMG_TAG_PATTERN = Pattern.compile("<img\\s+src=\"(mq/)?([^\"/><]*)\"\\s*(/>|></img>)");
	
	public static final String MQ_ATTACHMENT_URI_PATH = "mq-attachment";
	public static final String MQ_ATTACHMENT_URI = "content://com.bonsai.research.mediarefprovider/mq-attachment";
	public static final String MQ_IMAGE_URI = "content://com.bonsai.research.mediarefprovider/mq-attachment/image";
	public static final String CONTENT_URI_PREFIX = "content://";

	
	/**
	 * Attachment tags are rewritten before response references are expanded; each step returns a
	 * new string.
	 */
	public static String prepareImageReferences(final Context context, String text, final String resultId, final String qnnaireName, final int taskState) {
		text = prepareImageAttachmentTags(context, text, resultId, qnnaireName);
		text = prepareImageResponseReferences(text, taskState);
		return text;
	}


    
	private static String prepareImageAttachmentTags(Context context, String tag, String taskId, String qnnaireName) {
		
		float density = Screen.getDensity(context);
		// The density is clamped to at least 1, so images are never widened on low-density
		// screens. Example: a 600 px wide file at density 2 gets width="300".
		density = Math.max(1f, density);
		
		final Matcher matcher = IMG_TAG_PATTERN.matcher(tag);
		int currentStartPos = 0;
		
		while (matcher.find(currentStartPos)) {
			String imageFileName = matcher.group(2);
			File imageFile = AttachmentDao.Companion.getInstance().attachmentFile(context, taskId, qnnaireName, imageFileName);
			// If the attachment cannot be resolved, the search resumes after this match and the
			// tag is left unchanged.
			if (imageFile == null) {
				currentStartPos = matcher.end();
				continue;
			}
			
			String absImageFilePath = imageFile.getAbsolutePath();
			imageFileName = imageFile.getName();

			BitmapFactory.Options opts = BitmapUtils.decodeBitmapBounds(absImageFilePath);
			int width = (int)(opts.outWidth / density);
			String widthAttr = " width=\"" + width + "\"";

			String newImgTag = "<img src=\"" + MQ_IMAGE_URI + "/" + MQuestTaskBL.replaced_taskId(taskId) + "/" + qnnaireName + "/" + imageFileName + "\"" + widthAttr + "/>";
			// The search resumes at the start of the replaced tag after reset; the new tag no
			// longer matches IMG_TAG_PATTERN, so the loop moves past it instead of repeating.
			// String.replace rewrites every identical occurrence of the matched tag at once.
			currentStartPos = matcher.start();
			
			tag = tag.replace(matcher.group(), newImgTag);
			matcher.reset(tag);
		}
		
		return tag;
	}
	
	private static String prepareImageResponseReferences(String text, int taskState) {
		StringBuffer buffer = new StringBuffer();
		
		final Matcher matcher = IMAGE_RESPSONE_REF_PATTERN.matcher(text);
		String replacement;
		// task state 9 refers to the history media path
		if (taskState == 9) {
			replacement = "content://com.bonsai.research.mediarefprovider/history/$1";
		} else {
			replacement = "content://com.bonsai.research.mediarefprovider/media/$1";
		}
		while (matcher.find()) {
			// In the replacement string, "$1" is the group reference to the captured name, for
			// example ".../media/abc.jpg".
			matcher.appendReplacement(buffer, replacement);
		}
		matcher.appendTail(buffer);
		
		return buffer.toString();	
	}
	

	public static String prepareAttachmentTags(String str, String taskId, String qnnaireName) {
		
		StringBuffer buffer = new StringBuffer();
		final Matcher matcher = AUDIO_VIDEO_FILE_TAG_PATTERN.matcher(str);
		while (matcher.find()) {
			// "$1" is reused as both the tag name and a path segment, and "$2" and "$3" keep the
			// src value and the inner text.
			matcher.appendReplacement(buffer, "<$1 src=\"" + MQ_ATTACHMENT_URI + "/$1/" + MQuestTaskBL.replaced_taskId(taskId) + "/" + qnnaireName + "/$2\">$3</$1>");
		}
		matcher.appendTail(buffer);
		return buffer.toString();
	}
	
	public static String replaceAttachmentTags(String str, String taskId, String qnnaireName) {
		final Matcher matcher = AUDIO_VIDEO_FILE_TAG_PATTERN.matcher(str);
		// Text without any audio, video or file tag is returned unchanged.
		if (!matcher.find()) {
			return str;
		}	

		StringBuffer buffer = new StringBuffer();
		do {
		String attachmentPath = matcher.group(2);
		String basePath = MediaAttachmentController.getTaskAttachmentBasePath(taskId, qnnaireName);
		
		File taskAttachment = new File(basePath + File.separator + attachmentPath);
		// Each match is checked on its own, so links in one text may point into different folders.
		if (!taskAttachment.exists()) {
			basePath = MediaAttachmentController.getQuestionnaireAttachmentBasePath(qnnaireName);
		} 
		
		String replacement = "<a href=\"$1:///" + basePath + "$2\">$3</a>";
		matcher.appendReplacement(buffer, replacement);
		} while (matcher.find());
		matcher.appendTail(buffer);
		return buffer.toString();
	}
}
