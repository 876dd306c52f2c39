/*
 * Checks that the simple adapter groups elements by a key under header rows, counts the headers as
 * items, maps element indexes to adapter positions, and hides a group's elements when it is
 * collapsed, all without changing the element list.
 */
package ch.abacus.android.lib.viewmodel.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewAdapterTest {

    @Test
    public void groupsConsecutiveElementsUnderHeadersThatCanBeCollapsed() {
        SimpleRecyclerViewAdapter<String, Character> adapter = new SimpleRecyclerViewAdapter<>(
                ApplicationProvider.getApplicationContext(), null, null, InjectedViewHolder.class);
        // The key is the first letter; groups form from runs of equal keys: a (apple, avocado), b
        // (banana), c (cherry, cranberry).
        adapter.setGroupViewHolder((element, position, previous) -> element.charAt(0), InjectedViewHolder.class);
        List<String> elements = new ArrayList<>(Arrays.asList("apple", "avocado", "banana", "cherry", "cranberry"));
        adapter.setDataByRef(elements);

        assertEquals(3, adapter.getGroupCount());
        // 5 elements plus 3 headers give 8 rows: header a at 0, apple 1, avocado 2, header b 3,
        // banana 4, so position 3 is group 1 and element 2 sits at 4.
        assertEquals(8, adapter.getItemCount());
        assertEquals(Arrays.asList("cherry", "cranberry"), adapter.getGroupItems('c'));
        assertEquals(1, adapter.getGroupIndexOfAdapterPosition(3));
        assertEquals(4, adapter.getAdapterPositionOfElement(2));

        // Collapsing group a hides its two elements but keeps its header: 6 rows, and avocado has
        // no position (-1); a group with no explicit setting returns null from isGroupVisible.
        adapter.setGroupVisible(0, false);
        assertEquals(6, adapter.getItemCount());
        assertEquals(-1, adapter.getAdapterPositionOfElement(1));
        assertEquals(Boolean.FALSE, adapter.isGroupVisible(0));
        assertNull(adapter.isGroupVisible(1));

        // Hidden by default, group c drops cherry and cranberry: 4 rows, three headers and banana,
        // while the element list stays as it was.
        adapter.setDefaultGroupVisibility('c', false);
        assertEquals(4, adapter.getItemCount());
        assertEquals(elements, adapter.getElements());
    }
}
