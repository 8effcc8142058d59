/*
 * Standalone checks of library-level helpers under Robolectric, with no state shared between
 * tests. They cover the CCT JSON encoder for a batched log request and a PagerAdapter's observer
 * bookkeeping and view-group hooks. They also cover row inflation and reuse in FileListAdapter,
 * the Kotlin date, number and string extensions, component6 to component8 on lists, and
 * RequestBody to string.
 */
package com.gmail.gmaniliapp.library;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gmail.gmaniliapp.R;
import com.gmail.gmaniliapp.utils.extensions.CollectionExtensionsKt;
import com.gmail.gmaniliapp.utils.extensions.DateExtensionsKt;
import com.gmail.gmaniliapp.utils.extensions.RequestBodyUtilsKt;
import com.google.android.datatransport.cct.internal.AndroidClientInfo;
import com.google.android.datatransport.cct.internal.BatchedLogRequest;
import com.google.android.datatransport.cct.internal.ClientInfo;
import com.google.android.datatransport.cct.internal.LogEvent;
import com.google.android.datatransport.cct.internal.LogRequest;
import com.google.android.datatransport.cct.internal.LogRequestJsonEncoder;
import com.google.android.datatransport.cct.internal.NetworkConnectionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.files.ui.FileListAdapter;
import app.pager.PagerAdapter;
import okhttp3.MediaType;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class LibraryExamplesTest {

    @Test
    public void cctEncoderWritesBatchedRequestAsJson() {
        // The JSON built into the event is kept as a string, so it appears escaped inside
        // sourceExtensionJsonProto3 in the expected output.
        LogEvent event = LogEvent.jsonBuilder("{\"a\":1}").setEventTimeMs(10).setEventUptimeMs(20)
                .setTimezoneOffsetSeconds(-14400)
                .setNetworkConnectionInfo(NetworkConnectionInfo.builder()
                        .setNetworkType(NetworkConnectionInfo.NetworkType.WIFI).build()).build();
        LogRequest request = LogRequest.builder().setRequestTimeMs(1).setRequestUptimeMs(2).setSource("app")
                .setClientInfo(ClientInfo.builder().setClientType(ClientInfo.ClientType.ANDROID_FIREBASE)
                        .setAndroidClientInfo(AndroidClientInfo.builder().setSdkVersion(29).setModel("Pixel").build())
                        .build())
                .setLogEvents(Arrays.asList(event)).build();

        // The expected text fixes both key order and absence: fields left unset on the builders do
        // not appear, and setSource is written as logSourceName.
        assertEquals("{\"logRequest\":[{\"requestTimeMs\":1,\"requestUptimeMs\":2,\"clientInfo\":"
                + "{\"clientType\":\"ANDROID_FIREBASE\",\"androidClientInfo\":{\"sdkVersion\":29,\"model\":\"Pixel\"}},"
                + "\"logSourceName\":\"app\",\"logEvent\":[{\"eventTimeMs\":10,\"eventUptimeMs\":20,"
                + "\"sourceExtensionJsonProto3\":\"{\\\"a\\\":1}\",\"timezoneOffsetSeconds\":-14400,"
                + "\"networkConnectionInfo\":{\"networkType\":\"WIFI\"}}]}]}",
                LogRequestJsonEncoder.createDataEncoder().encode(BatchedLogRequest.create(Arrays.asList(request))));
    }

    /**
     * Minimal adapter whose View-based update hooks record their calls, so the test can see what
     * the ViewGroup overloads forward to.
     */
    static class Pages extends PagerAdapter {
        final List<String> calls = new ArrayList<>();

        @Override public int getCount() { return 1; }
        @Override public Object instantiateItem(ViewGroup container, int position) { return position; }
        @Override public boolean isViewFromObject(View view, Object object) { return false; }
        @Override public void destroyItem(ViewGroup container, int position, Object object) { }
        @Override public void startUpdateView(View container) { calls.add("start"); }
        @Override public void removeItemView(View container, int position, Object object) { calls.add("remove " + position); }
        @Override public void finishUpdateView(View container) { calls.add("finish"); }
    }

    @Test
    public void pagerAdapterNotifiesObserversAndForwardsViewGroupHooks() throws Exception {
        Pages pages = new Pages();
        // changes[i] counts how often observer i was notified.
        int[] changes = new int[3];
        DataSetObserver[] observers = new DataSetObserver[3];
        for (int i = 0; i < 3; i++) {
            int at = i;
            observers[i] = new DataSetObserver() {
                @Override public void onChanged() { changes[at]++; }
            };
        }
        // setObserver is private, so it is reached through reflection; it fills a single slot that
        // is separate from the registered observer list.
        Method setObserver = PagerAdapter.class.getDeclaredMethod("setObserver", DataSetObserver.class);
        setObserver.setAccessible(true);
        setObserver.invoke(pages, observers[0]);
        pages.registerDataSetObserver(observers[1]);
        pages.registerDataSetObserver(observers[2]);
        pages.notifyDataSetChanged();
        // The cast makes null one argument of invoke instead of a null argument array.
        setObserver.invoke(pages, (Object) null);
        pages.notifyDataSetChanged();
        // The first notify reaches all three observers (1, 1, 1); after the slot is cleared, the
        // second reaches only the two registered ones, giving 1, 2, 2.
        assertArrayEquals(new int[]{1, 2, 2}, changes);

        ViewGroup container = new FrameLayout(RuntimeEnvironment.getApplication());
        // Each ViewGroup overload forwards to its View counterpart, and removeItem passes its
        // position and object through unchanged.
        pages.startUpdate(container);
        pages.removeItem(container, 3, "page");
        pages.finishUpdate(container);
        assertEquals(Arrays.asList("start", "remove 3", "finish"), pages.calls);
    }

    @Test
    public void fileListRowsShowNamesAndAreReused() {
        Context context = RuntimeEnvironment.getApplication();
        FileListAdapter adapter = new FileListAdapter(context, new ArrayList<>(Arrays.asList("comprobante.pdf", "notas.txt")));
        ViewGroup list = new FrameLayout(context);
        // A null convertView makes the adapter inflate a new row.
        View row = adapter.getView(0, null, list);
        assertEquals("comprobante.pdf", ((TextView) row.findViewById(R.id.TV_File)).getText().toString());
        // Passing the row back returns the same view, rebound to the second name.
        assertSame(row, adapter.getView(1, row, list));
        assertEquals("notas.txt", ((TextView) row.findViewById(R.id.TV_File)).getText().toString());
    }

    @Test
    public void dateExtensionsUseVenezuelanSpanish() {
        TimeZone gmt = TimeZone.getTimeZone("GMT");
        assertEquals("1 de enero de 1970, 00:00", DateExtensionsKt.format(new Date(0), "d 'de' MMMM 'de' yyyy, HH:mm", gmt));
        // 86,400,000 ms is one day after the epoch, so 2 January at midnight GMT.
        assertEquals(new Date(86_400_000L), DateExtensionsKt.parse("02 enero 1970", "dd MMMM yyyy", gmt));
        // An English month name does not match the Spanish pattern, and parse returns null instead
        // of throwing.
        assertNull(DateExtensionsKt.parse("02 january 1970", "dd MMMM yyyy", gmt));
        // each zone gets its own formatter for a pattern
        assertEquals("00", DateExtensionsKt.format(new Date(0), "HH", gmt));
        assertEquals("20", DateExtensionsKt.format(new Date(0), "HH", TimeZone.getTimeZone("America/Caracas")));
        // 14,400,000 ms is four hours, so midnight in Caracas is 04:00 GMT, matching the 20:00
        // format of the epoch above.
        assertEquals(new Date(14_400_000L), DateExtensionsKt.parse("00", "HH", TimeZone.getTimeZone("America/Caracas")));

        // 1.234567 gives 1.23456 and -1.234567 gives -1.23457, so the fifth decimal moves toward
        // negative infinity; a delta of 0 makes both checks exact.
        assertEquals(1.23456, DateExtensionsKt.roundToFiveDecimals(1.234567), 0);
        assertEquals(-1.23457, DateExtensionsKt.roundToFiveDecimals(-1.234567), 0);
        // Whitespace inside the text, including tabs and newlines, is removed as well as at the
        // ends.
        assertEquals("abc", DateExtensionsKt.trimAll(" a b\tc\n"));
    }

    @Test
    public void collectionComponentsSixToEight() {
        List<Integer> eight = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8);
        assertEquals(6, (int) CollectionExtensionsKt.component6(eight));
        assertEquals(7, (int) CollectionExtensionsKt.component7(eight));
        assertEquals(8, (int) CollectionExtensionsKt.component8(eight));
        // A five-element list has no sixth element, so component6 throws.
        assertThrows(IndexOutOfBoundsException.class, () -> CollectionExtensionsKt.component6(eight.subList(0, 5)));
    }

    @Test
    public void requestBodyToString() throws Exception {
        RequestBody body = RequestBody.create("username=15-10001&password=clave", MediaType.get("application/x-www-form-urlencoded"));
        assertEquals("username=15-10001&password=clave", RequestBodyUtilsKt.bodyToString(body));
        // A null body yields an empty string.
        assertEquals("", RequestBodyUtilsKt.bodyToString(null));
    }
}
