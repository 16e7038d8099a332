/*
 * Lists the generatable code types in a one-column RecyclerView. Each row is built from a
 * CodeTypeItem. Tapping a row ends the activity with RESULT_OK and an intent holding that item's
 * type as "type" and its value as "text". The adapter and view holder read the activity's
 * codeTypes list directly, so populateList must fill that list before the adapter is set.
 */
package com.ralvilix.scanner.generatecode;

import android.content.Intent;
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

import java.util.ArrayList;

public class SelectCodeTypeActivity extends AppCompatActivity {

    /**
     * Shared with the inner adapter and view holder, which index into it by row position.
     */
    ArrayList<CodeTypeItem> codeTypes;
    private RecyclerView recyclerView;
    private CodeTypeAdapter adapter;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("");
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.txtTitle);
        txtTitle.setText("Select code type");
    }

    /**
     * Builds the four entries, then attaches a fresh adapter. The list has to exist first, because
     * getItemCount reads its size.
     */
    private void populateList() {
        codeTypes = new ArrayList<CodeTypeItem>();
        // The last argument is a BarcodeFormat enum name, which the code screen matches against
        // when it encodes.
        codeTypes.add(new CodeTypeItem("QR Code", "UTF-8 characters Up to 1K", R.drawable.qrcode, "QR_CODE"));
        codeTypes.add(new CodeTypeItem("code39", "Only A to Z, 0 to 9, -, ., $, /, +, %, * Up to 43 characters", R.drawable.barcode, "CODE_39"));
        codeTypes.add(new CodeTypeItem("PDF 417", "ASCII characters Up to 1K", R.drawable.pdf, "PDF_417"));
        codeTypes.add(new CodeTypeItem("Code 128", "80 ASCII characters from 0x20 to 0x7E", R.drawable.barcode, "CODE_128"));


        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // A GridLayoutManager with span count 1 lays the rows out as a single vertical column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        adapter = new CodeTypeAdapter();
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type);
        setupToolbar();
        populateList();
    }


    public class CodeTypeAdapter extends RecyclerView.Adapter<CodeTypeAdapter.CodeTypeViewHolder> {

        @Override
        public CodeTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated with a null parent, so the row layout's own layout parameters are not
            // applied against the RecyclerView.
            View codeTypeView = LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.row_type, null);
            return new CodeTypeViewHolder(codeTypeView);

        }


        @Override
        public void onBindViewHolder(CodeTypeViewHolder holder, int position) {

            // The large text comes from the item's value and the small description from its title.
            holder.titleView.setText(codeTypes.get(position).getValue());
            holder.descriptionView.setText(codeTypes.get(position).getTitle());
            holder.iconView.setImageResource(codeTypes.get(position).getIconRes());
        }


        @Override
        public int getItemCount() {
            return codeTypes.size();
        }
    

    /**
     * Registers itself as the row's click listener, so a tap anywhere on the row selects that code
     * type.
     */
    public class CodeTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView descriptionView;
        private ImageView iconView;

        public CodeTypeViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvType);
            descriptionView = (TextView) itemView.findViewById(R.id.tvDescription);
            iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
            itemView.setOnClickListener(this);
        }
    

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // getAdapterPosition is read at click time, so the result follows the row's current
            // position in the list.
            intent.putExtra("type", codeTypes.get(getAdapterPosition()).getType());
            intent.putExtra("text", codeTypes.get(getAdapterPosition()).getValue());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
}
