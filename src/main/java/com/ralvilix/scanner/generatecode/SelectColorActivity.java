/*
 * Shows a fixed list of sixteen named colors in a single-column list and records the tapped one in
 * shared QrDefaults fields, either as the code (front) color or as the background color. onCreate
 * inflates the layout and configures the toolbar. loadColors then reads the launching intent's
 * isFrontColor flag, builds the item list and attaches ColorAdapter. Each row's click handler
 * looks up its item by adapter position and writes that item's color int and name into QrDefaults.
 * It then sets RESULT_OK without a data intent and finishes, so the caller must read the choice
 * from QrDefaults rather than from the result.
 */
package com.ralvilix.scanner.generatecode;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvilix.scanner.R;
import com.ralvilix.scanner.utility.QrDefaults;

import java.util.ArrayList;

public class SelectColorActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ColorAdapter adapter;
    /**
     * Stays false when the launching intent has no extras, so the pick then goes to the background
     * fields.
     */
    private boolean frontColorMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_type);
        setupToolbar();
        // loadColors has to run after setContentView, because it looks up the recycler view in the
        // inflated layout.
        loadColors();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Home, up and the default title are all hidden, so the only header text is the custom
        // txtTitle view filled in below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("");
        TextView txtHeaderTitle =  toolbar.findViewById(R.id.txtTitle);
        txtHeaderTitle.setText("Select code color");
    }

    /**
     * Filled once in loadColors and read both by the adapter and by each row's click handler,
     * always indexed by adapter position.
     */
    ArrayList<CodeTypeItem> items;

    private void loadColors() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getBoolean returns false for a missing key, so only an explicit true sends
            // the pick to the front color fields.
            frontColorMode = bundle.getBoolean("isFrontColor");
        }
        items = new ArrayList<>();

        // Each item is built from a display name, the hex string, the color int parsed from that
        // hex and an RGB label. Color.parseColor on a six-digit hex gives an opaque color, for
        // example #FF0000 becomes 0xFFFF0000.
        items.add(new CodeTypeItem("White", "#FFFFFF", Color.parseColor("#FFFFFF"), "RGB(255, 255, 255)"));
        items.add(new CodeTypeItem("Silver", "#C0C0C0", Color.parseColor("#C0C0C0"), "RGB(192, 192, 192)"));
        items.add(new CodeTypeItem("Gray", "#808080", Color.parseColor("#808080"), "RGB(128, 128, 128)"));
        items.add(new CodeTypeItem("Black", "#000000", Color.parseColor("#000000"), "RGB(0, 0, 0)"));
        items.add(new CodeTypeItem("Red", "#FF0000", Color.parseColor("#FF0000"), "RGB(255, 0, 0)"));
        items.add(new CodeTypeItem("Maroon", "#800000", Color.parseColor("#800000"), "RGB(128, 0, 0)"));
        items.add(new CodeTypeItem("Yellow", "#FFFF00", Color.parseColor("#FFFF00"), "RGB(255, 255, 0)"));
        items.add(new CodeTypeItem("Olive", "#808000", Color.parseColor("#808000"), "RGB(128, 128, 0)"));
        items.add(new CodeTypeItem("Lime", "#00FF00", Color.parseColor("#00FF00"), "RGB(0, 255, 0)"));
        items.add(new CodeTypeItem("Green", "#008000", Color.parseColor("#008000"), "RGB(0, 128, 0)"));
        items.add(new CodeTypeItem("Aqua", "#00FFFF", Color.parseColor("#00FFFF"), "RGB(0, 255, 255)"));
        items.add(new CodeTypeItem("Teal", "#008080", Color.parseColor("#008080"), "RGB(0, 128, 128)"));
        items.add(new CodeTypeItem("Blue", "#0000FF", Color.parseColor("#0000FF"), "RGB(0, 0, 255)"));
        items.add(new CodeTypeItem("Navy", "#000080", Color.parseColor("#000080"), "RGB(0, 0, 128)"));
        items.add(new CodeTypeItem("Fuchsia", "#FF00FF", Color.parseColor("#FF00FF"), "RGB(255, 0, 255)"));
        items.add(new CodeTypeItem("Purple", "#800080", Color.parseColor("#800080"), "RGB(128, 0, 128)"));

        recyclerView = findViewById(R.id.recycler);
        // A GridLayoutManager with a span count of 1 lays the rows out as a single vertical
        // column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        adapter = new ColorAdapter();
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public class ColorAdapter extends RecyclerView.Adapter {


        @Override
        public int getItemCount() {
            // items is assigned before this adapter is created, so the count is the sixteen colors
            // added in loadColors.
            return items.size();
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
            bindHolder((ColorViewHolder) vh, i);
        }

        public void bindHolder(ColorViewHolder holder, int position) {
            // The row label joins the item's value and type with a space between them.
            holder.nameView.setText(items.get(position).getValue() + " " + items.get(position).getType());
            // In this list getIconRes holds the parsed color int rather than a drawable id, so it
            // goes straight to setBackgroundColor as the swatch.
            holder.colorView.setBackgroundColor(items.get(position).getIconRes());
        }

        public ColorViewHolder createHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_color_type, null);

            return new ColorViewHolder(view);
        }

        public class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView nameView;
            private View colorView;

            public ColorViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tvName);
                colorView = itemView.findViewById(R.id.view);
                // The holder handles taps for its whole row. onClick therefore resolves the item
                // from getAdapterPosition at tap time, not from a position captured when the row
                // was bound.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Store the picked color as either the code (front) color or the background color
                if (frontColorMode) {
                    // The color int and its name are taken from the same item, so the stored color
                    // and label always describe one entry.
                    QrDefaults.frontColor = items.get(getAdapterPosition()).getIconRes();
                    QrDefaults.frontColorName = items.get(getAdapterPosition()).getValue();
                } else {
                    QrDefaults.backColor = items.get(getAdapterPosition()).getIconRes();
                    QrDefaults.backColorName = items.get(getAdapterPosition()).getValue();
                }
                // No result intent is attached. The caller learns only that a pick was made and
                // must read the values from QrDefaults.
                setResult(RESULT_OK);
                finish();
            }
        }

    }
}
