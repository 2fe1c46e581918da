/*
 * Renders survey text either as HTML in a ListeningWebView or as linkified text in a TextView,
 * chosen by the view holder type or a device check. Question text first gets its image references
 * prepared, then a path-specific attachment-tag step, with the constructor's
 * MediaAttachmentController supplying spans or opening linked files; traffic text goes straight to
 * the TextView. The WebView path sets a minimum height from an estimated line count, wraps the
 * text in a small HTML document, optionally right-to-left, and loads it against the
 * questionnaire's attachment folder. The wait screen is stopped from onPageFinished, from the
 * visual state callback on API 23 and up, and by ListeningWebView.
 */
package de.dalvorio.mQuestSurvey.utils;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.tools.ViewTools;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.survey.components.SurveyScroller;
import de.dalvorio.mQuestSurvey.survey.text.SurveyText;
import de.dalvorio.mQuestSurvey.survey.viewholder.SurveyElementTextViewHolder;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractQuestionTypeActivity;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;
import de.dalvorio.mQuestSurvey.ui.controller.MediaAttachmentController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

import java.util.regex.Matcher;

/** Represents an HTML text view component widget. */
public class HTMLTextComponent {

    /**
     * Added to the estimated text height before both are multiplied by screen density.
     */
    public static final int QUESTION_TEXT_PADDING = 30; // in dp!
    /**
     * Used only when no positive FONT_SIZE is saved: the high-density size from density 1.5
     * upward, the low-density size below it.
     */
    private static final int DEFAULT_FONT_SIZE_HIGH_DENSITY = 15;
    private static final int DEFAULT_FONT_SIZE_LOW_DENSITY = 18;
    /** The context this widget belongs to. */
    private final AbstractMQuestBaseActivity context;
    private final IQuestionTypeController controller;
    private final String taskId;
    private final String qnnaireName;
    private final MediaAttachmentController attachmentController;

    /**
     * Constructs a new HTMLTextComponent instance.
     *
     * @param context The context which creates the HTMLTextComponent
     * @param controller The IQuestionTypeController from the HTMLTextComponent
     */
    public HTMLTextComponent(final AbstractMQuestBaseActivity context, final IQuestionTypeController controller) {
        this.context = context;
        this.controller = controller;
        // Read once here and reused for every text this instance prepares.
        taskId = controller.getTaskId();
        qnnaireName = controller.getQnnaireName();
        // One attachment controller per component, shared by the TextView spans and the WebView
        // link handler.
        attachmentController = new MediaAttachmentController(context, controller);
    }

    /**
     * Initializes the HTML text view on the main view layout.
     *
     * @param text
     *            the full HTML source for the text view component
     * @param holder
     *            the SurveyElementTextViewHolder
     */
    public void initializeQuestionTextHtmlComponent(final String text,
            SurveyElementTextViewHolder holder) {
        // Only holders typed HTML get the WebView; every other type takes the TextView path.
        boolean canDoHTMLWebView = holder.type == SurveyElementTextViewHolder.SurveyElementTextType.HTML;
        initializeSurveyTextHtmlView(text, holder.itemView, canDoHTMLWebView);
    }

    /**
     * Initializes the HTML text view on the main view layout.
     * 
     * @param text
     *            the full HTML source for the text view component
     */
    public void initializeQuestionTextHtmlComponent(final String text, View view) {
        // Decides by device instead: a WebView unless MQuestAppSummary.isAndroid3HoneycombDevice()
        // returns true.
        initializeSurveyTextHtmlView(text, view, !MQuestAppSummary.isAndroid3HoneycombDevice());
    }

    private void initializeSurveyTextHtmlView(final String text,
            final View view, final boolean canDoHTMLWebView) {
        String preparedText = SurveyText.prepareImageReferences(context, text, taskId, qnnaireName, controller.getDataSetStatus());
        if (canDoHTMLWebView) {
            // The WebView gets replaceAttachmentTags, while the TextView gets
            // prepareAttachmentTags and its spans from the attachment controller.
            preparedText = SurveyText.replaceAttachmentTags(preparedText, taskId, qnnaireName);
            // HTML components
            initializeQuestionWebviewComponent(preparedText, view, attachmentController);
        } else {
            preparedText = SurveyText.prepareAttachmentTags(preparedText, taskId, qnnaireName);

            // plain text rendering in a TextView
            initializeTextViewComponent(preparedText, view, attachmentController);
        }
    }

