/*
 * Pairs an event name with optional JSON data, both fixed at construction; the data may be null
 * and is held as given, and toString then prints it as "null".
 */
package tv.belsario.api.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * A custom event the TV app sent over the session's channel.
 */
public class BelsarioEvent {

    @NonNull
    public final String name;
    @Nullable
    public final JSONObject data;

    public BelsarioEvent(@NonNull String name, @Nullable JSONObject data) {
        this.name = name;
        this.data = data;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @Nullable
    public JSONObject getData() {
        return data;
    }

    @Override
    public String toString() {
        return "[BelsarioEvent " + name + " " + data + "]";
    }
}
