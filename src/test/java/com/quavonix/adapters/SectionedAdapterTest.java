/*
 * Checks how SectionedAdapter maps flat positions to section and row pairs over a map of sections,
 * including sections with null contents. The anonymous adapter makes section 1 custom and returns
 * one fixed View for it. It records each bindView call in bound, so the test can see which
 * positions went through binding.
 */
package com.quavonix.adapters;

import android.view.View;
import android.widget.Adapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class SectionedAdapterTest {

    @Test
    public void indexPathsRunThroughSectionsWithCustomAndNullSections() {
        final View custom = new View(RuntimeEnvironment.getApplication());
        final StringBuilder bound = new StringBuilder();
        SectionedAdapter<ViewHolder> adapter = new SectionedAdapter<ViewHolder>() {
            @Override
            public boolean isCustomView(int position, int section) {
                // Only section 1, "custom", takes the custom view path.
                return section == 1;
            }

            @Override
            public View createCustomView(int position, int section, View convertView) {
                return custom;
            }

            @Override
            public View createView(int position, int section, View convertView) {
                return new View(RuntimeEnvironment.getApplication());
            }

            @Override
            public ViewHolder createViewHolder(int position, int section, View view) {
                return null;
            }

            @Override
            public void bindView(int position, int section, int row, ViewHolder holder, View view) {
                bound.append(section).append('/').append(row);
            }
        };
        // A LinkedHashMap keeps insertion order, which sets the section numbers 0 to 3.
        Map<Object, List<?>> sections = new LinkedHashMap<>();
        sections.put("first", Arrays.asList("a", "b"));
        sections.put("custom", null);
        sections.put("empty", null);
        sections.put("last", Arrays.asList("c"));
        adapter.setSections(sections);

        // "first" gives 2 rows and "custom" gives 1 though its contents are null, because it is
        // custom. "empty", null and not custom, gives none, and "last" gives 1, so the count is 4.
        assertEquals(4, adapter.getCount());
        String paths = "";
        for (int position = 0; position <= 4; position++) {
            SectionedAdapter.IndexPath path = adapter.getIndexPath(position);
            paths += path.section + "/" + path.row + " ";
        }
        // Position 4 is past the end and maps to -1/-1, and section 2 never appears.
        assertEquals("0/0 0/1 1/0 3/0 -1/-1 ", paths);
        assertEquals("b", adapter.getItem(1));
        // The custom section has no items, so its row's item is null.
        assertNull(adapter.getItem(2));
        assertEquals("c", adapter.getItem(3));
        assertSame(custom, adapter.getView(2, null, null));
        // The custom row comes back as made and has the ignore view type, so it is kept out of
        // view recycling.
        assertEquals(Adapter.IGNORE_ITEM_VIEW_TYPE, adapter.getItemViewType(2));
        adapter.getView(3, null, null);
        // Only position 3 was bound; the custom view at position 2 skipped bindView.
        assertEquals("3/0", bound.toString());
    }
}
