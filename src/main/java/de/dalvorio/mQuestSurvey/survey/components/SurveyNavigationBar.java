/*
 * Builds the bottom navigation bar of a questioning screen, made of a left button, a right button
 * and a row of centred buttons. The public initialize methods make the bar visible and collect
 * button models, each holding an icon, label, details, content description and click listener.
 * They pass these to buildNavigationBar, which writes them into the existing views and rebuilds
 * the centred row. Clicks route back to the hosting activity, which is cast to
 * AbstractQuestionTypeActivity for commands, actions and the adopt check. Static helpers relayout
 * or enable an already built bar in any activity that contains it.
 */
package de.dalvorio.mQuestSurvey.survey.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.custom.AbstractAndroidQningModule;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractQuestionTypeActivity;
import de.dalvorio.mQuestSurvey.ui.utils.FontUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class SurveyNavigationBar {

    /**
     * The hosting activity: used for view lookup, resources, creating new views and as the target
     * of every click callback.
     */
    private final Activity context;
    /**
     * Optional custom questioning module; when it is null or inactive, no module button is added.
     */
    private final AbstractAndroidQningModule custQningModule;

    /**
     * Only stores references; no view is touched until an initialize method runs.
     */
    public SurveyNavigationBar(Activity context, AbstractAndroidQningModule custQningModule) {
        this.context = context;
        this.custQningModule = custQningModule;
    }

    /**
     * Searches the whole activity layout, not only the navigation bar.
     */
    private View findViewById(int id) {
        return context.findViewById(id);
    }

    private void beforeProcess() {
        ((AbstractQuestionTypeActivity) context).beforeProcess();
    }

    /**
     * Each dispatch helper casts the activity to AbstractQuestionTypeActivity at the moment the
     * click happens.
     */
    private void processCommand(int command) {
        ((AbstractQuestionTypeActivity) context).processCommand(command);
    }

    private void processAction(int action) {
        ((AbstractQuestionTypeActivity) context).processAction(action);
    }

    /**
     * Shows the bar with a clear button on the left (action 11), a done button on the right
     * (action 12) and no centred buttons. Passing an empty list empties any centred row built
     * earlier.
     */
    public void initializePendingCompositeReactionNavBar() {
        View navigationView = this.findViewById(R.id.mquest_questioning_navigation_bar);
        navigationView.setVisibility(View.VISIBLE);
        buildPendingCompositeReactionNavBar(navigationView);
    }

    private void buildPendingCompositeReactionNavBar(View navigationView) {
        QuestioningNavigationBarButtonModel leftButtonModel = new QuestioningNavigationBarButtonModel();
        leftButtonModel.setIconResource(R.drawable.baseline_clear_black_36);
        leftButtonModel.setAction(new View.OnClickListener() {
            public void onClick(View v) {
                processAction(11);
            }
        });

        QuestioningNavigationBarButtonModel rightButtonModel = new QuestioningNavigationBarButtonModel();
        rightButtonModel.setIconResource(R.drawable.baseline_done_black_36);
        rightButtonModel.setAction(new View.OnClickListener() {
            public void onClick(View v) {
                processAction(12);
            }
        });

        buildNavigationBar(navigationView, leftButtonModel, rightButtonModel, new ArrayList<QuestioningNavigationBarButtonModel>());
    }

    public void initializeQuestioningNavigationBar(int typeID, ISurveyElement mModel) {
        View navigationView = this.findViewById(R.id.mquest_questioning_navigation_bar);
        navigationView.setVisibility(View.VISIBLE);
        buildQuestioningNavigationBar(typeID, navigationView, mModel);
    }

    /**
     * Maps the element's command table to button models. Type 4 is checked before the table, so it
     * always gets a bar with both side buttons hidden and only the close text button, even when
     * the element has no commands.
     */
    private void buildQuestioningNavigationBar(int typeID, View navigationView, ISurveyElement mModel) {
        Hashtable<Integer, String> ht = mModel.getCommands();

        QuestioningNavigationBarButtonModel backModel = null;
        QuestioningNavigationBarButtonModel nextModel = null;

        List<QuestioningNavigationBarButtonModel> centeredButtons = new ArrayList<>();

        if (typeID == 4) {
            buildCompsiteSummaryNavBar(centeredButtons);
            buildNavigationBar(navigationView, backModel, nextModel, centeredButtons);
            return;
        }
        // With no commands, the bar has already been made visible, but its views stay as they were
        // last built.
        if (ht == null || ht.isEmpty()) {
            return;
        }

        // When several ids target the same side, the entry iterated last wins: 1 and 21 both set
        // the right button, and 2 and 31 both set the left. Hashtable iteration order decides
        // which one is kept.
        for (Map.Entry<Integer, String> entry : ht.entrySet()) {

            if (StringUtil.isNullOrEmptyString(entry.getValue())) {
                // don't display buttons without a label
                continue;
            }
            switch (entry.getKey()) {
            case 1:
                nextModel = new QuestioningNavigationBarButtonModel();
                nextModel.setIconResource(R.drawable.selector_button_navigation_bar_next);
                nextModel.setAction(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Next and back let the activity run beforeProcess first; the hint, help,
                        // chapter and apply buttons call processCommand directly.
                        beforeProcess();
                        processCommand(1);
                    }
                });
                break;
            case 2:
                backModel = new QuestioningNavigationBarButtonModel();
                backModel.setIconResource(R.drawable.selector_button_navigation_bar_back);
                backModel.setAction(new View.OnClickListener() {
                    public void onClick(View v) {
                        beforeProcess();
                        processCommand(2);
                    }
                });
                break;
            case 6:
                QuestioningNavigationBarButtonModel showHintModel = new QuestioningNavigationBarButtonModel();
                showHintModel.setIconResource(R.drawable.selector_button_navigation_bar_show_hint);
                showHintModel.setAction(new View.OnClickListener() {
                    public void onClick(View v) {
                        processCommand(6);
                    }
                });
                showHintModel.setContentDescription("button_show_hint");
                // Hint and help are both inserted at index 0, so their relative order follows the
                // table's iteration order.
                centeredButtons.add(0, showHintModel);
                break;
            case 5:

                QuestioningNavigationBarButtonModel showHelpModel = new QuestioningNavigationBarButtonModel();
                showHelpModel.setIconResource(R.drawable.selector_button_navigation_bar_show_help);
                showHelpModel.setAction(new View.OnClickListener() {
                    public void onClick(View v) {
                        processCommand(5);
                    }
                });
                showHelpModel.setContentDescription("button_show_help");
                centeredButtons.add(0, showHelpModel);

                break;
            case 31:

                backModel = new QuestioningNavigationBarButtonModel();


                backModel.setIconResource(R.drawable.baseline_subdirectory_arrow_left_black_36);
                backModel.setContentDescription("button_return_to_chapter_overview");
                // The command's label becomes the details text under the GOTO_CHAPTER label, which
                // makes buildNavigationBar show the left label container.
                backModel.setDetails(entry.getValue());
                backModel.setLabel(I18NTexts.getI18NText("GOTO_CHAPTER"));
                backModel.setAction(new View.OnClickListener() {
                    public void onClick(View v) {
                        processCommand(1);
                    }
                });
                break;
            case 21:
                nextModel = new QuestioningNavigationBarButtonModel();
                nextModel.setIconResource(R.drawable.selector_button_navigation_bar_apply);
                nextModel.setAction(new View.OnClickListener() {
                    public void onClick(View v) {
                        processCommand(1);
                    }
                });
                break;
            }
        }

        // The order of these calls sets the final centred order. The data-request button is
        // inserted at index 0, ahead of hint and help, while the module and adopt buttons are
        // appended. With all present, the row reads cloud, help or hint, count, adopt.
        addSurveyDataRequestAction(mModel, centeredButtons);
        addCustomModuleButtonModel(centeredButtons);
        addAdpoptResultButtonModel(centeredButtons);
        buildNavigationBar(navigationView, backModel, nextModel, centeredButtons);
    }

    private void addCustomModuleButtonModel(List<QuestioningNavigationBarButtonModel> qningNavigationBarButtonModels) {
        if (custQningModule != null && this.custQningModule.isActive()) {
            QuestioningNavigationBarButtonModel countButtonModel = new QuestioningNavigationBarButtonModel();
            int iconId = custQningModule.getIconId();
            // An icon id of 0 from the module falls back to the default count selector.
            countButtonModel.setIconResource(iconId == 0 ? R.drawable.selector_button_navigation_bar_count : iconId);
            countButtonModel.setContentDescription("button_count");
            countButtonModel.setAction(new View.OnClickListener() {
                public void onClick(View v) {
                    // The click shows a wait screen with empty text, hands the module the activity
                    // and starts it; this cast needs an AbstractMQuestBaseActivity.
                    AbstractMQuestBaseActivity a = (AbstractMQuestBaseActivity) context;
                    a.showWaitscreen(""); //$NON-NLS-1$
                    custQningModule.setActivity(context);
                    custQningModule.startCommand();
                }
            });
            qningNavigationBarButtonModels.add(countButtonModel);
        }
    }

    private void addAdpoptResultButtonModel(List<QuestioningNavigationBarButtonModel> qningNavigationBarButtonModels) {
        // This cast runs every time the bar is built, not only on click.
        AbstractQuestionTypeActivity activity = (AbstractQuestionTypeActivity) context;

        // Adds the adopt button (command 91) only when the activity's controller has result
        // adoption enabled.
        if (activity.getController().isAdoptResulsEnabled()) {
            QuestioningNavigationBarButtonModel adoptButtonModel = new QuestioningNavigationBarButtonModel();
            adoptButtonModel.setIconResource(R.drawable.navbar_copy);
            adoptButtonModel.setContentDescription("button_adopt");
            adoptButtonModel.setAction(new View.OnClickListener() {
                public void onClick(View v) {
                    processCommand(91);
                }
            });
            qningNavigationBarButtonModels.add(adoptButtonModel);
        }
    }

    private void addSurveyDataRequestAction(final ISurveyElement mModel, List<QuestioningNavigationBarButtonModel> qningNavigationBarButtonModels) {
        // The element property survey_data_request defaults to false, so the download button
        // (command 102) appears only when it is set to true.
        boolean suvery_data_request = SurveyModel.getBoolProperty(mModel, "survey_data_request", false);
        if (suvery_data_request == false) {
            return;
        }
        QuestioningNavigationBarButtonModel cloudButtonModel = new QuestioningNavigationBarButtonModel();
        cloudButtonModel.setIconResource(R.drawable.ic_baseline_cloud_download_36);
        cloudButtonModel.setAction(new View.OnClickListener() {
            public void onClick(View v) {
                processCommand(102);
            }
        });
        cloudButtonModel.setContentDescription("button_show_help");
        qningNavigationBarButtonModels.add(0, cloudButtonModel);
    }

    /**
     * Fills the three areas of the bar. A null side model makes its button INVISIBLE, which keeps
     * its space, though a default arrow drawable is still set. Only the left side can show a label
     * and details, and both are clickable with the button's own action.
     */
    private void buildNavigationBar(View navigationView, QuestioningNavigationBarButtonModel leftButton, QuestioningNavigationBarButtonModel rightButton, List<QuestioningNavigationBarButtonModel> centeredButtons) {
        Resources resources = context.getResources();

        ImageView leftNavigationButton = (ImageView) navigationView.findViewById(R.id.questioning_navigation_bar_left_button);
        leftNavigationButton.setVisibility((leftButton != null) ? View.VISIBLE : View.INVISIBLE);
        if (leftButton != null) {
            leftNavigationButton.setOnClickListener(leftButton.getAction());
            leftNavigationButton.setImageDrawable(resources.getDrawable(leftButton.getIconResource()));

            View leftNavigationButtonLabelContainer = navigationView.findViewById(R.id.questioning_navigation_bar_left_button_label_container);

            // The label container is shown when a label or details exist and set to GONE
            // otherwise, so a plain icon button takes no extra room.
            if (leftButton.getLabel() != null || leftButton.getDetails() != null) {
                leftNavigationButtonLabelContainer.setVisibility(View.VISIBLE);
                leftNavigationButtonLabelContainer.setOnClickListener(leftButton.getAction());
                if (leftButton.getLabel() != null) {
                    TextView leftNavigationButtonLabel = (TextView) navigationView.findViewById(R.id.questioning_navigation_bar_left_button_label);
                    leftNavigationButtonLabel.setText(leftButton.getLabel());
                    leftNavigationButtonLabel.setOnClickListener(leftButton.getAction());
                }
                if (leftButton.getDetails() != null) {
                    TextView leftNavigationButtonDetails = (TextView) navigationView.findViewById(R.id.questioning_navigation_bar_left_button_details);
                    leftNavigationButtonDetails.setText(leftButton.getDetails());
                    leftNavigationButtonDetails.setOnClickListener(leftButton.getAction());
                }
            } else {
                leftNavigationButtonLabelContainer.setVisibility(View.GONE);
            }
        } else {
            leftNavigationButton.setImageDrawable(resources.getDrawable(R.drawable.ic_round_arrow_back_ios_32));

        }


        ImageView rightNavigationButton = (ImageView) navigationView.findViewById(R.id.questioning_navigation_bar_right_button);
        rightNavigationButton.setVisibility((rightButton != null) ? View.VISIBLE : View.INVISIBLE);
        if (rightButton != null) {
            rightNavigationButton.setOnClickListener(rightButton.getAction());
            rightNavigationButton.setImageDrawable(resources.getDrawable(rightButton.getIconResource()));
        } else {
            rightNavigationButton.setImageDrawable(resources.getDrawable(R.drawable.ic_round_arrow_forward_ios_32));
        }

        LinearLayout linearLayout = (LinearLayout) navigationView.findViewById(R.id.questioning_navigation_bar_centered_buttons_container);
        // The centred row is rebuilt from scratch on every call, so buttons from earlier builds
        // never accumulate.
        linearLayout.removeAllViews();
        for (QuestioningNavigationBarButtonModel button : centeredButtons) {
            // -42 marks a text-only button
            if (button.getIconResource() != -42) {
                ImageView imageView = getNavigationCenterButton();
                imageView.setBackgroundDrawable(resources.getDrawable(button.getIconResource()));
                imageView.setOnClickListener(button.getAction());
                imageView.setContentDescription(button.getContentDescription());
                linearLayout.addView(imageView);
            } else {
                // A text-only button with a null or empty label is dropped entirely.
                if (!TextUtils.isEmpty(button.getLabel())) {
                    TextView labelButton = getNavigationCenterLabelButton();
                    labelButton.setText(button.getLabel());
                    labelButton.setOnClickListener(button.getAction());
                    labelButton.setContentDescription(button.getContentDescription());
                    linearLayout.addView(labelButton);
                }
            }
        }
    }

    /**
     * Icon buttons wrap their content; the caller sets the icon as the background, not as the
     * image.
     */
    private ImageView getNavigationCenterButton() {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(getLayoutParamsForCenteredButton(context));
        imageView.setPadding(1, 1, 1, 1);
        return imageView;
    }

    /**
     * Text buttons fill the parent, are centred horizontally, take the app font size and are made
     * clickable explicitly.
     */
    private TextView getNavigationCenterLabelButton() {
        TextView button = new TextView(context);
        button.setLayoutParams(getLayoutParamsForSingleButton(context));
        button.setPadding(1, 1, 1, 1);
        button.setGravity(Gravity.CENTER_HORIZONTAL);
        FontUtils.applyFontSize(button);
        button.setClickable(true);
        return button;
    }

    /**
     * The horizontal margin is one eighteenth of the screen width in pixels: 1080 / 18 = 60 px on
     * each side. Integer division truncates, so a width of 1000 gives 55.
     */
    private static LayoutParams getLayoutParamsForCenteredButton(Context context) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int paddingLeftRight = context.getResources().getDisplayMetrics().widthPixels / 18;
        params.setMargins(paddingLeftRight, 1, paddingLeftRight, 1);
        return params;
    }

    private static LayoutParams getLayoutParamsForSingleButton(Context context) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int paddingLeftRight = context.getResources().getDisplayMetrics().widthPixels / 18;
        params.setMargins(paddingLeftRight, 1, paddingLeftRight, 1);
        return params;
    }

    /**
     * Recomputes the centred margins from the current screen width and reassigns them to every
     * child of the centred row. Each child is cast to ImageView.
     */
    public static void layoutNavigationBar(Activity context) {
        View navigationView = context.findViewById(R.id.mquest_questioning_navigation_bar);
        LinearLayout linearLayout = (LinearLayout) navigationView.findViewById(R.id.questioning_navigation_bar_centered_buttons_container);
        LayoutParams params = getLayoutParamsForCenteredButton(context);
        for (int i = 0; i < linearLayout.getChildCount(); ++i) {
            ((ImageView) linearLayout.getChildAt(i)).setLayoutParams(params);
        }
    }

    /**
     * Switches the bar background between the normal and disabled colours and enables or disables
     * both side buttons and every centred child. The lookup starts from the outer container id,
     * not the bar id used elsewhere.
     */
    public static void setNavigationBarEnabled(boolean enabled, Activity context) {
        View navigationView = context.findViewById(R.id.mquest_questioning_navigation_bar_container);
        navigationView.setBackgroundColor(context.getResources().getColor(enabled ? R.color.questioning_navigation_bar_background : R.color.questioning_navigation_bar_background_disabled));
        navigationView.findViewById(R.id.questioning_navigation_bar_left_button).setEnabled(enabled);
        navigationView.findViewById(R.id.questioning_navigation_bar_right_button).setEnabled(enabled);
        LinearLayout linearLayout = (LinearLayout) navigationView.findViewById(R.id.questioning_navigation_bar_centered_buttons_container);
        for (int i = 0; i < linearLayout.getChildCount(); ++i) {
            linearLayout.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * Builds the single close button (command 14) for the composite summary; icon -42 makes
     * buildNavigationBar render it as a TextView.
     */
    private void buildCompsiteSummaryNavBar(List<QuestioningNavigationBarButtonModel> centeredButtons) {
        QuestioningNavigationBarButtonModel closeCompositeAction = new QuestioningNavigationBarButtonModel();
        closeCompositeAction.setLabel(I18NTexts.getI18NText("CORE_CLOSE_MENU"));
        closeCompositeAction.setIconResource(-42);
        closeCompositeAction.setAction(new View.OnClickListener() {
            public void onClick(View v) {
                processCommand(14);
            }
        });
        closeCompositeAction.setContentDescription("exit");
        centeredButtons.add(0, closeCompositeAction);
    }

}
