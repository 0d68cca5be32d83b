/*
 * Screen listing filter options in a RecyclerView, from which the user picks one. Callers start it
 * with startFilterActivity. When they get RESULT_OK they read the choice from the static
 * getSelected, because the result carries no Intent data. The static selected field outlives the
 * activity and is shared by every caller, so a later pick overwrites an earlier one.
 */
package com.norvivo.taho.shipper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.norvivo.taho.shipper.R;
import com.norvivo.taho.shipper.adapter.FilterAdapter;
import com.norvivo.taho.shipper.model.Filter;

/**
 * Activity for use single choice in list filter
 */
public class FilterSingleChoiceActivity extends BaseActivity {

    public static final String EXTRA_TYPE = "type";
    public static final int TYPE_GENDER = 0;

    private RecyclerView recyclerView;
    private int type;
    private static Filter selected;


    //get selected
    public static Filter getSelected() {
        return selected;
    }

    public static void setSelected(Filter selected) {
        FilterSingleChoiceActivity.selected = selected;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to TYPE_GENDER; any other type skips setupAdapter and leaves
        // the list empty.
        type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_GENDER);
        setContentView(R.layout.activity_list_filter);
        this.recyclerView = findViewById(R.id.rv);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FilterSingleChoiceActivity.this);
        recyclerView.setLayoutManager(linearLayoutManager);

        switch (type) {
            case TYPE_GENDER:
                setupAdapter();
                break;
        }
    }

    /**
     * setup adapter of list filter
     */
    private void setupAdapter() {
        FilterAdapter adapter = new FilterAdapter(FilterSingleChoiceActivity.this, type);
        recyclerView.setAdapter(adapter);

        adapter.setCallback(new FilterAdapter.Callback() {
            @Override
            public void onFilterSelected(int position, Filter filter) {
                // The choice is stored before finish, so it is in place when the caller's
                // onActivityResult runs.
                setResult(RESULT_OK);
                selected = filter;
                finish();
            }
        });
    }

    /**
     * method to start filter activity with request
     *
     * @param activity    Activity
     * @param requestCode int
     * @param type        int
     */
    public static void startFilterActivity(Activity activity, int requestCode, int type) {
        Intent intent = new Intent(activity, FilterSingleChoiceActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        // requestCode comes back unchanged in onActivityResult, so the caller can tell this result
        // from others.
        activity.startActivityForResult(intent, requestCode);
    }

}