    /**
     * Initializes the HTML text view on the main view layout.
     * <p/>
     * Only simple HTML markup is supported. Loading images or other resources is not supported. This view is used for
     * speed improvement on the Traffics screen.
     * 
     * @param text
     *            the full HTML source for the text view component
     */
    public void initializeTrafficTextHtmlComponent(final String text, View view) {
        // HTML components
        initializeTextViewComponent(text, view, null);
    }

    /**
     * No HTML parsing happens here; a non-null controller supplies spans through getSpannableText,
     * otherwise the raw string is wrapped as it is.
     */
    private void initializeTextViewComponent(String text, View view, final MediaAttachmentController attachmentController) {
        Spannable htmlText = new SpannableString(text);
        TextView textView;
        textView = (TextView) view.findViewById(R.id.survey_element_text_view);
        textView.setTextColor(Color.BLACK);
        // Set before setText, because TextView applies linkification when the text is set;
        // LinkMovementMethod then makes those links respond to taps.
        textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(attachmentController != null ? attachmentController.getSpannableText(text) : htmlText, TextView.BufferType.SPANNABLE);
    }

    private static String prepareUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            if (url.contains("www.")) {
                Matcher matcher = Patterns.WEB_URL.matcher(url);
                if (matcher.find()) {
                    url = "http://" + matcher.group();
                }
            }
        }
        return url;
    }

    private void initializeQuestionWebviewComponent(final String currentText,
                                                    final View view, final MediaAttachmentController mediaAttachmentController) {
        String safeContentText = ViewTools.replaceNewLines(currentText);

        ListeningWebView webview = (ListeningWebView) view.findViewById(R.id.qntype_question_webview);
        // Hidden until onPageFinished passes it to AnimationProvider.fadeIn; caching is off here,
        // and the cache is also cleared after each load.
        webview.setVisibility(View.GONE);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Only question activities are registered, so only they get ListeningWebView's delayed
        // stopWaitScreen after a size change.
        if (context instanceof AbstractQuestionTypeActivity) {
            webview.setQnContext((AbstractQuestionTypeActivity) context);
        }
        
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("audio:///") || url.startsWith("video:///") || url.startsWith("file:///")) {
                    int lastIndexOf = url.lastIndexOf('/');
                    if (lastIndexOf != -1) {
                        String fileName = url.substring(lastIndexOf+1);
                        mediaAttachmentController.presentAttachmentFile(fileName, context);
                    } else {
                        Toast.makeText(context, "Invalid link!", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    // Other links open in the external browser if prepareUrl yields an http or
                    // https URL; anything else only shows a dialog.
                    url = prepareUrl(url);
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(browserIntent);
                    } else {
                        DialogFactory.showConfirm(context, I18NTexts.getI18NText("CONDTION_VALIDATION_TITLE"),
                                I18NTexts.getI18NText("UNKNOWN_HTML_URI"), I18NTexts.getI18NText("OK_COMMAND_LABEL"), null, false);
                    }
                }
                // return true to indicate we handled the url and no further action is required
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AnimationProvider.fadeIn(view);
                view.clearCache(true);
                // Scrolls back to the top only for elements that
                // SurveyModel.isSurveyElementWithAcl accepts.
                if (SurveyModel.isSurveyElementWithAcl(controller.getCurrentSurveyElement())) {
                    SurveyScroller.scrollToTop(context);
                }
                LocalBroadcastUtils.stopWaitScreen(context);
            }
        });
        // A positive saved FONT_SIZE wins; otherwise density 1.0 gives 18 and density 2.0 gives
        // 15.
        Integer savedFontSize = MQuest.getInstance(context).getBaseFactory().
                getMQuestPropertiesDAO().getInt(MQuestConfigurationKeys.FONT_SIZE, false, false);
        if (savedFontSize != null && savedFontSize > 0) {
            webview.getSettings().setDefaultFontSize(savedFontSize);
        } else if (context.getResources().getDisplayMetrics().density < 1.5) {
            webview.getSettings().setDefaultFontSize(DEFAULT_FONT_SIZE_LOW_DENSITY);
        } else {
            webview.getSettings().setDefaultFontSize(DEFAULT_FONT_SIZE_HIGH_DENSITY);
        }
        int fontSizeScaled = webview.getSettings().getDefaultFontSize(); 

        float scale = context.getResources().getDisplayMetrics().density;
        int viewportPadding = QUESTION_TEXT_PADDING;
        // Estimate plus padding times density: an estimate of 33 with padding 30 at density 2.0
        // gives a minimum height of 126 pixels.
        int targetHeight = (int) ((getTextHeight(safeContentText, fontSizeScaled, Typeface.DEFAULT) + viewportPadding) * scale);
        webview.setMinimumHeight(targetHeight);

        // With overview mode and wide viewport off, content is laid out to the view's own width.
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview.getSettings().setLoadWithOverviewMode(false);
        webview.getSettings().setUseWideViewPort(false);
        String dirAttr = "";

        if (checkForRTLLanguage()) {
            dirAttr = "dir=\"rtl\" ";
        }

        String htmlHeader = getQuestionTextWebViewHtmlHeader();
        // word-wrap:break-word keeps long words from widening the page, and the header's img rule
        // keeps images within the view width.
        String htmlText = htmlHeader + "<body " + dirAttr + "style=\"word-wrap:break-word;\">" + safeContentText + "</body>";

        // Relative image and attachment references in the HTML resolve against this folder.
        String imageBasePath = "file:///" + MediaAttachmentController.getQuestionnaireAttachmentBasePath(qnnaireName);
        htmlText = ViewTools.replaceCriticalHTMLParts(htmlText);
        webview.loadDataWithBaseURL(imageBasePath, htmlText, "text/html", "utf-8", null);
        ViewTools.muteLongClick(webview);
        webview.setContentDescription(safeContentText);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webview.postVisualStateCallback(0, new WebView.VisualStateCallback() {
                @Override
                public void onComplete(long requestId) {
                    context.stopWaitScreen();
                }
            });
        }
    }

    /**
     * True when the language equals a configured code or starts with that code plus an underscore:
     * with "ar he", "ar_EG" matches through "ar_" and "arx" matches neither. The loop stops at the
     * first match.
     */
    private boolean checkForRTLLanguage() {
        boolean rtlSupportedLanguage = false;
        String selectedLang = controller.getQuestionnaire().getCurrentLanguage();
        String[] supportedRLTLanguages = getSupportedRLTLanguages();
        if (null != supportedRLTLanguages && supportedRLTLanguages.length > 0) {
            for (int i = 0; (i < supportedRLTLanguages.length) && !rtlSupportedLanguage; i++) {
                rtlSupportedLanguage = (selectedLang.equals(supportedRLTLanguages[i])
                        || selectedLang.startsWith(supportedRLTLanguages[i] + "_"));
            }
        }
        return rtlSupportedLanguage;
    }

    private String[] getSupportedRLTLanguages() {
        String langList = MQuestConfiguration.rtlLanguages;
        String[] supportedRLTLanguages = null;
        // Null or "" yields null rather than an empty array, which checkForRTLLanguage treats as
        // no RTL language.
        if (null != langList && !langList.equals("")) {
            supportedRLTLanguages = langList.split(" ");
        }
        return supportedRLTLanguages;
    }

    /**
     * Counts screen-wide lines with breakText and multiplies the count by the height of a sample
     * word. For 100 characters split 40 per line, startPos goes 40, 80, 120, giving 3 lines, and a
     * sample height of 11 gives 33.
     */
    private int getTextHeight(String text, float fontSize, Typeface typeface) {
        int pixelHorizontalMargin = context.getResources().getDisplayMetrics().widthPixels;
        int lineNumber = 0;
        int startWordPos = 0;
        int startPos = 0;
        TextPaint textpaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        textpaint.setTextSize(fontSize);
        textpaint.setTypeface(typeface);
        int textlength = text.length();

        // An empty or one-character text never enters the loop and gives height 0.
        while (startPos < textlength - 1) {
            int res = textpaint.breakText(text, startWordPos, textlength, true, pixelHorizontalMargin, null);
            startWordPos += res;
            startPos = startWordPos;
            lineNumber++;
        }
        Rect bounds = new Rect();
        // Line height comes from this fixed word, so it is the same for every text at a given
        // size.
        String dummytext = "dummytext";
        textpaint.getTextBounds(dummytext, 0, dummytext.length(), bounds);

        double neededHeight = bounds.height() * lineNumber;

        return (int) Math.floor(neededHeight);
    }

    private String getQuestionTextWebViewHtmlHeader() {
        StringBuffer htmlHeader = new StringBuffer();
        htmlHeader.append("<head>");
        htmlHeader.append(getImageMaxWidthCssStyleDefinition());
        htmlHeader.append("</head>");
        return htmlHeader.toString();
    }

    private String getImageMaxWidthCssStyleDefinition() {
        return "<style type=\"text/css\">img{max-width: 100%;}</style>";
    }
}
