/*
 * Posts a notification for a saved code image. execute is called with the bitmap, doInBackground
 * passes it straight through, and onPostExecute on the main thread builds and posts the
 * notification. Tapping it opens the file at filePath through a VIEW intent typed image/png, and
 * the notification then dismisses itself.
 */
package com.ralvilix.scanner.utility;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.ralvilix.scanner.R;

import java.io.File;

/**
 * Tells the user that a generated code was saved, with a notification that shows the image and
 * opens the saved file when tapped.
 */
public class SaveResultTask extends AsyncTask<Bitmap, Void, Bitmap> {

    private final Context context;
    private final String message;
    private final String filePath;

    public SaveResultTask(Context context, String message, String filePath) {
        // The application context is kept, so the task holds no activity while it waits to post.
        this.context = context.getApplicationContext();
        this.message = message;
        this.filePath = filePath;
    }

    @Override
    protected Bitmap doInBackground(Bitmap... bitmaps) {
        // Only the first argument is used; execute with no bitmap throws
        // ArrayIndexOutOfBoundsException here.
        return bitmaps[0];
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The path's hash is both the PendingIntent request code and the notification id, so
        // saving to the same path again replaces the earlier notification and updates its intent.
        int id = filePath.hashCode();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "image/png");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.save)
                .setLargeIcon(bitmap)
                .setContentTitle(message)
                .setContentText(filePath)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(message))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }
}
