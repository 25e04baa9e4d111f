/*
 * Builds a ListView whose rows are the FilterWord names in list order and makes it the dialog's
 * content, so a tapped row's position maps straight back to its FilterWord through the same list.
 */
package net.vallara.toutiao;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeDialogAbstract;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own dislike dialog for Toutiao express ads: lists the ad's dislike reasons, and a tap
 * on one closes the dialog and reports that reason.
 */
public class DislikeDialog extends TTDislikeDialogAbstract {

    public interface OnItemClickListener {
        void onItemClick(FilterWord filterWord);
    }

    private OnItemClickListener onItemClickListener;

    /**
     * filterWords is kept, not copied, for the click handler: row i shows
     * filterWords.get(i).getName(), so the list must not change after construction or a tap
     * reports the wrong reason or throws. An empty list gives an empty dialog.
     */
    public DislikeDialog(Activity activity, final List<FilterWord> filterWords) {
        super(activity);
        List<String> names = new ArrayList<>();
        for (FilterWord filterWord : filterWords) {
            names.add(filterWord.getName());
        }
        ListView listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing comes first, so the dialog closes even when no listener is set.
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(filterWords.get(position));
                }
            }
        });
        setContentView(listView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
