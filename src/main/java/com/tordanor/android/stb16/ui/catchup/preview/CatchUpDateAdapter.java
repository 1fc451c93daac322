package com.tordanor.android.stb16.ui.catchup.preview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb16.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The days that hold recordings, newest first, one selected at a time (the newest until the user
 * chooses). The click listener sits on each item's root view.
 */
public class CatchUpDateAdapter extends RecyclerView.Adapter<CatchUpDateAdapter.ViewHolder> {

    private final View.OnClickListener onClickListener;
    private final List<Date> dates = new ArrayList<>();
    private int selectedPosition = RecyclerView.NO_POSITION;

    public CatchUpDateAdapter(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Keeps the selected day when it is still in the new list; otherwise the newest is selected.
     */
    public void setDateList(List<Date> newDates) {
        Date selected = getSelectedDate();
        dates.clear();
        dates.addAll(newDates);
        Collections.sort(dates, Collections.reverseOrder());
        int position = getDatePosition(selected);
        selectedPosition = position != -1 ? position : (dates.isEmpty() ? RecyclerView.NO_POSITION : 0);
        notifyDataSetChanged();
    }

    public Date getSelectedDate() {
        return selectedPosition >= 0 && selectedPosition < dates.size() ? dates.get(selectedPosition) : null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * -1 when the day is null or not in the list.
     */
    public int getDatePosition(Date date) {
        return date == null ? -1 : dates.indexOf(date);
    }

    /**
     * Selects a remembered position; one outside the list (-1) changes nothing.
     */
    public void setRestoredPosition(int position) {
        if (position >= 0 && position < dates.size()) {
            setSelectedPosition(position);
        }
    }

    public void clear() {
        dates.clear();
        selectedPosition = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    protected String formDateText(Date date) {
        return DateFormatUtils.getDayOfWeekString(date) + ", " + DateFormatUtils.getDay(date);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb16_catch_up_item, parent, false);
        view.setOnClickListener(onClickListener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textView.setText(formDateText(dates.get(position)));
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }
    }
}
