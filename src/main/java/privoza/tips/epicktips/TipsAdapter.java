/*
 * Groups a list of tips into labelled sections for an expandable list, then builds one header row
 * per section and one row per tip. loadData copies the incoming list and calls sort with the last
 * chosen category. sort clears groupedTips, lets one of the six private grouping methods rebuild
 * it, and notifies the list. Each grouping method buckets tips by one string key in a HashMap,
 * orders the keys case-insensitively and appends one pair of key and tips per key. The list view
 * reads groups and children by position from groupedTips, so positions hold only until the next
 * sort.
 */
package privoza.tips.epicktips;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import privoza.tips.epicktips.data.Tip;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class TipsAdapter extends BaseExpandableListAdapter {

    private static final String TAG = TipsAdapter.class.getSimpleName();

    /**
     * The ways tips can be grouped; sort maps each constant to exactly one grouping method.
     */
    public enum Category {
        Creation,
        Date,
        Event,
        Popularity,
        Sport,
        Tipster
    }

    /**
     * Stored by sort so that a later loadData regroups new data the same way; Date until sort is
     * first called.
     */
    @NonNull
    private Category category = Category.Date;
    /**
     * Flat copy of the last loaded tips, the source every grouping method reads.
     */
    private List<Tip> tips = Lists.newArrayList();
    /**
     * One pair per group in display order: the group label and its tips in the order they appeared
     * in tips. Every getter below indexes into this list.
     */
    @NonNull
    private List<Pair<String, List<Tip>>> groupedTips = Lists.newArrayList();

    /**
     * Used by getGroupView and getChildView to inflate rows.
     */
    private LayoutInflater inflater;

    public TipsAdapter(final Context context) {
        super();
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The new list means later changes to the caller's list do not reach the groups until loadData
     * runs again. The sort call then regroups by the stored category and notifies the list view.
     */
    public void loadData(final @NonNull List<Tip> tips) {
        this.tips = Lists.newArrayList(tips);
        this.sort(this.category);
    }

    /**
     * Groups by the first ten characters of created, so two timestamps that share those characters
     * fall into one group, and a value shorter than ten characters throws
     * StringIndexOutOfBoundsException. It appends to groupedTips without clearing it, so it relies
     * on sort having cleared the list first.
     */
    private void sortByCreationDate() {
        final Map<String, List<Tip>> tipsByDate = Maps.newHashMap();

        // Looks up the bucket for the key and creates and stores an empty one on the first tip
        // with that key, so tips keep their input order inside each group.
        for (final Tip tip : this.tips) {
            final String key = tip.Tip.created.substring(0, 10);

            final List<Tip> tips;
            if (!tipsByDate.containsKey(key)) {
                tips = Lists.newArrayList();
                tipsByDate.put(key, tips);
            }
            else {
                tips = tipsByDate.get(key);
            }
            tips.add(tip);
        }

        // HashMap key order is unspecified, so the keys are copied out and sorted to give a fixed
        // group order. For example, "tennis" and "Basket" come out as "Basket", "tennis", because
        // case is ignored.
        final List<String> keys = Lists.newArrayList(tipsByDate.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(final @NonNull String lhs, final String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });

        // Each pair holds the bucket list built above, so a group's children are the tips
        // collected for that key.
        for (final String key : keys) {
            this.groupedTips.add(Pair.create(key, tipsByDate.get(key)));
        }
    }

    /**
     * Works like sortByCreationDate but is keyed on the first ten characters of fecha, the same
     * value getChildView shows in dateLabel; shorter values throw the same way.
     */
    private void sortByDate() {
        final Map<String, List<Tip>> tipsByDate = Maps.newHashMap();

        for (final Tip tip : this.tips) {
            final String key = tip.Tip.fecha.substring(0, 10);

            final List<Tip> tips;
            if (!tipsByDate.containsKey(key)) {
                tips = Lists.newArrayList();
                tipsByDate.put(key, tips);
            }
            else {
                tips = tipsByDate.get(key);
            }
            tips.add(tip);
        }

        final List<String> keys = Lists.newArrayList(tipsByDate.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(final @NonNull String lhs, final String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });
        for (final String key : keys) {
            this.groupedTips.add(Pair.create(key, tipsByDate.get(key)));
        }
    }

    /**
     * Groups by the full event string, so events that differ in any character form separate
     * groups, and the keys are then ordered ignoring case.
     */
    private void sortByEvent() {
        final Map<String, List<Tip>> tipsByEvent = Maps.newHashMap();

        for (final Tip tip : this.tips) {
            final String key = tip.Tip.event;

            final List<Tip> tips;
            if (!tipsByEvent.containsKey(key)) {
                tips = Lists.newArrayList();
                tipsByEvent.put(key, tips);
            }
            else {
                tips = tipsByEvent.get(key);
            }
            tips.add(tip);
        }

        final List<String> keys = Lists.newArrayList(tipsByEvent.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(final @NonNull String lhs, final String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });

        for (final String key : keys) {
            this.groupedTips.add(Pair.create(key, tipsByEvent.get(key)));
        }
    }

    /**
     * Groups by visits as a string, and the keys compare as text rather than as numbers: "10", "9"
     * and "100" come out as "10", "100", "9".
     */
    private void sortByPopularity() {
        final Map<String, List<Tip>> tipsByPopularity = Maps.newHashMap();

        for (final Tip tip : this.tips) {
            final String key = tip.Tip.visits;

            final List<Tip> tips;
            if (!tipsByPopularity.containsKey(key)) {
                tips = Lists.newArrayList();
                tipsByPopularity.put(key, tips);
            }
            else {
                tips = tipsByPopularity.get(key);
            }
            tips.add(tip);
        }

        final List<String> keys = Lists.newArrayList(tipsByPopularity.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(final @NonNull String lhs, final String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });

        for (final String key : keys) {
            this.groupedTips.add(Pair.create(key, tipsByPopularity.get(key)));
        }
    }

    /**
     * Groups by the sport name held in the tip's Sport part rather than in its Tip part.
     */
    private void sortBySport() {
        final Map<String, List<Tip>> tipsBySport = Maps.newHashMap();
        for (final Tip tip : this.tips) {
            final String key = tip.Sport.sport;

            final List<Tip> tips;
            if (!tipsBySport.containsKey(key)) {
                tips = Lists.newArrayList();
                tipsBySport.put(key, tips);
            }
            else {
                tips = tipsBySport.get(key);
            }
            tips.add(tip);
        }

        final List<String> keys = Lists.newArrayList(tipsBySport.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(final @NonNull String lhs, final String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });
        for (final String key : keys) {
            this.groupedTips.add(Pair.create(key, tipsBySport.get(key)));
        }
    }

    /**
     * Groups by the author's username, the same value getChildView shows in tipsterLabel.
     */
    private void sortByTipster() {
        final Map<String, List<Tip>> tipsByTipster = Maps.newHashMap();

        for (final Tip tip : this.tips) {
            final String key = tip.User.username;

            final List<Tip> tips;
            if (!tipsByTipster.containsKey(key)) {
                tips = Lists.newArrayList();
                tipsByTipster.put(key, tips);
            }
            else {
                tips = tipsByTipster.get(key);
            }
            tips.add(tip);
        }

        final List<String> keys = Lists.newArrayList(tipsByTipster.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(final @NonNull String lhs, final String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });

        for (final String key : keys) {
            this.groupedTips.add(Pair.create(key, tipsByTipster.get(key)));
        }
    }

    /**
     * The category is stored before regrouping so that loadData can repeat it. Clearing
     * groupedTips here is what stops each grouping method from adding to the previous groups.
     * Every one of the six constants has its own case, so default is not reached.
     */
    public void sort(final @NonNull Category category) {
        this.category = category;
        this.groupedTips.clear();
        switch (category) {
            case Date: {
                this.sortByDate();
                break;
            }
            case Creation: {
                this.sortByCreationDate();
                break;
            }
            case Event: {
                this.sortByEvent();
                break;
            }
            case Popularity: {
                this.sortByPopularity();
                break;
            }
            case Sport: {
                this.sortBySport();
                break;
            }
            case Tipster: {
                this.sortByTipster();
                break;
            }
            default: {
                break;
            }
        }
        // Makes the attached list re-read counts and rows; re-expanding the rebuilt groups is left
        // to the caller.
        this.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return this.groupedTips.size();
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        return this.groupedTips.get(groupPosition).second.size();
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return this.groupedTips.get(groupPosition).first;
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        return this.groupedTips.get(groupPosition).second.get(childPosition);
    }

    @Override
    public long getGroupId(final int groupPosition) {
        // Group ids come from the label's hashCode and child ids from the tip's hashCode;
        // hasStableIds reports false for both.
        return this.groupedTips.get(groupPosition).first.hashCode();
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return this.groupedTips.get(groupPosition).second.get(childPosition).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every group row uses cell_group_pick, so any convertView can be reused as is and only its
     * categoryLabel text is replaced.
     */
    @Override
    @Nullable
    public View getGroupView(final int groupPosition, final boolean isExpanded, @Nullable View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.cell_group_pick, parent, false);
        }
        final String category = (String)this.getGroup(groupPosition);

        final TextView categoryLabel = (TextView)convertView.findViewById(R.id.categoryLabel);
        categoryLabel.setText(category);

        return convertView;
    }

    @Override
    @Nullable
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, @Nullable View convertView, final ViewGroup parent) {
        final Tip tip = (Tip)this.getChild(groupPosition, childPosition);

        // Tips whose following is 0 use cell_tip; any other value uses cell_tip_followed.
        final int layoutId;
        if (tip.Tip.following == 0) {
            layoutId = R.layout.cell_tip;
        }
        else {
            layoutId = R.layout.cell_tip_followed;
        }
        // The layout id kept in the tag decides reuse: a view with no tag, or one inflated from
        // the other layout, is replaced by a fresh view tagged with layoutId, so a followed tip is
        // never bound into a cell_tip view.
        if (convertView == null || convertView.getTag() == null || (int)convertView.getTag() != layoutId) {
            convertView = this.inflater.inflate(layoutId, parent, false);
            convertView.setTag(layoutId);
        }

        final TextView tipsterLabel = (TextView)convertView.findViewById(R.id.tipsterLabel);
        tipsterLabel.setText(tip.User.username);

        final TextView dateLabel = (TextView)convertView.findViewById(R.id.dateLabel);
        dateLabel.setText(tip.Tip.fecha);

        final TextView eventLabel = (TextView)convertView.findViewById(R.id.eventLabel);
        eventLabel.setText(tip.Tip.event);

        final TextView quotaLabel = (TextView)convertView.findViewById(R.id.quotaLabel);
        // The price gets a leading @ and the stake a "Stk " prefix, so a cuota of "1.85" shows as
        // "@1.85" and a stake of "3" as "Stk 3".
        quotaLabel.setText(String.format("@%s", tip.Tip.cuota));

        final TextView stakeLabel = (TextView)convertView.findViewById(R.id.stakeLabel);
        stakeLabel.setText(String.format("Stk %s", tip.Tip.stake));

        final ImageView sportIcon = (ImageView)convertView.findViewById(R.id.sportIcon);
        // The drawable resource comes from the tip's own icon() method.
        sportIcon.setImageResource(tip.icon());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }
}
