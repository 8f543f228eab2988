/*
 * Backs a flat list of tipsters ordered by yield, highest first, with one cell_tipster row each.
 * loadData copies and sorts the list, then notifies the view. getView inflates a row only when
 * none is recycled and keeps its child views in a ChildViewHolder stored as the tag. On every call
 * it rebinds avatar, username, units, yield and picks, loading the avatar through the shared
 * ImageLoader.
 */
package privoza.tips.epicktips;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.common.collect.Lists;

import privoza.tips.epicktips.data.Tipster;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TipstersAdapter extends BaseAdapter {

    private static final String TAG = TipstersAdapter.class.getSimpleName();

    private List<Tipster> tipsters = Lists.newArrayList();

    private LayoutInflater inflater;
    private Context context;
    private ImageLoader imageLoader;

    /**
     * Holds the five child views of a cell_tipster row so that recycled rows skip findViewById.
     */
    static class ChildViewHolder {
        @NonNull
        final NetworkImageView avatar;
        @NonNull
        final TextView picks;
        @NonNull
        final TextView units;
        @NonNull
        final TextView username;
        @NonNull
        final TextView yield;

        public ChildViewHolder(@NonNull final View view) {
            super();
            this.avatar = (NetworkImageView)view.findViewById(R.id.avatar);
            this.picks = (TextView)view.findViewById(R.id.picks);
            this.units = (TextView)view.findViewById(R.id.units);
            this.username = (TextView)view.findViewById(R.id.username);
            this.yield = (TextView)view.findViewById(R.id.yield);
        }
    }

    static class GroupViewHolder {
        @NonNull
        final TextView title;

        public GroupViewHolder(@NonNull final View view) {
            super();
            this.title = (TextView)view.findViewById(R.id.title);
        }
    }

    public TipstersAdapter(final Context context, final ImageLoader imageLoader) {
        super();
        this.context = context;
        this.imageLoader = imageLoader;
        this.inflater = LayoutInflater.from(context);
    }

    public void loadData(final @NonNull List<Tipster> tipsters) {
        this.tipsters = Lists.newArrayList(tipsters);
        // The comparison swaps its arguments to sort in descending order: yields 5.0, 12.5 and
        // -3.0 come out as 12.5, 5.0, -3.0.
        Collections.sort(this.tipsters, new Comparator<Tipster>() {
                    @Override
                    public int compare(final @NonNull Tipster lhs, final @NonNull Tipster rhs) {
                        return rhs.yield().compareTo(lhs.yield());
                    }
                }
        );
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tipsters.size();
    }

    @Override
    public Object getItem(final int position) {
        return this.tipsters.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Row ids are the tipster's hashCode.
        return this.tipsters.get(position).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    @Nullable
    public View getView(final int position, @Nullable View convertView, final ViewGroup parent) {
        // Only a newly inflated row gets a holder here; a recycled convertView already carries one
        // as its tag, so the cast below holds as long as every row comes from this method.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.cell_tipster, parent, false);
            final ChildViewHolder holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        }

        final Tipster tipster = (Tipster)this.getItem(position);
        final ChildViewHolder holder = (ChildViewHolder)convertView.getTag();

        if (tipster.avatarUrl() != null) {
            // A non-null URL is loaded through the shared ImageLoader into the recycled avatar
            // view.
            holder.avatar.setImageUrl(tipster.avatarUrl(), this.imageLoader);
        }
        else {
            // Set explicitly because a recycled cell may still show the previous tipster's avatar.
            // NetworkImageView shows its default image once its URL is cleared, and nothing else.
            holder.avatar.setDefaultImageResId(R.drawable.avatar_default);
            holder.avatar.setImageUrl(null, this.imageLoader);
        }
        holder.username.setText(tipster.username());
        holder.units.setText(String.format("%s: %s", this.context.getString(R.string.Units), tipster.units()));
        // %3.2f prints two decimals after the Yield label, so 12.5 shows as 12.50%, and it needs
        // yield() to return a floating-point value or BigDecimal.
        holder.yield.setText(String.format("%s: %3.2f%%", this.context.getString(R.string.Yield), tipster.yield()));
        holder.picks.setText(String.format("%s: %s", this.context.getString(R.string.Picks), tipster.picks()));

        return convertView;
    }
}
