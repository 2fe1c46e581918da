/*
 * Resolves attachment files for a questionnaire and task, and turns survey instruction HTML into a
 * Spannable whose audio, video and file tags become clickable links. getSpannableText first
 * collects the src values of those tags in document order. It then lets Html.fromHtml call the
 * image getter and tag handler, which share the tagIndex counter to pick the src for each closing
 * tag. A click resolves the file name through getAttachmentFile, and presentAttachmentFile hands
 * it to AttachmentController according to its file type.
 */
package de.dalvorio.mQuestSurvey.ui.controller;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.businesslogic.impl.MQuestTaskBL;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuestSurvey.survey.attachment.AttachmentController;
import de.dalvorio.mQuestSurvey.survey.text.HtmlImageGetter;
import de.dalvorio.mQuestSurvey.survey.text.SurveyText;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.XMLReader;

public class MediaAttachmentController
{
    private final AbstractMQuestBaseActivity context;
    private final IQuestionTypeController controller;

    public static final String MQ_ATTACH_SUB_DIR = "mqAttach";
    private static final int SOURCE_PARAMETER_LENGTH = 5; // length of the src=" prefix
    /**
     * Position in the src list during one getSpannableText pass; it is reset to zero at the start
     * of each pass and advanced once per image fetched and once per closing audio, video or file
     * tag.
     */
    private int tagIndex = 0;

    public MediaAttachmentController(AbstractMQuestBaseActivity context, IQuestionTypeController controller)
    {
        this.context = context;
        this.controller = controller;
    }

    /**
     * Looks first in the task's own subdirectory and falls back to the questionnaire directory, so
     * a task-specific file overrides a shared one with the same name; for questionnaire Q1 and
     * file a.png it tries <base>/mqAttach/Q1/<task>/a.png, then <base>/mqAttach/Q1/a.png, and
     * returns the fallback without checking that it exists.
     */
    public static File getAttachmentFile(String mediumName, String taskId, String qnnaireName)
    {
        String baseAttachmentFilePath = getQuestionnaireAttachmentBasePath(qnnaireName);
        File baseAttachmentFileDir = new File(baseAttachmentFilePath);
        // The task id goes through MQuestTaskBL.replaced_taskId before it is used as a directory
        // name, as in getTaskAttachmentBasePath.
        taskId = MQuestTaskBL.replaced_taskId(taskId);
        File taskSpecificAttachmentDir = new File(baseAttachmentFileDir, taskId);
        File attachmentFile = new File(taskSpecificAttachmentDir, mediumName);

        if (!attachmentFile.exists())
        {
            attachmentFile = new File(baseAttachmentFileDir, mediumName);
        }
        return attachmentFile;
    }

    public static String getQuestionnaireAttachmentBasePath(String qnnaireName)
    {
        final String sep = File.separator;
        // The result ends with a separator, so callers can append a file or directory name
        // directly.
        return AbstractEnvAdaptorFactory.getAttachmentFileAdaptor().getAttachmentFileBase() + sep + MQ_ATTACH_SUB_DIR + sep + qnnaireName + sep;
    }

    public static String getTaskAttachmentBasePath(String taskId, String qnnaireName)
    {
        final String sep = File.separator;
        taskId = MQuestTaskBL.replaced_taskId(taskId);
        String questionnaireBasePath = getQuestionnaireAttachmentBasePath(qnnaireName);
        // Built on the questionnaire path, so the task directory sits below the questionnaire
        // directory, which is where getAttachmentFile looks.
        return questionnaireBasePath + sep + taskId + sep;
    }

