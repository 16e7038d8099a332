/*
 * Shows the device's images in a three-column grid and scans a tapped image for barcodes. Once
 * read access to storage is granted in initViews, LoadImagesTask queries the media store off the
 * main thread through loadImages and puts the result into mediaItems, which is the list the
 * adapter reads. Tapping a cell starts BarcodeScanTask, which decodes the file and either opens
 * DisplayMessageActivity with the first barcode or shows a toast. Sorting by time or by label
 * switches between a fresh ascending sort and a reversal. Two counters track this, and they are
 * shared by the popup menu, the options menu and the first load.
 */
package com.ralvilix.scanner.fragments;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.ralvilix.scanner.DisplayMessageActivity;
import com.ralvilix.scanner.R;
import com.ralvilix.scanner.mygallary.GalleryItem;
import com.ralvilix.scanner.mygallary.GridImageView;
import com.ralvilix.scanner.utility.PermissionRequester;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GalleryFragment extends Fragment {

    private android.support.v7.widget.Toolbar toolbar = null;
    private RecyclerView recyclerView;
    private ImageAdapter imageAdapter;
    ArrayList<GalleryItem> mediaItems;
    private ImageButton filterButton;
    private PermissionRequester permissionHelper;
    private ProgressBar progressBar;
    /**
     * Counts consecutive time-sort requests. An even value means the next request sorts ascending,
     * and an odd value means it reverses the current order. Any label sort resets it to zero.
     */
    int timeSortCount = 0;
    /**
     * Works the same way as timeSortCount, but for the label sort. Any time sort resets it to
     * zero.
     */
    int locationSortCount = 0;

    public GalleryFragment() {
      // Required empty public constructor
    }

    /**
     * Example: with timeSortCount at 0, the list is sorted ascending and the counter becomes 1.
     * The next call reverses it to descending and makes the counter 2. The third call sorts
     * ascending again. Resetting locationSortCount makes a later label sort start with a real sort
     * rather than a reversal.
     */
    private void sortByTime() {
        locationSortCount = 0;
        if ((timeSortCount % 2) == 0) {
            Collections.sort(mediaItems, new TimeComparator());
        } else {
            Collections.reverse(mediaItems);
        }
        ++timeSortCount;
        imageAdapter.notifyDataSetChanged();
    }

    private void initViews(View view) {

        // Starts empty so the adapter can report zero items before LoadImagesTask replaces the
        // list.
        mediaItems = new ArrayList<>();
        // The toolbar and the progress bar belong to the hosting activity rather than to this
        // fragment's layout, so they are looked up on the activity.
        toolbar = (android.support.v7.widget.Toolbar) getActivity().findViewById(R.id.tool_bar);
        progressBar=(ProgressBar)getActivity().findViewById(R.id.progressBar);

        // Here the toolbar's right-hand button opens the sort menu. HistoryFragment binds the same
        // button id to delete-all.
        filterButton = (ImageButton) toolbar.findViewById(R.id.ibLRight1);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showFilterMenu();
            }
        });

        permissionHelper = new PermissionRequester(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        imageAdapter = new ImageAdapter();
        recyclerView.setAdapter(imageAdapter);
        // Images load only after read access is granted. Request code 101 lets the callback ignore
        // the results of other requests. If access is denied, nothing loads and the grid stays
        // empty.
        permissionHelper.requestAll(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                101, new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onGranted(int requestCode) {
                        if (requestCode == 101) {

                            new LoadImagesTask().execute();
                        }
                    }

                    @Override
                    public void onDenied(int requestCode) {
                    }
                });
    }

    /**
     * Mirrors sortByTime for labels. An even locationSortCount sorts with LocationComparator, an
     * odd one reverses the list, and timeSortCount is reset.
     */
    private void sortByLocation() {
        timeSortCount = 0;
        if ((locationSortCount % 2) == 0) {
            Collections.sort(mediaItems, new LocationComparator());
        } else {
            Collections.reverse(mediaItems);
        }
        ++locationSortCount;
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * The popup is anchored to the filter button. The chosen sort runs only after the callback for
     * request code 102 reports that read and write storage access were granted.
     */
    private void showFilterMenu() {
        final PopupMenu popup = new PopupMenu(getActivity(), filterButton);
        (popup.getMenuInflater()).inflate(R.menu.filter_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                permissionHelper.requestAll(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        102, new PermissionRequester.PermissionCallback() {
                            @Override
                            public void onGranted(int requestCode) {
                                if (requestCode == 102) {
                                    if (menuItem.getItemId() == R.id.Time) {
                                        sortByTime();

                                    } else if (menuItem.getItemId() == R.id.Location) {
                                        sortByLocation();

                                    }
                                }
                            }//onGranted

                            @Override
                            public void onDenied(int requestCode) {

                            }//onDenied
                        });
                // The click is consumed at once, before the permission result arrives, whichever
                // way that result turns out.
                return true;
            }
        });
        popup.show();
    }

    /**
     * Shows a long custom toast at the bottom centre. It is used when a scan finds no barcode or
     * the image could not be decoded.
     */
    private void showToast() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.toast, null);
        Toast toast = new Toast(getActivity());
        toast.setView(view);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Decodes one image file to a bitmap and runs the barcode detector on it off the main thread.
     * showResult then handles the outcome on the main thread.
     */
    public class BarcodeScanTask extends AsyncTask<String, Void, SparseArray<Barcode>> {

        // Taken on the main thread, since the user may leave the screen before the scan runs.
        private final Context context = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SparseArray<Barcode> doInBackground(String... path) {
            File file = new File(path[0]);
            try {
                // Loads the whole image through the content resolver from a file URI. An
                // IOException makes the task return null, and showResult treats that like finding
                // no barcode.
                Bitmap myBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(file));
                // Create a frame from the bitmap
                Frame frame = new Frame.Builder().setBitmap(myBitmap).build();
                // Creates a barcode detector, decodes the frame and releases the detector
                BarcodeDetector detector = new BarcodeDetector.Builder(context).build();
                SparseArray<Barcode> barcodes = detector.detect(frame);
                // A new detector is built and released for each scan, so none outlives the task.
                detector.release();
                return barcodes;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(SparseArray<Barcode> barcodes) {
            // Show the result, unless the user has left this screen
            if (isAdded()) {
                showResult(barcodes);
            }
        }

        protected void showResult(SparseArray<Barcode> barcodeSparseArray) {
            // A null array and an empty array both end in the toast.
            if(barcodeSparseArray!=null && barcodeSparseArray.size()>0) {
                // The loop runs once, so only valueAt(0), the barcode with the lowest key, is
                // logged and passed on as the result extra.
                for (int i = 0; i < 1; i++) {
                    Barcode obj = barcodeSparseArray.valueAt(i);
                    Log.d("Log_tag", "Value: " + obj.format + "----" + obj.rawValue);
                    Intent intent = new Intent(getActivity(), DisplayMessageActivity.class);
                    intent.putExtra("result", barcodeSparseArray.valueAt(i));
                    startActivity(intent);
                    // The hosting activity is finished after the result screen is launched, so it
                    // drops out of the back stack.
                    getActivity().finish();
                }
            }else{
                showToast();
            }
            super. onPostExecute(barcodeSparseArray);
        }
    }

    /**
     * Binds mediaItems to the grid. It reads the fragment's current list on every call, so any
     * replacement or reordering of mediaItems must be followed by notifyDataSetChanged.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, null);
            return new ImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, final int position) {
            // Glide loads the file asynchronously with a centre crop and shows the placeholder
            // until the image arrives.
            Glide.with(getActivity())
                    .load(new File(mediaItems.get(position).getPath()))
                    .centerCrop().crossFade()
                    .placeholder(R.drawable.grid_placeholder)
                    .into(holder.image);
            // The check mark follows each item's selected flag: it is visible when the flag is set
            // and removed from layout otherwise.
            holder.selectedIcon.setVisibility(mediaItems.get(position).isSelected() ? View.VISIBLE : View.GONE);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time picks the path, and every tap starts a
                    // new scan task.
                    new BarcodeScanTask().execute(mediaItems.get(position).getPath());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mediaItems.size();
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private GridImageView image;
            private ImageView selectedIcon;

            public ImageViewHolder(View view) {
                super(view);
                image = (GridImageView) view.findViewById(R.id.photo);
                selectedIcon = (ImageView) view.findViewById(R.id.ivSelected);
            }

            @Override
            public void onClick(final View view) {

            }

        }


    }

    /**
     * Orders by label. loadImages sets each label to the row index as text, so the labels are
     * compared as numbers, e.g. "2" sorts before "10".
     */
    public class LocationComparator implements Comparator {

        /**
         * Integer.parseInt throws NumberFormatException for a label that is not decimal text. The
         * labels are row indices of a query ordered by title, so this sort restores that title
         * order. It has gaps wherever rows with missing files were skipped.
         */
        @Override
        public int compare(Object o, Object t1) {
            GalleryItem item1 = (GalleryItem) o;
            GalleryItem item2 = (GalleryItem) t1;
            return Integer.compare(Integer.parseInt(item1.getLabel()), Integer.parseInt(item2.getLabel()));
        }

    }

    /**
     * Runs from LoadImagesTask.doInBackground and returns the items that replace mediaItems.
     */
    private ArrayList<GalleryItem> loadImages(ContentResolver resolver) {
        // Built locally and returned, so mediaItems is not touched from the background thread.
        ArrayList<GalleryItem> loadedItems = new ArrayList<>();

        GalleryItem mediaItem;


        // Suppresses deprecation warnings for the column constants used in the array below.
        @SuppressWarnings("deprecation")

        final String[] columns = {MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN};
        // Rows come back ordered by title. There is no selection filter, so every image row of the
        // external media store is read.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Images.Media.TITLE);

        // A null cursor leaves the returned list empty.
        if (cursor != null) {

            // Each row is read by absolute position. If a row fails, for example because
            // getColumnIndexOrThrow cannot find a column, the error is logged and only that row is
            // skipped.
            for (int i = 0; i < cursor.getCount(); i++) {
                try {
                    cursor.moveToPosition(i);
                    mediaItem = new GalleryItem();

                    // The label is the row index as text; for example, the fifth row gets "4".
                    // LocationComparator sorts on this value.
                    mediaItem.setLabel("" + i);
                    mediaItem.setMediaId(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)));

                    // The DATA column supplies the file path, and the same value is stored again
                    // as the subtitle below.
                    mediaItem.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
                    mediaItem.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.MIME_TYPE)));

                    mediaItem.setSubtitle(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));

                    // DATE_TAKEN is the value that TimeComparator orders on.
                    mediaItem.setTimestamp(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)));

                    // Latitude and longitude are kept as strings.
                    mediaItem.setLatitude(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LATITUDE)));
                    mediaItem.setLongitude(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LONGITUDE)));
                    File newFile = new File(mediaItem.getPath());
                    // Rows whose file no longer exists on disk are dropped, which is why the
                    // labels can skip numbers.
                    if (newFile.exists()) {
                        loadedItems.add(mediaItem);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return loadedItems;
    }

    /**
     * Runs loadImages on a background thread and installs its result on the main thread.
     */
    public class LoadImagesTask extends AsyncTask {

        // Taken on the main thread, since the user may leave the screen before the load runs.
        private final ContentResolver resolver = getActivity().getContentResolver();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadImages(resolver);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The list is replaced here on the main thread, so the grid never sees it change
            // without a notification.
            mediaItems = (ArrayList<GalleryItem>) result;
            // Starting with the counter at 0, the two calls leave the newest images first: the
            // first call sorts ascending and the second reverses. If the counter was odd, the
            // first call reverses and the second sorts, which leaves the list ascending.
            sortByTime();
            sortByTime();
            imageAdapter.notifyDataSetChanged();
            // The progress bar is hidden only here, once the data is in place.
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares timestamps as decimal text, character by character, rather than as numbers. For
     * example, "1500" sorts before "200" because '1' comes before '2'. Values with the same number
     * of digits sort in numeric order.
     */
    public class TimeComparator implements Comparator {

        @Override
        public int compare(Object o, Object t1) {
            GalleryItem item1 = (GalleryItem) o;
            GalleryItem item2 = (GalleryItem) t1;
            return ("" + item1.getTimestamp()).compareToIgnoreCase("" + item2.getTimestamp());
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallary, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Uses the same toggle logic as sortByTime and sortByLocation for options-menu items with the
     * same ids, but without a permission request. Any other item goes to the superclass and does
     * not notify the adapter.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {

            case R.id.Time:
                locationSortCount = 0;
                if ((timeSortCount % 2) == 0) {
                    Collections.sort(mediaItems, new TimeComparator());
                } else {
                    Collections.reverse(mediaItems);
                }
                ++timeSortCount;
                break;
            case R.id.Location:
                timeSortCount = 0;
                if ((locationSortCount % 2) == 0) {
                    Collections.sort(mediaItems, new LocationComparator());
                } else {
                    Collections.reverse(mediaItems);
                }
                ++locationSortCount;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        imageAdapter.notifyDataSetChanged();

        return true;
    }

    /**
     * Forwards the result to the helper, which dispatches it to the matching callback. The null
     * check covers results that arrive before initViews has created the helper.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * initViews needs the inflated view to find the grid, so it runs here, after the view exists.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
}
