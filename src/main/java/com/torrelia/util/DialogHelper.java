/*
 * Builds and shows alert dialogs for an activity: options for a downloaded file, an exit
 * confirmation, a server-driven message and an update prompt, plus a long toast notice. Each
 * dialog is built with AlertDialog.Builder and shown at once, and its button handlers keep the
 * activity to act on it when pressed. The message and update dialogs take their text and behavior
 * from AppState, so those fields must be filled before the call. The update buttons hand off to
 * ApkDownloader through the listener classes.
 */
package com.torrelia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.torrelia.androidbox.R;
import com.torrelia.config.AppState;
import com.torrelia.database.DatabaseManager;
import com.torrelia.lib.MyPlayerPro;
import com.torrelia.model2.DownloadItem;
import com.torrelia.view.DownloadsFragment;

import java.io.File;

public class DialogHelper {

    static String TAG = "DialogUtils";

    /**
     * Returns true only when parseInt accepts the whole string. "42" and "-7" give true, while
     * "4.2", "", null and numbers outside the int range give false, because each of them throws
     * NumberFormatException.
     */
    public static boolean isInteger(String input) {
        try {
            Integer.parseInt(input);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    public static void showDownloadOptions(final Activity activity, DownloadItem item) {
        // The path is the external storage root, then a fixed download folder, then a slash and
        // the item's file name, and all three buttons use this same path.
        final String dirPath = "/CartoonHD" + File.separator + "Download";
        final String fileName = "/" + item.getFileName();
        final File downloadDir = new File(Environment.getExternalStorageDirectory().getPath() + dirPath);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(item.getTitle());
        // Delete removes the database row by id, then the file, and then reloads the downloads
        // list.
        builder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DatabaseManager dbManager = new DatabaseManager(activity);
                dbManager.deleteDownloadManaged(item.getId());
                DebugLog.logMessage(TAG, ">> " + downloadDir + fileName);
                AppUtils.deleteFile(activity, downloadDir + fileName);
                DownloadsFragment.reload();
            }
        });
        builder.setPositiveButton("Custom", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(downloadDir + fileName)), "video/*");
                activity.startActivity(Intent.createChooser(intent, "Choose Player"));
            }
        });
        builder.setNeutralButton("Play", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Play opens the in-app player with the file path, the title and a fixed ID of
                // "-1".
                Intent intent = new Intent(activity, MyPlayerPro.class);
                DebugLog.logMessage("Play video in download: ", downloadDir + fileName);
                intent.putExtra("VIDEO", downloadDir + fileName);
                intent.putExtra("ID", "-1");
                intent.putExtra("NAME", item.getTitle());
                activity.startActivity(intent);
            }
        });

        AlertDialog alert = builder.create();
        // A touch outside cancels the dialog without running any button.
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * OK finishes the activity, while Cancel or a touch outside only closes the dialog.
     */
    public static void showExitConfirm(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.warning);
        builder.setTitle("Do you want to close video?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activity.finish();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    public static void showMessageDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.warning);
        builder.setTitle("Message");
        builder.setMessage(AppState.messageText);

        // Type 1 saves the pid on OK. Type 2 calls AppUtils.openLink and adds Cancel. Type 3
        // shares fixed text through a chooser, saves the pid and adds Cancel.
        switch (AppState.messageType) {
            case 1:
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppUtils.savePid(activity);
                    }
                });
                // alert is declared here and then assigned again in cases 2 and 3, since all cases
                // of a switch share one scope.
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
                break;

            case 2:
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppUtils.openLink(activity);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
                break;

            case 3:
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "appsite.example");
                        intent.putExtra(Intent.EXTRA_TEXT,
                                "\n http://www.appsite.example. Kids and Family Movies ");
                        activity.startActivity(Intent.createChooser(intent, "Share via"));
                        AppUtils.savePid(activity);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
                break;
        }
    }

    /**
     * Required updates (require_newver "1") get one button; others can be cancelled.
     */
    public static void showUpdateDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.warning);
        builder.setTitle("Update");
        builder.setMessage(AppState.newVersionMessage);
        // Putting the constant first lets a null requireNewVersion fall through to the cancelable
        // branch.
        if ("1".equals(AppState.requireNewVersion)) {
            // Back presses cannot dismiss the required prompt, so OK is the only way out.
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new StartUpdateListener(activity));
        } else {
            builder.setPositiveButton("OK", new ConfirmUpdateListener(activity));
            builder.setNegativeButton("Cancel", new CancelDialogListener());
        }
        builder.create().show();
    }

    /**
     * Shows a long toast pointing users to an external page, and it must be called on the UI
     * thread.
     */
    public static void showRedditNotice(final Activity activity) {
        Toast.makeText(activity, "Check reddit.com/r/MovieHDLite if this version stops working", Toast.LENGTH_LONG).show();
    }
}
