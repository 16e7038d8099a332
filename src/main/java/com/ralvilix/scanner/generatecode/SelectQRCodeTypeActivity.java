/*
 * Lists six QR content types, each with an icon, and returns the tapped one to the caller.
 * onCreate sets the layout and toolbar, then loadTypes builds the item list and attaches
 * TypeAdapter to the recycler. Unlike the color and size pickers, this screen writes nothing to
 * shared state. Instead the click handler puts the item's type under "type" and its display text
 * under "text" in a result intent, sets RESULT_OK and finishes.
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

public class SelectQRCodeTypeActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TypeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_type);
        setupToolbar();
        // loadTypes looks up the recycler view, so it must come after setContentView.
        loadTypes();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("");
        TextView txtHeaderTitle =  toolbar.findViewById(R.id.txtTitle);
        txtHeaderTitle.setText("Select QR code type");
    }

    /**
     * Filled once by loadTypes; the adapter and the row click handler both index into it by
     * position.
     */
    ArrayList<CodeTypeItem> items;

    private void loadTypes() {
        items = new ArrayList<>();

        // Each item pairs a label, a drawable used as the row icon, and an ExtraKeys.QrContentType
        // constant that identifies the content type to the caller.
        items.add(new CodeTypeItem("Text", "", R.drawable.iv_note, ExtraKeys.QrContentType.text));
        items.add(new CodeTypeItem("E-Mail", "", R.drawable.iv_email, ExtraKeys.QrContentType.email));
        items.add(new CodeTypeItem("Web URL", "", R.drawable.iv_web, ExtraKeys.QrContentType.url));
        items.add(new CodeTypeItem("Phone No", "", R.drawable.iv_phone, ExtraKeys.QrContentType.phone));
        items.add(new CodeTypeItem("SMS", "", R.drawable.iv_message, ExtraKeys.QrContentType.sms));
        items.add(new CodeTypeItem("Contact", "", R.drawable.iv_contact, ExtraKeys.QrContentType.contact));

        recyclerView = findViewById(R.id.recycler);
        // Span count 1 gives a single vertical column of type rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        adapter = new TypeAdapter();
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public class TypeAdapter extends RecyclerView.Adapter {


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public TypeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
            bindHolder((TypeViewHolder) vh, i);
        }

        public void bindHolder(TypeViewHolder holder, int position) {
            // getValue supplies the row text, and getIconRes supplies a drawable resource id,
            // which is what setImageResource expects.
            holder.nameView.setText(items.get(position).getValue());
            holder.iconView.setImageResource(items.get(position).getIconRes());
        }

        public TypeViewHolder createHolder(ViewGroup parent, int viewType) {

            // row_qr_type holds the tvType text and the ivIcon image that the holder looks up. The
            // size picker reuses this same row layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_qr_type, null);

            return new TypeViewHolder(view);
        }

        public class TypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView nameView;
            private ImageView iconView;

            public TypeViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tvType);
                iconView = itemView.findViewById(R.id.ivIcon);
                // The holder listens for taps on its whole row, so the tapped item is resolved in
                // onClick from the current adapter position.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // The caller reads these two values back from the result intent's "type" and
                // "text" extras.
                returnIntent.putExtra("type", items.get(getAdapterPosition()).getType());
                returnIntent.putExtra("text", items.get(getAdapterPosition()).getValue());
                // Setting RESULT_OK with the data intent and then finishing hands control back to
                // the launching activity, together with the choice.
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }

    }
}
