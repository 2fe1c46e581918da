/*
 * Static helpers that build and show an AlertDialog in one call. There are four kinds: information
 * with a neutral button, confirmation with positive and negative buttons, text input from an
 * inflated layout, and a list whose selection is reported by item id. The shorter overloads fill
 * in defaults, such as no icon or a neutral button that cancels, and delegate to the full
 * versions. Each method shows its dialog at once and returns nothing, so callers react only
 * through the listeners they pass in.
 */
package de.dalvorio.mQuestSurvey._mq.ui.base.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.dalvorio.mQuestSurvey.R;

import java.util.ArrayList;
import java.util.List;

public class Dialogs {

    /**
     * Receives the itemId of the chosen DialogListItem, not its position in the list.
     */
    public interface ListItemSelection {
        void didSelectListItem(int itemId);
    }

    /**
     * Sentinel for the iconRes parameters meaning that no icon is set.
     */
    public static int NO_ICON = -1;

    public static void simpleInfoDialog(Context context, String title, String message, String neutraLabel) {
        // The default neutral action only cancels the dialog.
        simpleInfoDialog(context, title, message, NO_ICON, neutraLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
    }

    public static void simpleInfoDialog(Context context, String title, String message, int iconRes, String neutraLabel, DialogInterface.OnClickListener onClickNeutral) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        if (iconRes != NO_ICON) {
            builder.setIcon(iconRes);
        }
        builder.setNeutralButton(neutraLabel, onClickNeutral);
        builder.show();
    }

    public static void simpleConfirmationDialog(Context context, String title, String message, String labelPositive, String labelNegative, DialogInterface.OnClickListener onClickPositive) {
        // Uses no icon and no negative listener; with a null listener, the button still closes the
        // dialog.
        simpleConfirmationDialog(context, title, message, NO_ICON, labelPositive,labelNegative, onClickPositive, null);
    }

    public static void simpleConfirmationDialog(Context context, String title, String message, int iconRes, String labelPositive, String labelNegative, DialogInterface.OnClickListener onClickPositive, DialogInterface.OnClickListener onClickNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        if (iconRes != NO_ICON) {
            builder.setIcon(iconRes);
        }
        builder.setPositiveButton(labelPositive, onClickPositive);
        builder.setNegativeButton(labelNegative, onClickNegative);
        // Back presses and taps outside do not close the dialog, so it ends only through one of
        // its two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    /** The typed text is read from the dialog's field {@code R.id.mq_dialog_text_input_field}. */
    public static void simpleTextInputDialog(Activity context, String title, String message, String labelPositive, String labelNegative, String prefillText, DialogInterface.OnClickListener onClickPositive) {
        // Inflated without a parent because the dialog provides the container. The message and the
        // prefilled text go into the layout's own views, not the builder's message.
        View view = context.getLayoutInflater().inflate(R.layout.mq_generic_dialog_text_input, null);
        ((TextView) view.findViewById(R.id.mq_dialog_text_input_message)).setText(message);
        ((EditText) view.findViewById(R.id.mq_dialog_text_input_field)).setText(prefillText);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(view);
        builder.setPositiveButton(labelPositive, onClickPositive);
        // The negative button has no listener and only closes the dialog.
        builder.setNegativeButton(labelNegative, null);
        builder.show();
    }

    public static void simpleListDialog(Context context, final List<DialogListItem> items, final ListItemSelection itemSelectCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Labels are collected in list order, so the row index the dialog reports maps straight
        // back to items.
        List<String> labels = new ArrayList<>();
        for (DialogListItem item : items) {
            labels.add(item.label);
        }
        builder.setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row index. For items [(7,"A"),(3,"B")], tapping B gives which 1,
                // and the callback receives 3. The list must keep its order while the dialog is
                // open.
                itemSelectCallback.didSelectListItem(items.get(which).itemId);
            }
        });
        builder.show();
    }
}