    /**
     * The activity argument shows the medium or the toast, while the task and questionnaire used
     * to find the file come from the question-type controller.
     */
    public void presentAttachmentFile(String mediumName, Activity context)
    {
        File attachment = getAttachmentFile(mediumName, controller.getTaskId(), controller.getQnnaireName());
        FilePersistence filePersistence = new FilePersistence();
        AttachmentController attachmentController = AttachmentController.getInstance();

        // Any code not listed here ends in the unsupported-type toast.
        switch (filePersistence.getFileType(attachment))
        {
            case 102: // picture
            {
                attachmentController.presentPicture(attachment, context);
                break;
            }
            case 103: // audio
            {
                attachmentController.presentAudio(attachment, context);
                break;
            }
            case 105: // video
            {
                attachmentController.presentVideo(attachment, context);
                break;
            }
            case 104: // pdf
            {
                attachmentController.presentPdf(attachment, context);
                break;
            }
            default:
            {
                Toast.makeText(context, "File type not supported!", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

    public Spannable getSpannableText(String instText)
    {
        Spannable spanned;
        // Counting restarts for each text, because the image getter and the tag handler both
        // advance this counter while parsing.
        tagIndex = 0;
        try
        {
            String qnnaireName = controller.getQnnaireName();
            instText = "<root>" + instText + "</root>";
            // Html.fromHtml treats raw newlines as plain whitespace, so they become <br/> tags to
            // keep the line breaks.
            instText = instText.replace("\n", "<br/>");
            // The src values are collected in advance because the tag handler gets only the tag
            // name and the output, not the tag's attributes.
            List<String> srcPathList = getSrcParameter(instText);
            spanned = (Spannable) Html.fromHtml(instText, getHtmlImageGetter(qnnaireName),
                    getHtmlTagHandler(srcPathList));
        }
        catch (Exception e)
        {
            context.log.error("Error during init spanned: ", e);
            // On any failure the text is rendered without image loading or media links; at this
            // point instText may already carry the root wrapper and the <br/> tags.
            spanned = (Spannable) Html.fromHtml(instText);
        }
        return spanned;
    }

    /**
     * Wraps HtmlImageGetter only to advance tagIndex after each image and returns the delegate's
     * drawable unchanged.
     */
    private Html.ImageGetter getHtmlImageGetter(String qnnaireName)
    {
        final Html.ImageGetter imageGetterDelegate = new HtmlImageGetter(context, qnnaireName);

        return new Html.ImageGetter()
        {
            @Override
            public Drawable getDrawable(String source)
            {
                Drawable drawable = imageGetterDelegate.getDrawable(source);
                tagIndex++;
                return drawable;
            }
        };
    }

    /**
     * Html.fromHtml hands tags it does not know, such as audio, video and file, to this handler
     * once when a tag opens and once when it closes.
     */
    private Html.TagHandler getHtmlTagHandler(final List<String> srcPathList)
    {
        Html.TagHandler tagHandler = new Html.TagHandler()
        {
            private int startIndex = 0;
            private int endIndex = 0;

            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader)
            {
                if (tag.equals("audio") || tag.equals("video") || tag.equals("file"))
                {
                    if (opening)
                    {
                        // The link starts where the tag's inner text begins in the output.
                        startIndex = output.length();
                    }
                    else
                    {
                        endIndex = output.length();

                        // Tags that get no link still advance tagIndex, so later tags keep
                        // matching their own entries.
                        if (srcPathList == null || srcPathList.isEmpty())
                        {
                            tagIndex++;
                            return;
                        }

                        // tagIndex picks the entry that getSrcParameter collected for the same
                        // position.
                        final String srcParam = srcPathList.get(tagIndex);

                        if (StringUtil.isNullOrEmptyString(srcParam))
                        {
                            tagIndex++;
                            return;
                        }

                        ClickableSpan clickSpan = new ClickableSpan()
                        {
                            @Override
                            public void onClick(View widget)
                            {
                                // Only the file name of the src path is kept; its directory is
                                // worked out again by getAttachmentFile from the current task and
                                // questionnaire.
                                File mediumFile = new File(srcParam);
                                String fileName = mediumFile.getName();

                                presentAttachmentFile(fileName, context);
                            }
                        };
                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the
                        // link.
                        output.setSpan(clickSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tagIndex++;
                    }
                }
            }
        };
        return tagHandler;
    }

    /**
     * Returns one entry per match of SurveyText.AUDIO_FILE_VIDEO_PATTERN, in document order; a
     * match without a src attribute adds an empty entry so that positions stay aligned.
     */
    private List<String> getSrcParameter(String text)
    {
        List<String> srcParamKeyValue = new ArrayList<String>();

        Matcher matcher = SurveyText.AUDIO_FILE_VIDEO_PATTERN.matcher(text);

        while (matcher.find())
        {
            String theMatch = matcher.group();
            Pattern ptrn = Pattern.compile("src=\".*?\"");
            Matcher matchval = ptrn.matcher(theMatch);

            if (matchval.find())
            {
                String srcParam = matchval.group();
                // Cuts off the src=" prefix and the closing quote, so src="media/a.mp3" yields
                // media/a.mp3.
                String srcParamVal = srcParam.substring(SOURCE_PARAMETER_LENGTH, srcParam.length() - 1);
                srcParamKeyValue.add(srcParamVal);
            }
            else
            {
                srcParamKeyValue.add("");
            }
        }
        return srcParamKeyValue;
    }
}
