/*
 * Shows a list of FraudNews items, each as a title and a summary folded to two lines. Each
 * holder's click listener toggles its summary between two lines and unlimited lines, but only
 * while clickEnabled is true. setClickEnabled affects every row at once because each tap reads the
 * adapter's field.
 */
package com.special.accountdetect.detectlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.special.accountdetect.R;
import com.special.accountdetect.bean.FraudNews;

import java.util.List;

/**
 * The anti-fraud notices under the account field: a tap opens or folds a notice's text, while
 * taps are enabled.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsHolder> {

    private static final int FOLDED_LINES = 2;

    private final Context context;
    private final List<FraudNews> news;
    private final int from;
    private boolean clickEnabled = true;

    public NewsAdapter(Context context, List<FraudNews> news, int from) {
        this.context = context;
        this.news = news;
        this.from = from;
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    @NonNull
    @Override
    public NewsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NewsHolder(LayoutInflater.from(context).inflate(R.layout.item_detect_news_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull NewsHolder holder, int position) {
        FraudNews item = news.get(position);
        holder.title.setText(item.title);
        holder.summary.setText(item.summary);
        // Rebinding always folds the summary, because a recycled holder may still carry another
        // item's expanded state.
        holder.summary.setMaxLines(FOLDED_LINES);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows, so onBindViewHolder is never called with it.
        return news == null ? 0 : news.size();
    }

    class NewsHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView summary;

        NewsHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_news_title);
            summary = itemView.findViewById(R.id.tv_news_summary);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickEnabled) {
                        // Any max-line count other than two counts as expanded, so the next tap
                        // folds it back to two lines.
                        summary.setMaxLines(summary.getMaxLines() == FOLDED_LINES ? Integer.MAX_VALUE : FOLDED_LINES);
                    }
                }
            });
        }
    }
}
