/*
 * Lays out one day's catch-ups as flat rows: row 0 opens the previous day, rows 1 to n are the
 * programmes in their natural sort order, and row n+1 opens the next day. The adapter keeps its
 * own copy of the day and the marked catch-up. addCatchupHelpers replaces both, the move methods
 * and taps change the mark, and every change redraws all rows. Programme taps report the choice to
 * onChoseProgramListener, while day rows pass the first or last programme to ProgramsRefresher.
 */
package com.tordanor.android.mobile.ui.catchup.play;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The catch-ups of one day on the catch-up player screen, the playing one marked, between a
 * "previous day" row and a "next day" row. A tap on a programme plays it; the day rows go on to the
 * neighbouring day's programme.
 */
public class CatchUpProgramsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PREVIOUS_DAY = 0;
    private static final int TYPE_PROGRAMME = 1;
    private static final int TYPE_NEXT_DAY = 2;

    private final onChoseProgramListener choseProgramListener;
    private final ProgramsRefresher programsRefresher;
    private final List<CatchupHelper> catchUps = new ArrayList<>();
    /**
     * The mark is compared by equals, so it stays marked when a reloaded day holds an equal
     * catch-up. When it is null or not on this day, no row is marked.
     */
    private CatchupHelper selectedCatchUp;

    public CatchUpProgramsListAdapter(onChoseProgramListener choseProgramListener, ProgramsRefresher programsRefresher) {
        this.choseProgramListener = choseProgramListener;
        this.programsRefresher = programsRefresher;
    }

    public void addCatchupHelpers(List<CatchupHelper> dayCatchUps) {
        // Keeps the current mark across a reload of the day.
        addCatchupHelpers(dayCatchUps, selectedCatchUp);
    }

    public void addCatchupHelpers(List<CatchupHelper> dayCatchUps, CatchupHelper selected) {
        catchUps.clear();
        if (dayCatchUps != null) {
            // Sorting the internal copy leaves the caller's list in its own order.
            catchUps.addAll(dayCatchUps);
            Collections.sort(catchUps);
        }
        selectedCatchUp = selected;
        notifyDataSetChanged();
    }

    /**
     * Marks the programme before the given one, when it is on this day.
     */
    public void moveToPreviousCatchup(CatchupHelper current) {
        // indexOf uses equals. A result of -1 (not on this day) or 0 (the first programme) leaves
        // the mark unchanged, and no listener is called either way.
        int index = catchUps.indexOf(current);
        if (index > 0) {
            selectedCatchUp = catchUps.get(index - 1);
            notifyDataSetChanged();
        }
    }

    /**
     * Marks the programme after the given one, when it is on this day.
     */
    public void moveToNextCatchUp(CatchupHelper current) {
        int index = catchUps.indexOf(current);
        // For example, with 3 programmes index 1 marks index 2, while index 2 is the last and
        // changes nothing.
        if (index >= 0 && index < catchUps.size() - 1) {
            selectedCatchUp = catchUps.get(index + 1);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // An empty day shows no rows at all, not even the day rows; otherwise there are two more
        // rows than programmes, so 3 programmes give 5 rows.
        return catchUps.isEmpty() ? 0 : catchUps.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_PREVIOUS_DAY;
        }
        // With 3 programmes, rows 1 to 3 are programmes and row 4 is the next-day row.
        return position == catchUps.size() + 1 ? TYPE_NEXT_DAY : TYPE_PROGRAMME;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_PROGRAMME) {
            return new ProgrammeViewHolder(inflater.inflate(R.layout.mob_default_card_program_list_item, parent, false));
        }
        TextView dayRow = (TextView) inflater.inflate(R.layout.mob_drop_down_list_item, parent, false);
        // A day row's label depends only on its type, so it is set once here and onBindViewHolder
        // leaves day rows alone.
        dayRow.setText(viewType == TYPE_PREVIOUS_DAY ? R.string.mob_catch_up_previous_day : R.string.mob_catch_up_next_day);
        return new DayViewHolder(dayRow);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProgrammeViewHolder) {
            ((ProgrammeViewHolder) holder).bind(catchUps.get(position - 1));
        }
    }

    class ProgrammeViewHolder extends RecyclerView.ViewHolder {
        final TextView programmeName;
        final TextView programmeTime;
        final TextView timeOnlyTv;

        ProgrammeViewHolder(View itemView) {
            super(itemView);
            programmeName = (TextView) itemView.findViewById(R.id.list_item_programme_name);
            programmeTime = (TextView) itemView.findViewById(R.id.list_item_programme_time);
            timeOnlyTv = (TextView) itemView.findViewById(R.id.list_item_programme_time_only);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION guards a tap on a row that is being removed or rebound;
                    // otherwise the row minus one is the index within the day.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        selectedCatchUp = catchUps.get(position - 1);
                        notifyDataSetChanged();
                        // The mark is updated before the listener runs, so the list already shows
                        // the chosen programme.
                        choseProgramListener.showPlayScreen(selectedCatchUp);
                    }
                }
            });
        }

        void bind(CatchupHelper catchUp) {
            String time = DateFormatUtils.formCatchUpTimeString(itemView.getContext().getApplicationContext(), catchUp);
            // A named programme shows its name and time, while an unnamed one shows only the time
            // in a separate view. Every text is reset because holders are recycled between rows.
            boolean named = UtilsCore.isCatchUpNameNotEmptyOrNA(catchUp);
            programmeName.setVisibility(named ? View.VISIBLE : View.GONE);
            programmeTime.setVisibility(named ? View.VISIBLE : View.GONE);
            timeOnlyTv.setVisibility(named ? View.GONE : View.VISIBLE);
            programmeName.setText(named ? catchUp.getName() : "");
            programmeTime.setText(named ? time : "");
            timeOnlyTv.setText(named ? "" : time);
            if (catchUp.equals(selectedCatchUp)) {
                itemView.setBackgroundResource(R.color.mob_card_selected);
            } else {
                // Resource 0 clears a background left over from a recycled row that was marked.
                itemView.setBackgroundResource(0);
            }
        }
    }

    class DayViewHolder extends RecyclerView.ViewHolder {
        DayViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty day has no rows, but this check still keeps get(0) and the last
                    // index from failing.
                    if (catchUps.isEmpty()) {
                        return;
                    }
                    // The row's own view type tells the two day rows apart, and the first or last
                    // programme of the day is passed as the anchor for the neighbouring day.
                    if (getItemViewType() == TYPE_PREVIOUS_DAY) {
                        programsRefresher.loadPreviousDatePrograms(catchUps.get(0));
                    } else {
                        programsRefresher.loadNextDatePrograms(catchUps.get(catchUps.size() - 1));
                    }
                }
            });
        }
    }

    public interface onChoseProgramListener {
        void showPlayScreen(CatchupHelper chosenCatchup);
    }

    public interface ProgramsRefresher {
        void loadPreviousDatePrograms(CatchupHelper currentCatchupHelper);

        void loadNextDatePrograms(CatchupHelper currentCatchupHelper);
    }
}
