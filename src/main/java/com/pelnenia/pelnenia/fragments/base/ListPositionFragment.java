/*
 * Saves and restores the scroll position of a subclass's listView or gridView, storing the first
 * visible position and its pixel offset under "index" and "top". It also adds fragments into
 * R.id.fragment_container on the back stack.
 */
package com.pelnenia.pelnenia.fragments.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.pelnenia.bluemanhoop.R;

public class ListPositionFragment extends ApiRequestsFragment {
    public ListView listView;
    public GridView gridView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing "index" reads as -1 and a missing "top" as 0.
            final int index = savedInstanceState.getInt("index", -1);
            final int top = savedInstanceState.getInt("top", 0);
            if (listView != null) {
                listView.setSelectionFromTop(index, top);
            }
            if (gridView != null) {
                // GridView.setSelectionFromTop exists only from API 21, so older devices skip the
                // grid restore.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    gridView.setSelectionFromTop(index, top);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        int index = 0;
        int top = 0;
        if (listView != null) {
            index = listView.getFirstVisiblePosition();
            final View v = listView.getChildAt(0);
            // top is the first visible child's offset. For example, position 12 scrolled up 40 px
            // saves index 12 and top -40, and the restore puts row 12 back at -40.
            top = (v == null) ? 0 : v.getTop();
        }
        // When both views are set, the grid's values overwrite the list's.
        if (gridView != null) {
            index = gridView.getFirstVisiblePosition();
            final View v = gridView.getChildAt(0);
            top = (v == null) ? 0 : v.getTop();
        }
        outState.putInt("index", index);
        outState.putInt("top", top);
    }

    public void showFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, fragment, tag);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
