/*
 * Tests of the app.recycler.drag library through minimal subclasses. Holder shows a string and
 * exposes a separate handle view; Adapter writes each move and click event from its listener into
 * a list of strings. The tests check moves and the single report when a drag ends, position
 * mapping with header and footer rows, list and empty-view visibility as the items change, and
 * starting a drag by touching the handle. list() puts an adapter into a RecyclerView inside a new
 * activity and lays it out at a fixed size so that view holders exist.
 */
package com.gmail.gmaniliapp.solnonia;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.recycler.drag.DragHelper;
import app.recycler.drag.DraggableAdapter;
import app.recycler.drag.DraggableViewHolder;

/** The drag library of app.recycler.drag (README example). */
@RunWith(RobolectricTestRunner.class)
public class DragLibraryTest {

    static class Holder extends DraggableViewHolder<String> {
        /**
         * A View created for each holder but never added to its row; the touch test sends events
         * to it directly.
         */
        final View handle;
        /**
         * Set by onSelected, so a test can tell that a drag has started.
         */
        boolean selected;

        Holder(View view) {
            super(view);
            handle = new View(view.getContext());
        }

        @Override public View getDragHandle() { return handle; }
        @Override public boolean canDrag() { return true; }
        /**
         * Rows can be dragged but never swiped.
         */
        @Override public boolean canSwipe() { return false; }
        @Override public void onSelected() { selected = true; }
        @Override public void bindItem(String item) { ((TextView) itemView).setText(item); }
    }

    static class Adapter extends DraggableAdapter<String, Holder> {
        /**
         * Moves are stored as "move item from>to" and clicks as "click item index".
         */
        final List<String> events = new ArrayList<>();

        Adapter(String... items) {
            setItems(Arrays.asList(items));
            setDragListener(new ItemEventListener<String>() {
                @Override public void onItemMoved(String item, int from, int to) { events.add("move " + item + " " + from + ">" + to); }
                @Override public void onItemClicked(String item, int index) { events.add("click " + item + " " + index); }
            });
        }

        @NonNull @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
            return new Holder(new TextView(parent.getContext()));
        }
    }

    private static RecyclerView list(Adapter adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        ShadowLooper.idleMainLooper();
        // An exact 480 × 2000 layout makes every row get a view holder without a real screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    @Test
    public void dragMovesOneSwapAtATimeAndReportsOnceOnEnd() {
        Adapter adapter = new Adapter("a", "b", "c", "d", "e");
        // moveItem(0, 3) moves "a" to index 3 and shifts b, c and d up one place; each allowed
        // move returns true.
        assertTrue(adapter.moveItem(0, 3));
        assertEquals(Arrays.asList("b", "c", "d", "a", "e"), adapter.getAllItems());
        assertTrue(adapter.moveItem(3, 4));
        assertTrue(adapter.events.isEmpty());
        // Two endDrag calls give one event that spans the whole drag, "a" from 0 to 4, not one
        // event per move.
        adapter.endDrag();
        adapter.endDrag();
        assertEquals(Arrays.asList("move a 0>4"), adapter.events);
        assertEquals(Arrays.asList("b", "c", "d", "e", "a"), adapter.getAllItems());
    }

    @Test
    public void headerAndFooterRowsAreCountedAndClicksGetTheListIndex() {
        Adapter adapter = new Adapter("a", "b", "c");
        adapter.setHeaderEnabled(true);
        adapter.setFooterEnabled(true);
        // Three items plus one header row and one footer row make 5; the items sit at positions 1
        // to 3.
        assertEquals(5, adapter.getItemCount());
        assertEquals(DraggableAdapter.HEADER_ID, adapter.getItemViewType(0));
        assertEquals(DraggableAdapter.FOOTER_ID, adapter.getItemViewType(4));
        assertEquals("a", adapter.getItemForPosition(1));
        // Moves onto the header (position 0) or the footer (position 4) are refused.
        assertFalse(adapter.moveItem(1, 0));
        assertFalse(adapter.moveItem(3, 4));
        // Adapter position 2 is list index 1, which is "b", so the click reports index 1.
        adapter.handleItemClick(2);
        assertEquals(Arrays.asList("click b 1"), adapter.events);
    }

    @Test
    public void emptyAdapterHidesTheList() {
        Adapter adapter = new Adapter("a");
        RecyclerView list = list(adapter);
        // An empty item list hides the RecyclerView, and a non-empty one shows it again.
        adapter.setItems(new ArrayList<>());
        assertEquals(View.GONE, list.getVisibility());
        adapter.setItems(Arrays.asList("b"));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void adapterSetOnAShownListFollowsEmptinessWithItsEmptyView() {
        // The list is first shown with a different adapter, so the tested adapter is attached to a
        // list that is already on screen.
        RecyclerView list = list(new Adapter("x"));
        Adapter adapter = new Adapter("a");
        View empty = new View(list.getContext());
        List<Boolean> states = new ArrayList<>();
        adapter.setEmptyView(empty);
        adapter.setEmptyStateListener(states::add);
        list.setAdapter(adapter);
        adapter.setItems(new ArrayList<>());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());
        adapter.setItems(Arrays.asList("b"));
        assertEquals(View.GONE, empty.getVisibility());
        // Three reports in order: not empty before either setItems call, then empty, then not
        // empty.
        assertEquals(Arrays.asList(false, true, false), states);
    }

    @Test
    public void touchOnTheHandleStartsAnItemTouchHelperDrag() {
        Adapter adapter = new Adapter("a", "b");
        RecyclerView list = list(adapter);
        new DragHelper.Builder(list).setDragEnabled(true).build();
        ShadowLooper.idleMainLooper();
        // Laying out again after the helper is built rebinds the holders, so they can be looked up
        // by position.
        list.layout(0, 0, 480, 2000);
        Holder holder = (Holder) list.findViewHolderForAdapterPosition(1);
        assertEquals(View.VISIBLE, holder.handle.getVisibility());
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN on the handle selects the holder for a drag, which sets selected.
        holder.handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(holder.selected);
    }
}
