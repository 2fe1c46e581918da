/*
 * Lets the user pick a font size from a fixed list, 10 to 34 in steps of 2, with the configured
 * default size added to it, and then stores the choice. runCmd builds the entries and a
 * single-choice dialog on the UI thread and preselects the stored size if it is in the list. Each
 * tap writes the outer fontSize field, and OK runs a separate command that saves that field and
 * broadcasts it. OK and Cancel both stop the wait screen.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FontSizeCommando extends AbstractMQuestCommand {

    /**
     * Base choices; a default size that is not among them is inserted in sorted position.
     */
    private final int[] fontSizeValueArray = {10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 34};

    private final IMQuestPropertiesDAO propertiesDAO;

    /**
     * Selection shared by the dialog listeners and the save command; it is set when the stored
     * size is found in the list or when an item is tapped.
     */
    private int fontSize;

    public FontSizeCommando(Activity activity) {

        super(activity);
        this.activity = activity;
        this.propertiesDAO = MQuest.getInstance(activity).getBaseFactory().getMQuestPropertiesDAO();

    }

    @Override
    public void runCmd() {

        activity.runOnUiThread(new Runnable() {

            private AlertDialog dialog;

            @Override
            public void run() {

                final List<FontSizeDescriptionPair> fontSizes = new ArrayList<FontSizeDescriptionPair>();

                for (int i = 0; i < fontSizeValueArray.length; i++) {
                    fontSizes.add(new FontSizeDescriptionPair(fontSizeValueArray[i], String.valueOf(fontSizeValueArray[i])));
                }

                // getInt yields an Integer, so a missing default is null and adds no extra entry.
                Integer defaultFontSize = propertiesDAO.getInt(MQuestConfigurationKeys.DEFAULT_FONT_SIZE, true, false);

                if (defaultFontSize != null) {
                    // Example: a default of 15 is appended with the label "15" plus the suffix and
                    // sorted in between 14 and 16; a default of 14 only relabels the existing 14
                    // entry.
                    setAdditionalFontSizes(defaultFontSize, fontSizes, I18NTexts.getI18NText("DEFAULT_FONT_SIZE_LABEL"));
                }

                Integer currentFontSize = propertiesDAO.getInt(MQuestConfigurationKeys.FONT_SIZE, true, false);

                int currentFontIndex = -1;

                // The stored size is preselected only if it is positive and present after the
                // default was merged in; otherwise index -1 leaves no item checked.
                if (currentFontSize != null && currentFontSize > 0) {

                    // contains and indexOf use the size-only equals below, so a probe with an
                    // empty description finds the labelled entry.
                    if (fontSizes.contains(new FontSizeDescriptionPair(currentFontSize, ""))) {
                        currentFontIndex = fontSizes.indexOf(new FontSizeDescriptionPair(currentFontSize, ""));
                        fontSize = currentFontSize;
                    }
                }

                String[] fontSizeLabels = new String[fontSizes.size()];

                for (int i = 0; i < fontSizes.size(); i++) {
                    fontSizeLabels[i] = fontSizes.get(i).getFontDescription();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setSingleChoiceItems(fontSizeLabels, currentFontIndex, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // which is a position in fontSizes; that holds because the labels array
                        // was built from the same list in the same order.
                        fontSize = fontSizes.get(which).getFontSize();
                    }

                }).setPositiveButton(I18NTexts.getI18NText("OK_COMMAND_LABEL"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The save runs as its own command and reads fontSize at the moment it
                        // runs.
                        initSaveFontSize().execute();
                        LocalBroadcastUtils.stopWaitScreen(activity);
                    }
                }).setNegativeButton(I18NTexts.getI18NText("CANCEL_COMMAND_LABEL"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LocalBroadcastUtils.stopWaitScreen(activity);
                    }

                }).setCancelable(false);

                // The dialog is not cancelable, so it can only end through OK or Cancel, and both
                // stop the wait screen.
                dialog = builder.create();
                dialog.show();

            }

            // If the size is already listed, its label becomes the size followed by the suffix,
            // but only when a suffix is given. Otherwise a new entry is appended and the list is
            // re-sorted by size. The fontSize parameter shadows the outer field, which stays
            // untouched.
            private void setAdditionalFontSizes(int fontSize, final List<FontSizeDescriptionPair> fontSizes, String descriptionSuffix) {

                if (fontSizes.contains(new FontSizeDescriptionPair(fontSize, ""))) {

                    if (descriptionSuffix != null) {
                        FontSizeDescriptionPair fontSizeDescriptionPair = fontSizes.get(fontSizes.indexOf(new FontSizeDescriptionPair(fontSize, "")));
                        fontSizeDescriptionPair.setFontDescription(fontSizeDescriptionPair.getFontSize() + descriptionSuffix);
                    }

                } else {
                    fontSizes.add(new FontSizeDescriptionPair(fontSize, fontSize + descriptionSuffix));
                    Collections.sort(fontSizes);
                }
            }
        });
    }

    /**
     * Persists fontSize under FONT_SIZE and then calls applyFontSize, in that order.
     */
    private AbstractMQuestCommand initSaveFontSize() {

        return new AbstractMQuestCommand(activity) {

            @Override
            public void runCmd() {
                MQuest.getInstance(activity).getBaseFactory().getMQuestPropertiesDAO().setInt(MQuestConfigurationKeys.FONT_SIZE, FontSizeCommando.this.fontSize, true);
                LocalBroadcastUtils.applyFontSize(activity);
            }
        };

    }

    /**
     * A size with its display label. Ordering and equality look only at the size, so pairs with
     * different labels compare equal.
     */
    private class FontSizeDescriptionPair implements Comparable<FontSizeDescriptionPair> {

        private int fontSize;
        private String fontDescription;

        public FontSizeDescriptionPair(int fontSize, String fontDescription) {
            this.fontSize = fontSize;
            this.fontDescription = fontDescription;
        }

        public int getFontSize() {
            return fontSize;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }

        public String getFontDescription() {
            return fontDescription;
        }

        public void setFontDescription(String fontDescription) {
            this.fontDescription = fontDescription;
        }

        @Override
        public int compareTo(FontSizeDescriptionPair another) {

            if (this.fontSize > another.fontSize) {
                return 1;
            } else if (this.fontSize < another.fontSize) {
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof FontSizeDescriptionPair && this.fontSize == ((FontSizeDescriptionPair) o).getFontSize();
        }
    }

    @Override
    public String getCommandId() {
        return "change_font_size";
    }

}
