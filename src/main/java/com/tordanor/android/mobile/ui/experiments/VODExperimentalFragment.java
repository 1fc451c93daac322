/*
 * Shows a list in a RecyclerView through an adapter that outlives activity recreation, and gives a
 * filter container a fixed list of four sort items. The order of calls matters: onCreate builds
 * the adapter once, onStart rebuilds the sort list, onShow hands it on, and onViewCreated attaches
 * the adapter to each new view. onDestroyView detaches it again. A button in the layout shows a
 * simple error through the shared error handler.
 */
package com.tordanor.android.mobile.ui.experiments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.FilterItem;
import com.tordanor.android.core.utils.ErrorHandler;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class VODExperimentalFragment extends BaseFragment {
    VodExperAdapter arrayAdapter;
    Button openGuest;

    public VODExperimentalFragment() {
        Log.d("VODExperimentalFragment", "88888888 new VODExperimentalFragment");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vod_tab_layout_exp_2, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields, the adapter included, when the activity is
        // recreated, so the adapter is built only when the instance has none.
        setRetainInstance(true);
        if (arrayAdapter == null) {
            arrayAdapter = new VodExperAdapter();
        }
    }

    /**
     * Stays null until the first onStart, and is replaced by a fresh list on every later onStart.
     */
    private ArrayList<FilterItem> sortDropDownList;

    @Override
    public void onShow() {
        // Only the sort list is supplied here; the other list argument is passed as null.
        filterContainer.setFiltersLists(null, sortDropDownList);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each item's name is its id written as text, so the four entries read 100, 200, 300 and
        // 400 with matching ids.
        sortDropDownList = new ArrayList<>(Arrays.asList(new FilterItem() {
            @Override
            public CharSequence getItemName() {
                return "100";
            }

            @Override
            public long getItemId() {
                return 100;
            }
        }, new FilterItem() {
            @Override
            public CharSequence getItemName() {
                return "200";
            }

            @Override
            public long getItemId() {
                return 200;
            }
        }, new FilterItem() {
            @Override
            public CharSequence getItemName() {
                return "300";
            }

            @Override
            public long getItemId() {
                return 300;
            }
        }, new FilterItem() {
            @Override
            public CharSequence getItemName() {
                return "400";
            }

            @Override
            public long getItemId() {
                return 400;
            }
        }));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new RecyclerView comes with every created view, so the adapter, layout manager and
        // scroll listener are attached again each time.
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.vod_fragment_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(arrayAdapter);
        recyclerView.addOnScrollListener(onScrollListenerHideBottomBar);

        // The button is looked up again with each new view, and the same listener field is reused.
        openGuest = (Button) view.findViewById(R.id.temp_openguest);
        openGuest.setOnClickListener(openGuestClick);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained adapter lets go of the old list, which holds the old activity.
        ((RecyclerView) getView().findViewById(R.id.vod_fragment_list)).setAdapter(null);
    }


    /**
     * The listener is built with the fragment and calls getActivity() only when clicked, so it
     * uses whatever activity holds the fragment at that moment.
     */
    View.OnClickListener openGuestClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ErrorHandler.showSimpleError((AppTordanor) getActivity().getApplication(), getContext());
        }
    };


}
