/*
 * Feeds a RecyclerView whose row 0 is a period RadioGroup and whose other rows each show one test;
 * the list index is always the adapter position minus 1. A period change goes to periodListener,
 * while taps and swipes go to the host, which is cast to OnResultViewedListener and
 * OnResultRemovedListener when used and so must implement both. setTests swaps the list and
 * refresh rebinds it, and the chosen period survives both.
 */
package meteor.test.and.grade.internet.connection.speed.adapters;

import android.content.Context;
import android.support.v4.b.r;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.e.SwipeListener;
import meteor.test.and.grade.internet.connection.speed.f.OnProgressListener;
import meteor.test.and.grade.internet.connection.speed.f.OnResultRemovedListener;
import meteor.test.and.grade.internet.connection.speed.f.OnResultViewedListener;
import meteor.test.and.grade.internet.connection.speed.managers.SpeedTestManager;
import meteor.test.and.grade.internet.connection.speed.models.PerformanceFilter;
import meteor.test.and.grade.internet.connection.speed.utils.Utils;

/**
 * Shows the period choice (view type 0, position 0) followed by one row per test (view type 1), in
 * the order of the list. Tapping a test shows it alone on the history map; swiping it away deletes
 * it. The list is shared with the caller, so a deleted test leaves the caller's list too.
 */
public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SwipeListener {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TEST = 1;
    /**
     * Index i of this array is the period index, so the order must stay DAY, WEEK, MONTH,
     * THREE_MONTHS to match period and what periodListener receives.
     */
    private static final int[] PERIOD_BUTTONS = {R.id.rbPeriodDay, R.id.rbPeriodWeek, R.id.rbPeriodMonth,
            R.id.rbPeriodThreeMonths};

    private List<PerformanceFilter> tests;
    private final OnProgressListener periodListener;
    private final r activity;
    /**
     * Period index: 0 = DAY, 1 = WEEK, 2 = MONTH (the default), 3 = THREE_MONTHS.
     */
    private int period = 2;

    /**
     * @param tests          the tests to show, newest first; may be null (only the period choice shows)
     * @param mapView        the history map's view; the rows do not use it
     * @param periodListener told the chosen period index (0..3)
     * @param activity       the host, an OnResultRemovedListener and OnResultViewedListener
     */
    public HistoryAdapter(List<PerformanceFilter> tests, View mapView, OnProgressListener periodListener, r activity) {
        this.tests = tests;
        this.periodListener = periodListener;
        this.activity = activity;
    }

    public void setTests(List<PerformanceFilter> tests) {
        this.tests = tests;
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row, so the how-long-ago texts are current.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_TEST;
    }

    @Override
    public int getItemCount() {
        // Example: 3 tests give 4 rows, with positions 1, 2 and 3 holding tests 0, 1 and 2.
        return 1 + (tests != null ? tests.size() : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.history_header_row, parent, false));
        }
        return new TestViewHolder(inflater.inflate(R.layout.history_test_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder type, which comes from getItemViewType, picks the binding; a test row at
        // position p shows tests.get(p - 1).
        if (holder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) holder);
        } else {
            bindTest((TestViewHolder) holder, tests.get(position - 1));
        }
    }

    private void bindHeader(HeaderViewHolder holder) {
        // The listener is removed while the saved choice is set, so binding reports nothing.
        holder.periodGroup.setOnCheckedChangeListener(null);
        holder.periodGroup.check(PERIOD_BUTTONS[period]);
        holder.periodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < PERIOD_BUTTONS.length; i++) {
                    // A callback for the button already stored reports nothing; only a different
                    // index is stored and passed on.
                    if (PERIOD_BUTTONS[i] == checkedId && i != period) {
                        period = i;
                        periodListener.onProgressChanged(i);
                    }
                }
            }
        });
    }

    private void bindTest(TestViewHolder holder, final PerformanceFilter test) {
        Context context = holder.itemView.getContext();
        // Stored speeds are divided by 1000 for display, so a stored 25000 shows as 25 in
        // history_speed_value.
        holder.download.setText(context.getString(R.string.history_speed_value, test.getDownloadSpeed() / 1000));
        holder.upload.setText(context.getString(R.string.history_speed_value, test.getUploadSpeed() / 1000));
        holder.ping.setText(context.getString(R.string.history_ping_value, test.getPing()));
        holder.timeAgo.setText(Utils.formatTimeAgo(test.getTime()));
        // The test is captured at each bind, so a recycled row reports the test it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnResultViewedListener) activity).onResultViewed(test);
            }
        });
    }

    /**
     * Deletes the swiped test from the store and from the list, then tells the host. A swipe on
     * the period choice changes nothing.
     */
    @Override
    public void onSwiped(int itemPosition) {
        // Rejects position 0, the period choice, and anything past the last test; with 3 tests
        // only positions 1, 2 and 3 delete.
        if (tests == null || itemPosition < 1 || itemPosition > tests.size()) {
            return;
        }
        PerformanceFilter test = tests.get(itemPosition - 1);
        // The test leaves the store first, then the list, and only then is the host told, so the
        // host sees it gone from both.
        SpeedTestManager.getInstance().deleteTest(test);
        tests.remove(itemPosition - 1);
        // Every row is bound again, so the positions after the removed one show their new tests.
        notifyDataSetChanged();
        ((OnResultRemovedListener) activity).onResultRemoved(test);
    }

    /**
     * The period choice row.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public RadioGroup periodGroup;

        /**
         * The group is looked up once, and bindHeader reuses it on every rebind.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);
            periodGroup = itemView.findViewById(R.id.rgPeriod);
        }
    }

    /**
     * One test row.
     */
    public static class TestViewHolder extends RecyclerView.ViewHolder {

        public TextView download;
        public TextView upload;
        public TextView ping;
        public TextView timeAgo;

        public TestViewHolder(View itemView) {
            super(itemView);
            download = itemView.findViewById(R.id.tvHistoryDownload);
            upload = itemView.findViewById(R.id.tvHistoryUpload);
            ping = itemView.findViewById(R.id.tvHistoryPing);
            timeAgo = itemView.findViewById(R.id.tvHistoryTimeAgo);
        }
    }
}
