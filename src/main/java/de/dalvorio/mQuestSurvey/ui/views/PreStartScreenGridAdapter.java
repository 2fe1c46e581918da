/*
 * Grid adapter for the pre-start screen categories. The constructor reads the language and font
 * size once, resolves each category's title and icon bitmap up front and sorts the list with
 * CategoryComparator. As a result, getView only inflates or reuses cells and binds the prepared
 * data.
 */
package de.dalvorio.mQuestSurvey.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.category.IPreStartScreenCategory;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.category.CategoryComparator;
import de.dalvorio.mQuestSurvey.category.PreStartScreenCategory;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.controller.MediaAttachmentController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

public class PreStartScreenGridAdapter extends BaseAdapter {

    /**
     * Used to obtain the layout inflater in getView.
     */
    private Context context;
    private final ArrayList<PreStartScreenCategory> categories;
    /**
     * Text size applied to each newly inflated cell; null leaves the layout's own size.
     */
    private Integer fontSizeInt;

    public PreStartScreenGridAdapter(Context context, ArrayList<IPreStartScreenCategory> categories) {
        this.context = context;
        this.categories = new ArrayList<PreStartScreenCategory>();

        IMQuestPropertiesDAO propertyDao = MQuest.getInstance(context.getApplicationContext()).getBaseFactory().getMQuestPropertiesDAO();
        // Get values
        String language = propertyDao.getUTF(MQuestConfigurationKeys.APPLICATION_LANGUAGE, false, false);
        // The stored font size wins; the default font size is read only when none is stored, and
        // either may still be null.
        fontSizeInt = propertyDao.getInt(MQuestConfigurationKeys.FONT_SIZE, false, false);
        if (fontSizeInt == null) {
            // Fallback
            fontSizeInt = propertyDao.getInt(MQuestConfigurationKeys.DEFAULT_FONT_SIZE, false, false);
        }

        // Pre process items
        for (final IPreStartScreenCategory entry : categories) {
            // Every entry must be a PreStartScreenCategory or the cast throws; the entries are the
            // caller's own objects, so setting the title and icon changes them in the caller's
            // list too.
            PreStartScreenCategory item = (PreStartScreenCategory) entry;
            final String qnnaireName = item.getQnnaireName();
            final String categoryId = item.getCategoryId();

            // Finalize category data
            item.setCategoryTitle(getCategoryTitle(context, language, qnnaireName, categoryId));
            item.setCategoryIconBitmap(getIconBitmap(qnnaireName, categoryId));

            this.categories.add(item);
        }

        // Sorts the adapter's own copy, leaving the order of the caller's list untouched.
        Collections.sort(this.categories, new CategoryComparator());
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return categories.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // The list is fixed after construction, so the position serves as a stable id.
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // Only a fresh inflation creates a holder and applies the font size and content
        // description; a recycled view reuses the holder stored in its tag and is just rebound.
        if (convertView == null) {
            // Using developer defined grid item view
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.prestartscreen_grid_item, null);
            holder = new ViewHolder();

            holder.text = (TextView) view.findViewById(R.id.pss_grid_text);
            if (fontSizeInt != null) holder.text.setTextSize(fontSizeInt.intValue());
            holder.image = (ImageView) view.findViewById(R.id.pss_grid_image);

            view.setTag(holder);
            PreStartScreenCategory category = categories.get(position);
            view.setContentDescription(category.getCategoryId());
        } else {
            holder = (ViewHolder) view.getTag();
        }

        bindView(position, holder);

        return view;
    }

    private void bindView(int position, ViewHolder holder) {
        PreStartScreenCategory mCategory = categories.get(position);
        holder.text.setText(mCategory.getCategoryTitle());
        // Categories without a decoded icon fall back to the category_others drawable.
        if (mCategory.getCategoryIconBitmap() != null) {
            holder.image.setImageBitmap(mCategory.getCategoryIconBitmap());
        } else {
            holder.image.setImageResource(R.drawable.category_others);
        }
    }

    private static class ViewHolder {
        public TextView text;
        public ImageView image;
    }


    // ======================================================
    // ==== Internal helpers

    private String getCategoryTitle(Context context, String language, String qnnaireName, String categoryId) {
        // A category id of "none", compared ignoring case, keeps the localized "others" label. Any
        // other id reads "category_title" from the questionnaire's text properties in the given
        // language, and a missing property gives an empty title rather than the label.
        String categoryTitle = I18NTexts.getI18NText("PRE_START_SCREEN_OTHERS_CATEGORY_LABEL");
        if (!"none".equalsIgnoreCase(categoryId)) {
            MQuest mQuest = MQuest.getInstance(context);
            Hashtable properties = mQuest.getBaseFactory().getQnnaireDAO()
                    .getQuestionnaireData(qnnaireName, language).getTextproperties();
            if (properties != null && properties.containsKey("category_title")) {
                categoryTitle = (String) properties.get("category_title");
            } else {
                categoryTitle = "";
            }
        }
        return categoryTitle;
    }

    private Bitmap getIconBitmap(String qnnaireName, String categoryId) {
        if (!"none".equalsIgnoreCase(categoryId)) {
            // The base path is joined to the file name without a separator, so it has to end with
            // one. BitmapFactory.decodeFile returns null for a file it cannot decode, and bindView
            // treats that like a missing icon.
            final String fileNr = MediaAttachmentController.getQuestionnaireAttachmentBasePath(qnnaireName);
            final File iconFile = new File(fileNr + "category_icon.png");
            if (iconFile.exists()) {
                return BitmapFactory.decodeFile(iconFile.getAbsolutePath());
            }
        }
        return null;
    }
}
