/*
 * Collects result metadata for several tasks, keeping those that match one status filter, and can
 * sort them by start or end time. For each task id it loads the questionnaire name, builds a
 * ResultsInformationBL, picks the id list that fits the filter, and turns it into DataSetMeta
 * entries. The combined list goes to Callback.didLoadResultsMeta on the UI thread. If nothing
 * matched, onError(NO_DATA_SETS) is called instead.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.datasets;

import android.app.Activity;

import de.dalvorio.mQuest.base.businesslogic.impl.DataSetMeta;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LoadDataSetsCommand extends AbstractMQuestCommand {

    /**
     * Selects which ResultsInformationBL id list getResultsMeta reads; any value outside 1 to 5
     * takes the default branch.
     */
    public static class Filter {

        public static final int ALL = 1;
        public static final int UPLOADABLE = 2;
        public static final int CANCELED = 3;
        public static final int PAUSED = 4;
        public static final int SYNCHRONIZED = 5;
    }

    /**
     * Any value of by other than NONE and BY_END sorts by start time, because the comparator's
     * default branch uses start.
     */
    public static class Sort {

        public static final int NONE = 0;
        public static final int BY_START = 1;
        public static final int BY_END = 2;
        public int by = 0;
        public boolean ascending = true;

        /**
         * Convenience factory; a new Sort without it is NONE, ascending.
         */
        public static Sort by(int by, boolean ascending) {
            Sort sort = new Sort();
            sort.by = by;
            sort.ascending = ascending;
            return sort;
        }

        /**
         * Sorts the list in place; descending order just swaps the operands. For example, starts
         * 5, 2, 9 become 2, 5, 9 ascending and 9, 5, 2 descending. Long.compareTo avoids the
         * overflow that subtracting two longs could cause.
         */
        public static void sort(List<DataSetMeta> metaData, final Sort sorting) {
            Collections.sort(metaData, new Comparator<DataSetMeta>() {
                @Override
                public int compare(DataSetMeta result1, DataSetMeta result2) {
                    switch (sorting.by) {
                        case BY_END:
                            return sorting.ascending ? Long.valueOf(result1.end).compareTo(result2.end) : Long.valueOf(result2.end).compareTo(result1.end);
                        default:
                            return sorting.ascending ? Long.valueOf(result1.start).compareTo(result2.start) : Long.valueOf(result2.start).compareTo(result1.start);
                    }
                }
            });
        }

    }

    /**
     * Both methods are called only on the UI thread, through runOnUiThread.
     */
    public interface Callback {
        public void didLoadResultsMeta(final DataSetMeta[] metaData);
        public void onError(byte errorCode);
    }

    private final String[] taskIds;
    private final Callback callback;
    private final int filter;
    private final Sort sorting;

    /**
     * Error code passed to onError when no result matched the filter in any task.
     */
    public static byte NO_DATA_SETS = -1;

    /**
     * Constructor
     *
     * @param activity the activity providing the context
     */
    public LoadDataSetsCommand(Activity activity, String[] taskIds, int filter, Sort sorting, Callback callback) {
        super(activity);
        this.taskIds = taskIds;
        this.callback = callback;

        this.filter = filter;
        this.sorting = sorting;
    }

    @Override
    public void runCmd() {

        // Results from all tasks are gathered before sorting, so the order spans all tasks, not
        // each task separately.
        final List<DataSetMeta> dataSetMetas = new ArrayList<DataSetMeta>();
        for (String currentTaskId : this.taskIds) {
            String taskName = MQuest.getInstance(this.activity).getBaseFactory().getTaskDAO().loadQuestionnaireName(currentTaskId);
            dataSetMetas.addAll(Arrays.asList(this.getResultsMeta(this.filter, currentTaskId, taskName)));
        }

        // sorting must not be null, since its by field is read here.
        if (this.sorting.by != Sort.NONE) {
            Sort.sort(dataSetMetas, this.sorting);
        }

        // When nothing matched, the error callback is used in place of an empty array.
        if (dataSetMetas.size() == 0) {
            this.noDataCallback(NO_DATA_SETS);
            return;
        }

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list is not changed after this point, so converting it on the UI thread
                // reads a finished list.
                callback.didLoadResultsMeta(dataSetMetas.toArray(new DataSetMeta[0]));
            }
        });
    }

    private DataSetMeta[] getResultsMeta(final int withStatus, String taskId, String taskName) {
        ResultsInformationBL rbl = new ResultsInformationBL(taskId, taskName);

        final int[] resultStatusList;
        switch (withStatus) {
            case Filter.PAUSED:
                resultStatusList = rbl.getPausedTaskResultIdList();
                break;
            case Filter.CANCELED:
                resultStatusList = rbl.getCanceledTaskResultIdList();
                break;
            case Filter.UPLOADABLE:
                // results with status "new"
                resultStatusList = rbl.getResultIdListOfTask(new int[]{1});
                break;
            case Filter.ALL:
                resultStatusList = rbl.getAllResultIdListOfTask();
                break;
            case Filter.SYNCHRONIZED:
                resultStatusList = rbl.getSyncedResults();
                break;
            default:
                resultStatusList = null;
                break;
        }

        // Builds one DataSetMeta per id in the chosen list.
        return rbl.getDataSetMeta(resultStatusList);
    }

    private void noDataCallback(final byte errorCode) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(errorCode);
            }
        });
    }
}
