/*
 * Binds a list of notices to RecyclerView rows, choosing each row's layout from the notice's
 * readed value, and reports taps back through OnListFragmentInteractionListener. The adapter holds
 * the caller's list by reference, and loadData swaps in a new list and redraws every row. Each
 * ViewHolder remembers the notice it last displayed, so a click reports the current item even
 * after the holder is recycled.
 */
package privoza.tips.epicktips;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import privoza.tips.epicktips.data.Notice;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link privoza.tips.epicktips.data.Notice} and makes a call to the
 * specified {@link NoticesRecyclerViewAdapter.OnListFragmentInteractionListener}.
 */
public class NoticesRecyclerViewAdapter extends RecyclerView.Adapter<NoticesRecyclerViewAdapter.ViewHolder> {

    private List<Notice> notices;
    private final OnListFragmentInteractionListener mListener;

    public NoticesRecyclerViewAdapter(List<Notice> notices, OnListFragmentInteractionListener listener) {
        this.notices = notices;
        mListener = listener;
    }

    /**
     * All rows are redrawn, since the new list may differ in size and order from the old one.
     */
    public void loadData(List<Notice> notices) {
        this.notices = notices;
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 gets cell_notice; any other value returned by getItemViewType gets
        // cell_notice_readed.
        int layoutId = (viewType == 0) ? R.layout.cell_notice : R.layout.cell_notice_readed;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // The notice's readed value, converted to an int, becomes the view type: 0 selects the
        // unread layout and any other number the read one.
        return Integer.valueOf(notices.get(position).Notice.readed);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        holder.setNotice(notices.get(position));

        //set listener
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reads holder.notice at tap time, so a recycled holder reports the
                // notice it was last bound to, not the one from its first bind.
                if (null != mListener) {
                    // Notify the listener that an item has been selected.
                    mListener.onListFragmentInteraction(holder.notice);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        private final TextView username;
        private final TextView date;
        private final TextView message;

        /**
         * Set by setNotice on each bind and read by the row's click listener.
         */
        private Notice notice;

        public ViewHolder(View view)
        {
            super(view);
            this.view = view;
            username = (TextView) view.findViewById(R.id.tipsterLabel);
            date = (TextView) view.findViewById(R.id.dateLabel);
            message = (TextView) view.findViewById(R.id.messageLabel);
        }

        public void setNotice(Notice notice)
        {
            this.notice = notice;

            username.setText(notice.Notice.username);
            date.setText(notice.Notice.created);
            message.setText(notice.Notice.message);
        }
    }

    /**
     * Receives clicks on the notices of the list.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Notice notice);
    }
}
