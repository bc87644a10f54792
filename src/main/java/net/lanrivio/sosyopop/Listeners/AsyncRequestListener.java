package net.lanrivio.sosyopop.Listeners;

import org.json.JSONObject;

/**
 * Answers of a backend request: the whole JSON of a success, or the error's message.
 */
public interface AsyncRequestListener {
    void onRequestComplete(JSONObject data);

    void onError(String error);
}
