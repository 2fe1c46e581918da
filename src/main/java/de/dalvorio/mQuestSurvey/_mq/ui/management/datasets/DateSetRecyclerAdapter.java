/*
 * Shows a list of DataSetMeta records in a RecyclerView. Each row shows the start time, an
 * optional identification text, a status label in a color that depends on the status, and a hint
 * that appears only when the host allows the matching action. The host supplies colors and
 * permission flags, and it receives clicks through ActivityInterface. The list is set as a whole
 * by setDataSource or changed one element at a time by updateDataSource. Row ids come from
 * dataSetId, so the stable ids follow the records.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.datasets;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.impl.DataSetMeta;
import de.dalvorio.mQuestSurvey.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DateSetRecyclerAdapter extends RecyclerView.Adapter<DateSetRecyclerAdapter.ViewHolder> {

    /**
     * Implemented by the host: it handles row clicks, turns a color resource id into a color
     * value, and supplies the flags that decide which hint getStatusHint returns.
     */
    public interface ActivityInterface
    {
        void didClickDataSet(int position, DataSetMeta dataSetMeta);
        int provideColor(int colorId);

        boolean canResumeSurveys();
        boolean canRestartSurveys();
        boolean canPresentSummary();
    }

    /**
     * Holds the child views of one row, looked up once when the row is inflated, so later binds of
     * a recycled row need no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        private TextView title;
        private TextView titleRight;
        private TextView description;
        private TextView descriptionRight;
        private TextView subText;
        private CheckBox checkbox;

        private ViewHolder(View view) {
            super(view);

            container = (RelativeLayout) view.findViewById(R.id.mq_data_set_list_item_container);

            title = (TextView) view.findViewById(R.id.mq_data_set_list_item_title);
            titleRight = (TextView) view.findViewById(R.id.mq_data_set_list_item_title_right_aligned);

            description = (TextView) view.findViewById(R.id.mq_data_set_list_item_description);
            descriptionRight = (TextView) view.findViewById(R.id.mq_data_set_list_item_description_right_aligned);
            subText = (TextView) view.findViewById(R.id.mq_data_set_list_item_details);

            checkbox = (CheckBox) view.findViewById(R.id.mq_data_set_list_item_checkbox);
        }
    }

    /**
     * Formats start timestamps in the device's default time zone with 24-hour time.
     */
    private final DateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final ActivityInterface activityInterface;
    /**
     * Stays null until setDataSource is called; until then getItemCount reports 0.
     */
    private List<DataSetMeta> data;

    private String i18n(String key) {
        return I18NTexts.getI18NText(key);
    }

    public DateSetRecyclerAdapter(ActivityInterface activityInterface) {
        super();

        // With stable ids on, RecyclerView can match rows across changes; getItemId supplies each
        // row's dataSetId for this.
        setHasStableIds(true);
        this.activityInterface = activityInterface;

        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver(){
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
            }
        });
    }

    /**
     * Keeps the given list itself rather than a copy, so updateDataSource later writes into the
     * caller's list, and then redraws every row.
     */
    public void setDataSource(List dataSource) {
        this.data = dataSource;

        notifyDataSetChanged();
    }

    /**
     * Scans in order, replaces the first element whose dataSetId matches, and redraws only that
     * row.
     */
    public void updateDataSource(DataSetMeta updateElem) {
        // find and replace old element
        int index = 0;
        for (DataSetMeta element : this.data) {
            if (element.dataSetId == updateElem.dataSetId) {
                this.data.set(index, updateElem);
                break;
            }
            index += 1;
        }

        // The loop breaks before index is incremented, so index is the position of the replaced
        // element.
        notifyItemChanged(index);
    }

    @Override
    public int getItemCount() {
        return this.data == null ? 0 : this.data.size();
    }

    /**
     * Returns null for a position out of range instead of throwing, and every caller here checks
     * for null.
     */
    public DataSetMeta getItem(int position) {
        if (position < 0 || position >= this.data.size()) { return null; }

        return this.data.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mq_data_set_browser_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        DataSetMeta dataSet = getItem(position);
        if (dataSet == null) return;

        Date start = new Date(dataSet.start);
        String startStr = dateTimeFormatter.format(start);

        // There are two layouts. Without identification text, the start time becomes the title and
        // the hint goes into the sub text. With it, the identification text is the title, the hint
        // sits right of the description, and the start time moves to the sub text.
        if (TextUtils.isEmpty(dataSet.identificationText)) {
            holder.title.setText(startStr);

            // Must be hidden explicitly because rows are recycled; a row last bound with
            // identification text would otherwise keep showing its old hint.
            holder.descriptionRight.setVisibility(View.GONE);
            holder.subText.setText(getStatusHint(dataSet.status));
        } else {
            holder.title.setText(dataSet.identificationText);

            holder.descriptionRight.setVisibility(View.VISIBLE);
            holder.descriptionRight.setText(getStatusHint(dataSet.status));
            holder.subText.setText(startStr);
        }

        holder.description.setText(getStatusText(dataSet.status));
        holder.description.setTextColor(getStatusColor(dataSet.status));

        // Always hidden and cleared, so no text from an earlier binding of a recycled row remains.
        holder.titleRight.setVisibility(View.INVISIBLE);
        holder.titleRight.setText("");

        // Replaced on every bind, so a recycled row reports the position it was last bound to.
        holder.container.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onItemClicked(position);
            }
        });
    }

    private void onItemClicked(int position) {
        // Looks the item up again, so a position that is no longer in range is dropped instead of
        // being passed to the host.
        DataSetMeta dataSet = getItem(position);
        if (dataSet == null) return;

        this.activityInterface.didClickDataSet(position, dataSet);
    }

    @Override
    public long getItemId(int position) {
        DataSetMeta item = getItem(position);
        // Positions without an item get -1.
        return item != null ? item.dataSetId : -1;
    }


    /**
     * Unknown codes fall back to a plain label; for example, status 5 gives "Status: 5".
     */
    private String getStatusText(int status) {
        String statusText;
        switch (status) {
            case 1: // new
                statusText = I18NTexts.getI18NText("RESULT_TYPE_NEW");
                break;
            case 9: // synchronized
                statusText = I18NTexts.getI18NText("RESULT_TYPE_SYNCED");
                break;
            case 4: // paused
                statusText = I18NTexts.getI18NText("RESULT_TYPE_PAUSED");
                break;
            case 7: // copied
                statusText = I18NTexts.getI18NText("RESULT_TYPE_COPIED");
                break;
            case 8: // canceled
                statusText = I18NTexts.getI18NText("RESULT_TYPE_CANCELED");
                break;
            default:
                statusText = "Status: " + String.valueOf(status);
        }

        return statusText;
    }

    /**
     * Statuses 1 and 7 share one color, and any code not listed gets dark gray.
     */
    private int getStatusColor(int status) {
        switch (status) {
            case 1:
            case 7:
                return this.activityInterface.provideColor(R.color.result_recycle_view_newtext_color);
            case 4:
                return this.activityInterface.provideColor(R.color.result_recycle_view_pausedtext_color);
            case 9:
                return this.activityInterface.provideColor(R.color.result_recycle_view_synchronized_color);
            case 8:
                return this.activityInterface.provideColor(R.color.result_recycle_view_delete_color);
            default:
                return this.activityInterface.provideColor(R.color.dark_gray);
        }
    }

    /**
     * A hint appears only when the host permits the action for that status: resume for 4, restart
     * for 1, 7 and 8, summary for 9. For example, status 4 with canResumeSurveys false returns an
     * empty string, so the hint view shows nothing.
     */
    private String getStatusHint(int status) {
        if (status == 4 && this.activityInterface.canResumeSurveys()) {
            return this.i18n("CONTINUE_RESULT_HINT_MESSAGE");
        }

        if (status == 1 && this.activityInterface.canRestartSurveys()) {
            return this.i18n("RESTART_RESULT_HINT_MESSAGE");
        }

        if (status == 8 && this.activityInterface.canRestartSurveys()) {
            return this.i18n("RESTART_RESULT_HINT_MESSAGE");
        }

        if (status == 7 && this.activityInterface.canRestartSurveys()) {
            return this.i18n("RESTART_RESULT_HINT_MESSAGE");
        }

        if (status == 9 && this.activityInterface.canPresentSummary()) {
            return this.i18n("SUMMARY_DATA_SET_HINT_MESSAGE");
        }

        return "";
    }
}
