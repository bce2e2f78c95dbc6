/*
 * Grid dashboard built on MivorioActivity: the base onCreate sets the dashboard layout through
 * initLayout, then this onCreate fills its recycler with one entry per class name. Each entry
 * resolves its name within the app's package and shows that activity's manifest label. A tap on an
 * entry starts the activity through Navigator.
 */
package com.mivorio.dev623845.app705364;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A screen that lists the app's screens, getActivityClasses(), by their titles in a grid; a tap
 * starts one.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {
    private static final int MIN_COLUMNS = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs initLayout, so R.id.recycler exists only after this call.
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = findViewById(R.id.recycler);
        // The count passed in is the minimum number of columns; the layout manager may use more.
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, MIN_COLUMNS));
        recyclerView.setAdapter(new ScreenAdapter(getActivityClasses()));
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.dashboard);
    }

    /**
     * The dashboards' class names in the app's package.
     */
    public String[] getDashboardNames() {
        return getResources().getStringArray(R.array.dashboard_names);
    }

    private final class ScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final String[] classNames;

        ScreenAdapter(String[] classNames) {
            this.classNames = classNames;
        }

        @Override
        public int getItemCount() {
            return classNames.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The cast to TextView in onBindViewHolder relies on this platform layout having a
            // TextView as its root.
            View view = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
            // ViewHolder is abstract, so an empty anonymous subclass is used.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The array holds names relative to the package, so an entry "Gallery114336" becomes
            // the package name followed by ".Gallery114336".
            final ComponentName screen = new ComponentName(MivorioRecyclerActivity.this, getPackageName() + "." + classNames[position]);
            TextView title = (TextView) holder.itemView;
            try {
                // The title is the screen's label in the manifest.
                title.setText(getPackageManager().getActivityInfo(screen, 0).loadLabel(getPackageManager()));
            } catch (PackageManager.NameNotFoundException e) {
                // An activity that is missing from the manifest shows its bare class name instead
                // of a label.
                title.setText(classNames[position]);
            }
            // The listener is set on every bind, replacing the one a recycled view had for its
            // earlier position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.start(MivorioRecyclerActivity.this, new Intent().setComponent(screen));
                }
            });
        }
    }
}
