/*
 * Downloads the current localization's dictionary archive from its url_download address, buffers
 * it in memory and unpacks it into the localization's root directory, showing progress on this
 * screen. The download button starts a DownloadFileFromURL task. Its background work reports
 * percentages through publishProgress, and progressStage picks which downloadStatuses label the UI
 * thread shows. When the task ends without being cancelled, onPostExecute resets the sign map and
 * returns to the dictionary. Cancel, or an exception in the background work, runs CancelDownload,
 * which stops the task, deletes the root directory and resets the sign map.
 */
package com.Solnerex.ProDeafMovel.UI.Fragments;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Solnerex.ProDeafMovel.Location.ProDeafLocalizationManager;
import com.Solnerex.ProDeafMovel.R;
import com.Solnerex.ProDeafMovel.UI.ProDeafFragment;
import com.Solnerex.ProDeafMovel.UI.ScreenManager;
import com.Solnerex.ProDeafMovel.UI.etc.Screens;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadDictionaryFragment extends ProDeafFragment{
    /**
     * Null until the download button starts a task. CancelDownload uses this to decide whether
     * there is anything to stop and delete.
     */
    DownloadFileFromURL downloadTask = null;

    ProgressBar progressBar;
    TextView statusText;
    /**
     * Indexed by the task's progressStage: 0 is shown when the button is pressed, 1 while bytes
     * are downloaded, and 2 while the archive is unpacked.
     */
    String[] downloadStatuses;
    Button downloadButton;

    public static DownloadDictionaryFragment Create(FragmentManager fragmentManager) {
        DownloadDictionaryFragment frag = new DownloadDictionaryFragment();
        frag.Prepare(fragmentManager);
        return  frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_download_dictionary, container, false);

        downloadButton = (Button)v.findViewById(R.id.download_dictionary_popup_download);
        progressBar = (ProgressBar)v.findViewById(R.id.download_dictionary_popup_progress);
        statusText = (TextView)v.findViewById(R.id.download_dictionary_popup_status);
        downloadStatuses = ScreenManager.ProDeafInstance.getResources().getStringArray(R.array.download_status);

        View cancel = v.findViewById(R.id.download_dictionary_popup_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelDownload();
                ScreenManager.ProDeafInstance.ConfigureInternalScreen(Screens.Dictitionary);
            }
        });

        TextView header = (TextView)v.findViewById(R.id.download_dictionary_header);
        header.setText(String.format(getString(R.string.download_dictionary_popup_header), ProDeafLocalizationManager.currentLocalization.to));

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                v.findViewById(R.id.download_dictionary_popup_pretext).setVisibility(View.GONE);
                v.findViewById(R.id.download_dictionary_popup_downloading).setVisibility(View.VISIBLE);
                statusText.setText( downloadStatuses[0] );

                StartDownload();
                // Disabled once the task has started, so a second tap cannot start a second
                // download.
                downloadButton.setEnabled(false);
            }
        });

        return v;
    }

    void StartDownload()
    {
        downloadTask = new DownloadFileFromURL();
        // The task receives the address as its only parameter, f_url[0].
        downloadTask.execute(ProDeafLocalizationManager.currentLocalization.url_download);
    }

    /**
     * Called on the UI thread from onPostExecute. Resetting the sign map makes the dictionary load
     * again from the newly unpacked files.
     */
    void FinishedDownload()
    {
        ShowPopup( ScreenManager.ProDeafInstance.getString(R.string.download_successful) );

        ProDeafLocalizationManager.currentLocalization.ResetSignMap();
        ScreenManager.ProDeafInstance.ConfigureInternalScreen(Screens.Dictitionary);
    }

    /**
     * Deletes the root directory only if a task was started, so partly extracted files do not
     * remain, and resets the sign map so the language no longer counts as downloaded. goBack is
     * false on the background error path.
     */
    void CancelDownload(Boolean goBack)
    {
        if(downloadTask != null)
        {
            // cancel(true) also interrupts the worker thread. The two loops in doInBackground
            // check isCancelled and return early.
            downloadTask.cancel(true);

            deleteRecursive(new File(ProDeafLocalizationManager.currentLocalization.getRootDir()));
            ProDeafLocalizationManager.currentLocalization.ResetSignMap();
        }

        if(goBack)
            ScreenManager.ProDeafInstance.ConfigureInternalScreen(Screens.Dictitionary);
    }

    void CancelDownload()
    {
        CancelDownload(true);
    }

    /**
     * Children are deleted first, because File.delete fails on a directory that is not empty.
     */
    void deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory()) {
            for (File f : fileOrDirectory.listFiles())
                deleteRecursive(f);
        }

        fileOrDirectory.delete();
    }

    /**
     * Builds the dialog on the activity, so it must be called on the UI thread, which is why the
     * error path posts it through runOnUiThread.
     */
    static void ShowPopup(String text)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(ScreenManager.ProDeafInstance);
        alert.setMessage( text );
        alert.setPositiveButton(R.string.ok, null);
        alert.show();
    }

    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * Written on the background thread and read in onProgressUpdate to choose the status
         * label.
         */
        int progressStage = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            try {
                URL url = new URL(f_url[0]);

                URLConnection connection = url.openConnection();
                connection.connect();

                // A server that does not report the length gives -1 here.
                int lengthOfFile = connection.getContentLength();

                // The whole archive is read into a byte array before unpacking, so the
                // ZipInputStream below reads from memory rather than from the network.
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                ByteArrayOutputStream output = new ByteArrayOutputStream();

                byte data[] = new byte[1024];

                long total = 0;
                int count = 0;
                // Switches the label to the download stage before any progress is published.
                progressStage = 1;

                while ((count = input.read(data)) != -1)
                {
                    // After a cancel, CancelDownload has removed the folder; nothing more is read
                    // or written.
                    if (isCancelled()) { input.close(); return null; }
                    total += count;

                    // For example, 3072 bytes read of 12288 gives "25". A server that sends no
                    // length gives no percentage.
                    if (lengthOfFile > 0)
                        publishProgress(""+(int)((total*100)/lengthOfFile));

                    output.write(data, 0, count);
                }

                ByteArrayInputStream bais = new ByteArrayInputStream(output.toByteArray());
                ZipInputStream zin = new ZipInputStream (bais);

                // Publishing 0 makes the bar indeterminate until the first unpacked entry reports
                // progress.
                progressStage = 2;
                publishProgress("0");

                //Create the directory
                File directory = new File(ProDeafLocalizationManager.currentLocalization.getRootDir());
                directory.mkdir();
                // The separator is appended so that a sibling folder sharing a prefix does not
                // pass the check below. For example, with root /x/pt/, the path /x/pt2/a is
                // rejected.
                String rootPath = directory.getCanonicalPath() + File.separator;

                // Unpacking progress is measured against the number of files the sign map lists,
                // not against the number of entries in the archive.
                long maxCount = ProDeafLocalizationManager.currentLocalization.getSignMap().files.size();

                ZipEntry ze = null;
                while ((ze = zin.getNextEntry()) != null)
                {
                    if (isCancelled()) { input.close(); return null; }
                    count++;
                    publishProgress("" + count*100/maxCount);

                    if(!ze.isDirectory()) {

                        File outFile = new File(ProDeafLocalizationManager.currentLocalization.getRootDir() + "/" + ze.getName());
                        // skip entries that would be written outside the dictionary directory
                        if (!outFile.getCanonicalPath().startsWith(rootPath))
                            continue;

                        FileOutputStream fout = new FileOutputStream(outFile);
                        byte[] b = new byte[1024];
                        final int STEP = 1014;

                        // Each read fills at most STEP bytes of b. The loop ends when read returns
                        // -1 at the end of the current entry.
                        for (int c = zin.read(b, 0, STEP); c >= 0; c = zin.read(b, 0, STEP))
                            fout.write(b, 0, c);

                        zin.closeEntry();

                        fout.close();
                    }
                }

                zin.close();

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // Any failure while downloading or unpacking lands here. The cleanup does not
                // navigate from this background thread, and the error dialog is posted to the UI
                // thread.
                e.printStackTrace();
                CancelDownload(false);
                ScreenManager.ProDeafInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowPopup( ScreenManager.ProDeafInstance.getString(R.string.unnexpected_error) );
                    }
                });
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progressVal) {
            // The value arrives as text because the task's progress type is String.
            int progress = Integer.parseInt(progressVal[0]);
            statusText.setText(downloadStatuses[progressStage] + " " + progress + "%");
            // A value of 0 switches the bar to indeterminate mode. Any positive value shows a
            // determinate bar at that percentage.
            if(progress > 0)
            {
                progressBar.setIndeterminate(false);
                progressBar.setProgress(progress);
            }
            else
            {
                progressBar.setIndeterminate(true);
            }
        }

        @Override
        protected void onPostExecute(String file_url) {
            FinishedDownload();
        }

    }
}
