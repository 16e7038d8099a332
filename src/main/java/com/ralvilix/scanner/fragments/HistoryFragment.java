/*
 * Lists saved scan entries from BarcodeDatabase in a single column and lets the user open or
 * delete them. initViews, run from onCreateView, copies every row into entries once and closes the
 * connection; from then on the adapter reads only that list. Each delete reopens the database,
 * removes the row by its id, closes the connection and then removes the same entries from the
 * list, so the list keeps matching the table. Tapping a row opens DisplayMessageActivity with the
 * entry id. A long press asks for confirmation before deleting one entry, and the toolbar button
 * asks before deleting all of them.
 */
package com.ralvilix.scanner.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvilix.scanner.DisplayMessageActivity;
import com.ralvilix.scanner.R;
import com.ralvilix.scanner.utility.BarcodeDatabase;
import com.ralvilix.scanner.utility.ScanItem;

import java.util.ArrayList;

public class HistoryFragment extends Fragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    ArrayList<ScanItem> entries;
    private BarcodeDatabase database;
    private EntryAdapter adapter;
    private android.support.v7.widget.Toolbar toolbar = null;
    private TextView emptyText;

    private ImageButton deleteAllButton;


    public HistoryFragment() {
        // Required empty public constructor
    }


    /**
     * Chooses between showing the list and showing the empty text, based on entries. With no
     * entries, the delete-all button is hidden as well.
     */
    private void updateEmptyState() {
        if (entries.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            deleteAllButton.setVisibility(View.GONE);

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews runs before the view is returned because it needs the inflated layout and
        // fills the entries list that the adapter reads.
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        toolbar = (android.support.v7.widget.Toolbar) getActivity().findViewById(R.id.tool_bar);
        // The same toolbar button that GalleryFragment uses for sorting is bound here to
        // delete-all.
        deleteAllButton = (ImageButton) toolbar.findViewById(R.id.ibLRight1);
        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Delete all entry")
                        .setMessage("Are you sure you want to delete All entry?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The connection is opened just for this delete and closed
                                // afterwards, because initViews has already closed it.
                                database.open();
                                database.deleteAll();
                                Toast.makeText(getActivity(), "Delete successfully", Toast.LENGTH_SHORT).show();
                                database.close();
                                // The in-memory list is cleared after the table, and
                                // updateEmptyState then hides the grid instead of refreshing it.
                                entries.clear();
                                updateEmptyState();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
        database = new BarcodeDatabase(getActivity());
        database.open();
        entries = new ArrayList<>();

        // Reads every entry. Each row is copied into a ScanItem so the cursor can be closed
        // straight afterwards.
        Cursor cur = database.getAllEntries();
        if (cur != null) {
            cur.moveToFirst();
        }

        if (cur.getCount() != 0){
            // If moveToFirst returns false, the loop is skipped. The do-while reads the current
            // row before advancing, so the first row is included.
            if (cur.moveToFirst()) {
                do {
                    ScanItem item = new ScanItem();
                    // The id is later used as the key for display and delete.
                    item.setId(cur.getString(cur.getColumnIndex("id")));
                    item.setType(cur.getString(cur.getColumnIndex("type")));
                    item.setDate(cur.getString(cur.getColumnIndex("date")));
                    item.setResult(cur.getString(cur.getColumnIndex("result")));
                    // Adding entry to list
                    entries.add(item);

                } while (cur.moveToNext());
            }
        }

        // The cursor and connection are closed once rows are copied; the click handlers reopen the
        // connection as needed.
        cur.close();
        database.close();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        emptyText=(TextView)view.findViewById(R.id.tvNoData);
        // A span count of 1 lays the rows out as a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EntryAdapter();
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
    }

    public class EntryAdapter extends RecyclerView.Adapter<EntryAdapter.EntryViewHolder> {

        @Override
        public EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item, null);
            return new EntryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(EntryViewHolder holder, final int position) {
            // Each row shows the type, the date and the trimmed result text of the entry at its
            // position.
            holder.typeText.setText(entries.get(position).getType());
            holder.dateText.setText(entries.get(position).getDate());
            holder.resultText.setText(entries.get(position).getResult().trim());
        }

        public class EntryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            private TextView typeText;
            private TextView dateText;
            private TextView resultText;

            public EntryViewHolder(View view) {
                super(view);
                typeText = (TextView) view.findViewById(R.id.tvType);
                dateText = (TextView) view.findViewById(R.id.tvDate);
                resultText = (TextView) view.findViewById(R.id.tvResult);
                view.setOnClickListener(this);
                view.setOnLongClickListener(this);
            }

            @Override
            public void onClick(final View view) {
                // Passes the entry id and a Display flag rather than the scan data itself.
                Intent intent = new Intent(getActivity(), DisplayMessageActivity.class);
                intent.putExtra("Display", true);
                // getAdapterPosition is read at click time, so the entry matches what the row
                // currently shows.
                intent.putExtra("barcodeId", entries.get(getAdapterPosition()).getId());

                startActivity(intent);
            }


            @Override
            public boolean onLongClick(View view) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Delete entry")
                        .setMessage("Are you sure you want to delete this entry?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                database.open();
                                // The position is read when Yes is pressed, and the id is taken
                                // before the entry leaves the list, so the table row deleted
                                // matches the list entry removed next.
                                database.deleteEntry(entries.get(getAdapterPosition()).getId());
                                Toast.makeText(getActivity(), "Delete successfully", Toast.LENGTH_SHORT).show();
                                database.close();
                                entries.remove(getAdapterPosition());
                                updateEmptyState();
                                // The notify comes after updateEmptyState so the remaining rows
                                // redraw without the removed one.
                                adapter.notifyDataSetChanged();

                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                // Consumed, so the long press does not also open the entry.
                return true;
            }
        }

        @Override
        public int getItemCount() {
            // Counts the in-memory list, which can differ from the table only until a delete
            // handler has finished.
            return entries.size();
        }
    }

}
