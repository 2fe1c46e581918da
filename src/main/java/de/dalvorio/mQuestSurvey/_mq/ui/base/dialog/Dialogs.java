package de.dalvorio.mQuestSurvey._mq.ui.base.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class Dialogs {

    public interface ListItemSelection {
        void didSelectListItem(int itemId);
    }

    public static int NO_ICON = -1;

    public static void simpleInfoDialog(Context context, String title, String message, String neutraLabel) {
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
        builder.setCancelable(false);
        builder.show();
    }

    public static void simpleTextInputDialog(Activity context, String title, String message, String labelPositive, String labelNegative, String prefillText, DialogInterface.OnClickListener onClickPositive) {

    }

    public static void simpleListDialog(Context context, final List<DialogListItem> items, final ListItemSelection itemSelectCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        List<String> labels = new ArrayList<>();
        for (DialogListItem item : items) {
            labels.add(item.label);
        }
        builder.setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                itemSelectCallback.didSelectListItem(items.get(which).itemId);
            }
        });
        builder.show();
    }
}
