/*
 * Shows a dialog listing key/value pairs supplied by getApiRequests, where tapping a row copies
 * that row's value to the clipboard. showApiRequests flattens every map in the returned list into
 * two parallel lists, the display rows and the raw values, so a tapped position indexes both.
 * Subclasses override getApiRequests to supply the data; with the base version, which returns
 * null, showApiRequests shows nothing.
 */
package com.pelnenia.pelnenia.fragments.base;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.pelnenia.bluemanhoop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApiRequestsFragment extends Fragment {

    public void showApiRequests() {
        List<HashMap<String, String>> apiRequests = getApiRequests();
        // A null or empty list shows no dialog at all.
        if (apiRequests != null && apiRequests.size() > 0) {
            final List<String> rows = new ArrayList<String>();
            final List<String> values = new ArrayList<String>();
            for (HashMap<String, String> map : apiRequests) {
                // Rows within one map follow HashMap key order, which is unspecified. Each row and
                // its value are appended together, so index i matches in both lists; e.g.
                // {"Settings URL": u} gives the row "Settings URL: u" and the value u.
                for (final String key : map.keySet()) {
                    rows.add(key + ": " + map.get(key));
                    values.add(map.get(key));
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("API Requests");
            builder.setNegativeButton(R.string.global_cancel, null);
            // Tapping an entry copies its value to the clipboard.
            builder.setItems(rows.toArray(new CharSequence[rows.size()]), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int position) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", values.get(position));
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity(), "Copied To Clipboard ", Toast.LENGTH_SHORT).show();
                }
            });

            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(false);
            alert.show();

        }
    }

    // Subclasses return the requests to list in the dialog.
    public List<HashMap<String, String>> getApiRequests() {
        return null;
    }
}
