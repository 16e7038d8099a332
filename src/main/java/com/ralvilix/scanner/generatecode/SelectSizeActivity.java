/*
 * Offers six fixed square sizes, from 300 to 800, and stores the tapped one in shared QrDefaults
 * fields. onCreate sets the layout and toolbar, then loadSizes builds the items and attaches
 * SizeAdapter. Rows reuse the QR type row layout with its icon hidden, so each row shows only the
 * item title. On a tap, the handler writes the title to sizeLabel and the item's numeric value to
 * both width and height. It then sets RESULT_OK without data and finishes, so the caller reads the
 * result from QrDefaults.
 */
package com.ralvilix.scanner.generatecode;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvilix.scanner.R;
import com.ralvilix.scanner.utility.QrDefaults;

import java.util.ArrayList;

public class SelectSizeActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private SizeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_type);
        setupToolbar();
        // loadSizes looks up the recycler view, so it has to follow setContentView.
        loadSizes();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("");
        TextView txtHeaderTitle =  toolbar.findViewById(R.id.txtTitle);
        txtHeaderTitle.setText("Select code size");
    }

    /**
     * Filled once by loadSizes and indexed by adapter position, both when binding rows and when
     * handling taps.
     */
    ArrayList<CodeTypeItem> items;

    private void loadSizes() {
        items = new ArrayList<>();

        // The int argument is the edge length. For example, 400 here means a 400 x 400 code, and
        // it is read back later through getIconRes.
        items.add(new CodeTypeItem("Small", "(300 x 300)", 300, ExtraKeys.QrContentType.text));
        items.add(new CodeTypeItem("Small", "(350 x 350)", 350, ExtraKeys.QrContentType.text));
        items.add(new CodeTypeItem("Small", "(400 x 400)", 400, ExtraKeys.QrContentType.text));
        items.add(new CodeTypeItem("Small", "(500 x 500)", 500, ExtraKeys.QrContentType.text));
        items.add(new CodeTypeItem("Small", "(600 x 600)", 600, ExtraKeys.QrContentType.text));
        items.add(new CodeTypeItem("Small", "(800 x 800)", 800, ExtraKeys.QrContentType.text));

        recyclerView = findViewById(R.id.recycler);
        // Span count 1 lays the size rows out in a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        adapter = new SizeAdapter();
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public class SizeAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public SizeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
            bindHolder((SizeViewHolder) vh, i);
        }

        public void bindHolder(SizeViewHolder holder, int position) {
            // The shared row layout has an icon slot that size rows do not use. Hiding it on every
            // bind keeps recycled rows consistent.
            holder.iconView.setVisibility(View.GONE);
            // Only the item title is shown in the row.
            holder.nameView.setText(items.get(position).getTitle());
        }

        public SizeViewHolder createHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_qr_type, null);

            return new SizeViewHolder(view);
        }

        public class SizeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView nameView;
            private ImageView iconView;

            public SizeViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tvType);
                iconView = itemView.findViewById(R.id.ivIcon);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Codes are square: the size value is used for both width and height
                QrDefaults.sizeLabel = items.get(getAdapterPosition()).getTitle();
                // getIconRes holds the numeric size in this list, for example 600 for the (600 x
                // 600) row, so the same value goes to both width and height.
                QrDefaults.width = items.get(getAdapterPosition()).getIconRes();
                QrDefaults.height = items.get(getAdapterPosition()).getIconRes();
                // No data intent is attached; the chosen size reaches the caller only through the
                // QrDefaults fields set just above.
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
