/*
 * Builds response JSON that carries the id of the request ForegroundAppCommand generates, feeds it
 * to parseResponse, and records what the callback receives. A successful reply stores the app id
 * and must fire the callback only once even if it is parsed twice. A refused reply returns
 * FAILURE, yet the callback gets "NONE" through onSuccess rather than reaching onFailure.
 */
package com.yourcompany.internal;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

@RunWith(RobolectricTestRunner.class)
public class ForegroundAppCommandTest {

    private final List<String> answers = new ArrayList<>();

    /**
     * Each command gets a callback that appends into the shared answers list, where a failure
     * shows as the text "failure".
     */
    private ForegroundAppCommand command() {
        return new ForegroundAppCommand(new ICommandCallback<String>() {
            @Override
            public void onSuccess(String appId) {
                answers.add(appId);
            }

            @Override
            public void onFailure(BelsarioError error) {
                answers.add("failure");
            }
        });
    }

    /**
     * The id is read from the command's own toJson so the reply matches its request; returnValue
     * is sent as the string "true" or "false", not as a JSON boolean.
     */
    private static JSONObject reply(ForegroundAppCommand cmd, String returnValue) throws Exception {
        JSONObject request = cmd.toJson();
        return new JSONObject().put("type", "response").put("id", request.getString("id"))
                .put("payload", new JSONObject().put("returnValue", returnValue).put("appId", "tv.app"));
    }

    @Test
    public void reportsTheForegroundAppOnce() throws Exception {
        ForegroundAppCommand cmd = command();
        JSONObject reply = reply(cmd, "true");

        assertEquals(ResponseHandler.ResponseStatus.SUCCESS, cmd.parseResponse(reply));
        // The second parse of the same reply is ignored here; the size check below shows it fired
        // no second callback.
        cmd.parseResponse(reply);

        assertEquals("tv.app", cmd.getAppId());
        assertEquals(1, answers.size());
        assertEquals("tv.app", answers.get(0));
    }

    @Test
    public void refusedQueryAnswersNone() throws Exception {
        ForegroundAppCommand cmd = command();

        assertEquals(ResponseHandler.ResponseStatus.FAILURE, cmd.parseResponse(reply(cmd, "false")));
        // "NONE" rather than "failure" shows that the refusal went through onSuccess.
        assertEquals("NONE", answers.get(0));
    }
}
