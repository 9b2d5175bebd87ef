/*
 * Reads the saved history string from GlobalSettings, splits it on a fixed separator and shows one
 * tappable chip per word in a FlowLayout built in code. A tap writes the word into the host's
 * search_Context EditText and adds a SearchResultFragment of type 0 over android.R.id.content on
 * the back stack, so Back returns to the history. The result page reads its keyword from that same
 * EditText, so the text is set before the fragment is added.
 */
package com.velbelio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.base.GlobalSettings;
import com.velbelio.util.AppUtils;
import com.velbelio.view.FlowLayout;

import java.util.Arrays;
import java.util.List;

/**
 * The words searched before, as chips; a tap puts the word into the search box of SearchNewActivity
 * and shows its results over the screen.
 */
public class SearchHistoryFragment extends Fragment {
    private FlowLayout wordFlow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        wordFlow = new FlowLayout(getActivity());
        int padding = AppUtils.dpToPx(getActivity(), 12);
        wordFlow.setPadding(padding, padding, padding, padding);
        loadWords();
        return wordFlow;
    }

    protected void loadWords() {
        String history = GlobalSettings.getInstance(getActivity()).getString("global_history_words", "");
        // An empty history is skipped, because splitting an empty string would give one blank
        // chip.
        if (!TextUtils.isEmpty(history)) {
            // Words are stored joined by the five-underscore separator, so "a_____b" gives the
            // chips a and b.
            showWords(Arrays.asList(history.split("_____")));
        }
    }

    protected void showWords(List<String> words) {
        // Old chips are cleared first, so showWords can be called again with a new list.
        wordFlow.removeAllViews();
        for (final String word : words) {
            View wordView = LayoutInflater.from(getActivity()).inflate(R.layout.search_word_item, null);
            TextView wordText = (TextView) wordView.findViewById(R.id.sku_sub_tv);
            wordText.setText(word);
            wordText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((EditText) getActivity().findViewById(R.id.search_Context)).setText(word);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(android.R.id.content, SearchResultFragment.newInstance(0))
                            .addToBackStack(null).commit();
                }
            });
            wordFlow.addView(wordView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
