/*
 * Checks that sync messages survive a trip through JSON text and come back as the right class.
 * roundTrip serialises with toJSON, renders the result to a string and reads it back with
 * SyncMessage.fromJSON, which picks the subclass from the message's name field.
 */
package tv.belsario.sync.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.utils.BelsarioError;

@RunWith(RobolectricTestRunner.class)
public class SyncMessageJsonTest {

    /**
     * The message goes through a string, so the text form is parsed and not only the JSONObject.
     */
    static SyncMessage roundTrip(SyncMessage message) throws Exception {
        return SyncMessage.fromJSON(message.toJSON().toString());
    }

    @Test
    public void videoStatusKeepsItsFieldsAndCaptions() throws Exception {
        VideoStatusMessage status = new VideoStatusMessage();
        status.setGUID("g1");
        status.setVideoStatus("PLAYING");
        status.setVideoPosition(12000);
        status.setIsLive(true);
        SyncTextTrackStatus captions = new SyncTextTrackStatus();
        captions.getAvailableTracks().add(new SyncTextTrack(3, "en"));
        captions.setCurrentTextTrack(new SyncTextTrack(3, "en"));
        status.setClosedCaptions(captions);

        SyncMessage read = roundTrip(status);

        assertEquals(VideoStatusMessage.class, read.getClass());
        VideoStatusMessage back = (VideoStatusMessage) read;
        assertEquals("g1", back.getGUID());
        assertEquals("PLAYING", back.getVideoStatus());
        assertEquals(12000, back.getVideoPosition());
        assertTrue(back.isLive());
        // The duration was never set and reads back as -1.
        assertEquals(-1, back.getVideoDuration());
        assertEquals(3, back.getClosedCaptions().getCurrentTextTrack().getTrackId());
        assertEquals("en", back.getClosedCaptions().getAvailableTracks().get(0).getLanguageCode());

        // A change to the captions object (as SyncFilter makes) goes out with the message.
        back.getClosedCaptions().setCurrentTextTrack(null);
        assertNull(((VideoStatusMessage) roundTrip(back)).getClosedCaptions().getCurrentTextTrack());
    }

    @Test
    public void nameSelectsTheClass() throws Exception {
        HelloMessage hello = new HelloMessage("req");
        hello.setVideoInProgress(true);
        SyncMessage read = roundTrip(hello);
        assertEquals(HelloMessage.class, read.getClass());
        // The string passed to the HelloMessage constructor becomes its type and survives the
        // round trip.
        assertEquals("req", read.getType());
        assertTrue(((HelloMessage) read).isVideoInProgress());

        assertEquals(OllehMessage.class, roundTrip(new OllehMessage()).getClass());

        // The event name and its JSON data object both survive; the data is checked by reading x
        // back as 1.
        SyncMessageEvent event = (SyncMessageEvent) roundTrip(new SyncMessageEvent("adClicked", new JSONObject("{\"x\":1}")));
        assertEquals("adClicked", event.getEventName());
        assertEquals(1, event.getEventData().getInt("x"));

        // A name with no matching class gives a plain SyncMessage, and fields it does not model,
        // such as position 5, are still kept and written out again by toJSON.
        SyncMessage unknown = SyncMessage.fromJSON("{\"name\":\"startVideo\",\"type\":\"req\",\"position\":5}");
        assertEquals(SyncMessage.class, unknown.getClass());
        assertEquals(5, unknown.toJSON().getInt("position"));
    }

    @Test
    public void videoInfoAnswerCarriesTheError() throws Exception {
        SenderTestGetVideoInfoMessage answer = new SenderTestGetVideoInfoMessage();
        answer.setType("rsp");
        answer.setGUID("g2");
        answer.error = BelsarioError.newError("NOT_FOUND", "no such video");

        SenderTestGetVideoInfoMessage back = (SenderTestGetVideoInfoMessage) roundTrip(answer);

        // The error's code and message both come back on the copy that was read.
        assertEquals("g2", back.getGUID());
        assertEquals("NOT_FOUND", back.error.getError());
        assertEquals("no such video", back.error.getMessage());
        // A message whose error was never set writes no error key at all, not even a null one.
        assertFalse(new SenderTestGetVideoInfoMessage().toJSON().has("error"));
    }
}
