/*
 * Tests the channel model as Jackson reads it from JSON. It checks how a bounds window picks and
 * orders a channel's programmes, how channels sort by order type and number, and that a parcel
 * round trip keeps the enums and children. channelWithProgrammes sets the five programmes as
 * children before any bounds are set, so the window tests read the filtered view through
 * getChildItems and the counts.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChannelTest {

    private final ObjectMapper mapper = new ObjectMapper();

    private TVChannel channelWithProgrammes() throws Exception {
        // Reading must not fail on the extra "unknown" field, and the enum fields take their JSON
        // names, which the parcel test checks later.
        TVChannel channel = mapper.readValue("{\"id\":7,\"name\":\"One\",\"orderType\":\"Last\","
                + "\"resolution\":\"HD\",\"channelType\":\"RADIO\",\"unknown\":1}", TVChannel.class);
        // Out of start order and placed around the window 100 to 200: one spans it, one lies
        // wholly before it, one starts inside, one starts on the upper edge and one stops on the
        // lower edge.
        List<Programme> programmes = mapper.readValue("["
                + "{\"title\":\"spans\",\"start\":50,\"stop\":250},"
                + "{\"title\":\"late\",\"start\":150,\"stop\":300},"
                + "{\"title\":\"before\",\"start\":0,\"stop\":90},"
                + "{\"title\":\"onEnd\",\"start\":200,\"stop\":260},"
                + "{\"title\":\"onStart\",\"start\":40,\"stop\":100}]",
                new TypeReference<List<Programme>>() {
                });
        channel.setAllChildrenList(programmes);
        return channel;
    }

    private static List<String> titles(List<Programme> programmes) {
        List<String> titles = new ArrayList<>();
        for (Programme programme : programmes) {
            titles.add(programme.getTitle());
        }
        return titles;
    }

    @Test
    public void keepsSortedChildrenThatBeginOrEndInsideTheBounds() throws Exception {
        TVChannel channel = channelWithProgrammes();
        // A programme is kept if it starts or stops inside 100..200, edges included: onStart
        // (stops at 100), late (starts at 150) and onEnd (starts at 200). spans (50 to 250) and
        // before (0 to 90) are dropped, and the three kept come sorted by start: 40, 150, 200.
        channel.setBounds(100, 200);

        List<Programme> shown = channel.getChildItems();
        assertEquals("[onStart, late, onEnd]", titles(shown).toString());
        assertEquals(3, channel.getItemCount());
        assertEquals(3, channel.getChildItemsCount(100, 200));
        assertEquals(5, channel.getChildItemsCount());

        // With reversed bounds nothing is inside, and the list fetched earlier empties as well, so
        // setBounds refills the same list that getChildItems returned.
        channel.setBounds(200, 100);
        assertTrue(shown.isEmpty());
    }

    @Test
    public void aChannelWithoutOrderTypeSortsAsDefault() throws Exception {
        List<TVChannel> channels = mapper.readValue("[{\"name\":\"last\",\"orderType\":\"Last\"},"
                + "{\"name\":\"none\",\"channelNumber\":2},"
                + "{\"name\":\"default\",\"orderType\":\"Default\",\"channelNumber\":1},"
                + "{\"name\":\"first\",\"orderType\":\"First\",\"channelNumber\":9}]",
                new TypeReference<List<TVChannel>>() {
                });
        // first comes ahead of default despite its higher number 9. none has no order type and
        // sorts among the defaults, after default because 2 > 1. last goes to the end though it
        // has no channel number.
        Collections.sort(channels);
        List<String> names = new ArrayList<>();
        for (TVChannel channel : channels) {
            names.add(channel.getName());
        }
        assertEquals("[first, default, none, last]", names.toString());
    }

    @Test
    public void parcelKeepsEnumsAndChildren() throws Exception {
        TVChannel channel = channelWithProgrammes();
        Parcel parcel = Parcel.obtain();
        channel.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TVChannel copy = TVChannel.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(OrderType.Last, copy.getOrderType());
        assertEquals(VodResolution.HD, copy.getResolution());
        assertEquals(MediaStatisticsType.RADIO, copy.getChannelType());
        assertEquals(channel, copy);
        assertEquals("One", copy.getName());
        copy.setBounds(100, 200);
        assertEquals("[onStart, late, onEnd]", titles(copy.getChildItems()).toString());
    }
}
