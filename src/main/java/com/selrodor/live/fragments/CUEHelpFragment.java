/*
 * Shows a help page. onCreateView sets up a vertical RecyclerView and a "more" button. Each
 * CUEData update localizes the FAQ array, fills the list through FaqAdapter, and wires the button
 * to send e-mail to the data's address or the support address string. Clicking a FAQ row switches
 * its body between one line and full text.
 */
package com.selrodor.live.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrodor.live.DrawableIds;
import com.selrodor.live.LayoutIds;
import com.selrodor.live.StringResources;
import com.selrodor.live.ViewIds;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEFaq;
import com.selrodor.live.utils.ArrayUtils;
import com.selrodor.live.utils.helpers.CueContentLocalizer;
import com.selrodor.live.utils.helpers.CueHelper;

/**
 * Help page fragment.
 * <p>
 * Shows a list of questions that can be expanded upon clicking
 * and a button to contact support by e-mail.
 */
@Keep
public class CUEHelpFragment extends CueDataFragment {

    private RecyclerView mRecyclerView;
    private View mHelpMoreButton;

    /**
     * Adapter over a fixed array that keeps no expansion state; each row's collapsed or expanded
     * look lives only in its TextView.
     */
    private static class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {

        private final LayoutInflater inflater;
        private final CUEFaq[] faqs;

        /**
         * A simple stateless View holder used to implement expandable list items.
         */
        static class FaqViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView bodyView;

            FaqViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(ViewIds.cue_li_help_title);
                bodyView = itemView.findViewById(ViewIds.cue_li_help_body);
            }

            /**
             * Decides from the TextView's current line count: a body spanning more than one line
             * collapses to one, anything else expands, so nothing needs storing.
             */
            void toggleSingleLine() {
                if (bodyView.getLineCount() > 1) {
                    bodyView.setSingleLine(true);
                } else {
                    bodyView.setSingleLine(false);
                }
            }
        }

        FaqAdapter(Context context, CUEFaq[] faqs) {
            this.inflater = LayoutInflater.from(context);
            this.faqs = faqs;
        }

        @Override
        public void onBindViewHolder(FaqViewHolder holder, int position) {
            // position always lies in 0 to faqs.length - 1, because getItemCount returns
            // faqs.length.
            final CUEFaq faq = faqs[position];
            holder.titleView.setText(faq.getTitle());
            holder.bodyView.setText(faq.getBody());
        }

        @Override
        public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View v = inflater.inflate(LayoutIds.cue_li_faq, parent, false);
            final FaqViewHolder holder = new FaqViewHolder(v);
            // Attached once per created holder, not on each bind, so recycling adds no extra
            // listeners; it toggles whatever FAQ the holder shows at the time.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.toggleSingleLine();
                }
            });
            return holder;
        }

        @Override
        public int getItemCount() {
            return faqs.length;
        }
    }

    @Keep
    public static CUEHelpFragment newInstance() {
        return new CUEHelpFragment();
    }

    @Override
    protected int getTitle() {
        return StringResources.fragment_title_help;
    }

    @Override
    protected void onCUEDataUpdate(CUEData data) {
        // Fallback address used when ArrayUtils.orDefault rejects the address from the data.
        final String defaultEmail = getString(StringResources.cue_support_email);

        final CUEFaq[] defaultFaqs = data.getFaqs();
        final CUEFaq[] faqs = CueContentLocalizer.localizeFaqs(requireContext(), defaultFaqs);
        final String email = ArrayUtils.orDefault(data.getEmail(), defaultEmail);

        // A new adapter is made on each update, replacing the old list; the click listener below
        // captures this update's e-mail address.
        mRecyclerView.setAdapter(new FaqAdapter(mRecyclerView.getContext(), faqs));
        mHelpMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CueHelper.sendEmail(requireContext(), email);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.cue_fragment_help, container, false);

        mHelpMoreButton = v.findViewById(ViewIds.cue_help_more_button);
        mRecyclerView = v.findViewById(ViewIds.cue_help_list);

        final Context context = v.getContext();
        final LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(llm);

        return v;
    }

    @Override
    protected void prepareActionBar(ActionBar actionBar) {
        super.prepareActionBar(actionBar);
        // Set after super so that this indicator replaces any that the base class sets.
        actionBar.setHomeAsUpIndicator(DrawableIds.cue_menu_dark);
    }

}
