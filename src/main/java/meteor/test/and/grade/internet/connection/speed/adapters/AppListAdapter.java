/*
 * Binds a list of app items to cards in a RecyclerView and appends one extra card for adding more
 * apps. A card's performance badge depends on two pieces of adapter state: the showPerformance
 * flag and the current PerformanceFilter. Clicks are passed to optional listeners, and a listener
 * that is not set means the click is ignored. Setting the filter or calling refresh reloads the
 * whole list, but the show and hide toggles do not.
 */
package meteor.test.and.grade.internet.connection.speed.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.models.PerformanceFilter;
import meteor.test.and.grade.internet.connection.speed.model.apps.AppSpeedItem;
import meteor.test.and.grade.internet.connection.speed.models.performance.PerformanceThresholdsFactory;
import meteor.test.and.grade.internet.connection.speed.utils.Logger;

/**
 * Shows a list of apps in a RecyclerView, followed by an entry for adding more.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    private static final String TAG = AppListAdapter.class.getSimpleName();

    private OnItemClickListener itemClickListener;
    private OnAddClickListener addClickListener;
    /**
     * The data source. When it is null the adapter shows no rows at all, not even the add entry.
     */
    private List<AppSpeedItem> items;
    private Context context;
    private int layoutId;  //layout for the App item
    /**
     * Stays null until setPerformanceFilter is called, and until then bound cards keep whatever
     * performance value the recycled view already held.
     */
    private PerformanceFilter performanceFilter;
    private boolean showPerformance = false;

    public AppListAdapter(List<AppSpeedItem> items, int layoutId, Context context) {
        this.items = items;
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(layoutId, viewGroup, false);
        return new AppViewHolder(v);
    }

    /**
     * Fills the card with the according information of the app
     *
     * @param holder   the view holder
     * @param position position in the recycler view
     */
    @Override
    public void onBindViewHolder(final AppViewHolder holder, final int position) {
        // Checks whether this is the trailing add entry, which always has the last index. For
        // example, with 3 items the count is 4, so index 3 is the add card.
        if (position < 0) {
            Logger.logDebug(TAG, "onBindViewHolder: position < 0! Shouldn't happen!");
            return;
        }

        //last position shows add button
        if (position == getItemCount() - 1) {
            holder.nameText.setText(R.string.add_more);
            holder.performanceView.setVisibility(View.INVISIBLE);
            holder.appLogo.setImageResource(R.drawable.plus);
            holder.appLogo.setBackgroundResource(R.drawable.circle_solid_grey);

            // Recycled holders are given a fresh listener on every bind, so an add card reused as
            // an app card, or the other way round, gets the right handler.
            holder.background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addClickListener != null) {
                        addClickListener.onAddClick();
                    }
                }
            });
            return;
        }
        // A null entry leaves the holder showing whatever it was last bound to.
        AppSpeedItem appDataItem = items.get(position);
        if (appDataItem != null) {
            holder.nameText.setText(appDataItem.getName());

            // The logo resource id is resolved through the item with the context passed at
            // construction.
            int iconId = appDataItem.getLogoResource(context);
            holder.appLogo.setImageResource(iconId);
            holder.appLogo.setBackgroundResource(R.drawable.shape_circle);

            //tag the item view with its app item
            holder.itemView.setTag(appDataItem);

            // Applied on every bind, so a change made with hidePerformance or
            // showPerformanceValues only appears on rows bound afterwards.
            holder.performanceView.setVisibility(showPerformance ? View.VISIBLE : View.INVISIBLE);

            if (performanceFilter != null) {
                holder.performanceView.setPerformance(appDataItem.getPerformance(performanceFilter));
            }

            // The click reports the position captured when the row was bound, along with the logo
            // and name views.
            holder.background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(holder.appLogo, holder.nameText, position);
                    }
                }
            });
        }
    }

    public void setPerformanceFilter(PerformanceFilter performanceFilter) {
        this.performanceFilter = performanceFilter;
        // A full rebind is needed because every visible row's performance value depends on the
        // filter.
        notifyDataSetChanged();
    }

    public void refresh() {
        // Replaces the list with a fresh one from PerformanceThresholdsFactory and rebinds every
        // row.
        items = PerformanceThresholdsFactory.getAppItems(context);
        notifyDataSetChanged();
    }

    /**
     * Only sets the flag. The caller has to trigger a rebind for the change to show.
     */
    public void hidePerformance() {
        showPerformance = false;
    }

    public void showPerformanceValues() {
        showPerformance = true;
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the add entry. For example, an empty list gives 1, the add card alone,
        // and a null list gives 0.
        return items != null ? items.size() + 1 : 0;
    }


    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setAddClickListener(OnAddClickListener listener) {
        this.addClickListener = listener;
    }

    /**
     * Caches the four child views so that binding does not look them up again.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {

        public ImageView appLogo;
        public TextView nameText;
        public View background;
        public CircularTextView performanceView;

        public AppViewHolder(View itemView) {
            super(itemView);
            appLogo = itemView.findViewById(R.id.ivAppLogo);
            nameText = itemView.findViewById(R.id.tvName);
            background = itemView.findViewById(R.id.background);
            performanceView = itemView.findViewById(R.id.ctvPerformance);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(View appIcon, View appName, int position);
    }

    public interface OnAddClickListener {
        void onAddClick();
    }
}
