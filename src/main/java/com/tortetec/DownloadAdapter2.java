/*
 * Binds a list of DownloadListItem to rows of name, progress and state. The list is held by
 * reference, so the caller changes it and then notifies the adapter itself. A cancel press reports
 * the row's current adapter position to the listener set by setOnDownloadCancelListener.
 */
package com.tortetec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortetec.Bean.DownloadListItem;
import com.tortetec.Lenovo.R;

import java.util.List;

/**
 * Rows of the download dialog: each file's name, progress and state, with a button that cancels
 * it while it is waiting or downloading.
 */
public class DownloadAdapter2 extends RecyclerView.Adapter<DownloadAdapter2.ViewHolder> {

    /** State texts, indexed by the DownloadListItem states 0 to 4. */
    private static final int[] STATES = {R.string.download_state_prepare, R.string.download_state_downloading,
            R.string.download_state_cancelled, R.string.download_state_completed, R.string.download_state_failure};

    private final Context mContext;
    private List<DownloadListItem> mData;
    private OnDownloadCancelListener mOnDownloadCancelListener;

    public interface OnDownloadCancelListener {
        void onCancel(int position);
    }

    public DownloadAdapter2(Context context, List<DownloadListItem> data) {
        mContext = context;
        mData = data;
    }

    /**
     * Swaps the list without notifying; the caller must call a notify method afterwards.
     */
    public void setData(List<DownloadListItem> data) {
        mData = data;
    }

    public void setOnDownloadCancelListener(OnDownloadCancelListener listener) {
        mOnDownloadCancelListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.download_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Progress goes straight to the ProgressBar, whose own max sets the scale.
        DownloadListItem item = mData.get(position);
        holder.name.setText(item.getMediaFile().getName());
        holder.progress.setProgress(item.getProgress());
        // The state indexes STATES, so it must lie in 0 to 4; a value outside that throws
        // ArrayIndexOutOfBoundsException.
        holder.state.setText(STATES[item.getState()]);
        // Cancel is enabled only for the prepare and downloading states, so cancelled, completed
        // and failed rows show a disabled button.
        boolean running = item.getState() == DownloadListItem.DOWNLOAD_STATE_PREPARE
                || item.getState() == DownloadListItem.DOWNLOAD_STATE_DOWNLOADING;
        holder.cancel.setEnabled(running);
        // Set on every bind because holders are reused for other rows.
        holder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDownloadCancelListener != null) {
                    // The position is read at click time, so it follows moves made after binding;
                    // RecyclerView gives NO_POSITION (-1) for a row being removed.
                    mOnDownloadCancelListener.onCancel(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mData == null ? 0 : mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ProgressBar progress;
        final TextView state;
        final Button cancel;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.download_name);
            progress = view.findViewById(R.id.download_progress);
            state = view.findViewById(R.id.download_state);
            cancel = view.findViewById(R.id.download_cancel);
        }
    }
}
