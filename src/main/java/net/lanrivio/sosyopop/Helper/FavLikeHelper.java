/*
 * The four change methods differ only in their action word and icon and all go through send; the
 * four listener methods map to listen the same way. send POSTs the user's id and token with the
 * photo id to a path ending in the action, and on success maps the answer into the shared Photo,
 * updates the tapped button and count, then broadcasts the answer. Senders and receivers pair by
 * the event name action + "-event", so the action strings on both sides must match.
 */
package net.lanrivio.sosyopop.Helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.lanrivio.sosyopop.Attributes.Feed;
import net.lanrivio.sosyopop.Listeners.AsyncRequestListener;
import net.lanrivio.sosyopop.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Likes and favourites of the logged-in user. Each change is made on the server, shown on the
 * tapped button, and broadcast as "like-event", "unlike-event", "favorite-event" or
 * "unfavorite-event" with the photo's new state, so the listeners keep every other shown button
 * of the same photo in step.
 */
public class FavLikeHelper {

    public static void like(Feed feed, ImageView button, TextView count, Context context) {
        send("like", feed, button, count, context, R.drawable.main_feed_like_icon_filled);
    }

    public static void unlike(Feed feed, ImageView button, TextView count, Context context) {
        send("unlike", feed, button, count, context, R.drawable.main_feed_like_icon);
    }

    /**
     * Favourites pass no count view, so no count text changes.
     */
    public static void addFavorite(Feed feed, ImageView button, Context context) {
        send("favorite", feed, button, null, context, R.drawable.main_feed_favorite_fill_icon);
    }

    public static void removeFavorite(Feed feed, ImageView button, Context context) {
        send("unfavorite", feed, button, null, context, R.drawable.main_feed_favorite_icon);
    }

    public static void likeListener(Feed feed, ImageView button, Activity activity) {
        listen("like", feed, button, activity, R.drawable.main_feed_like_icon_filled);
    }

    public static void unlikeListener(Feed feed, ImageView button, Activity activity) {
        listen("unlike", feed, button, activity, R.drawable.main_feed_like_icon);
    }

    public static void favoriteListener(Feed feed, ImageView button, Activity activity) {
        listen("favorite", feed, button, activity, R.drawable.main_feed_favorite_fill_icon);
    }

    public static void removeFavoriteListener(Feed feed, ImageView button, Activity activity) {
        listen("unfavorite", feed, button, activity, R.drawable.main_feed_favorite_icon);
    }

    private static void send(final String action, final Feed feed, final ImageView button, final TextView count,
                             final Context context, final int icon) {
        HashMap<String, String> postData = new HashMap<>();
        // AsyncRequestHelper leaves out any field whose value is null, so a null id or token is
        // not sent at all.
        postData.put("user_id", LoginHelper.getLoggedInUserId());
        postData.put("user_token", LoginHelper.getLoggedInUserToken());
        postData.put("photo_id", feed.getPhoto().getId());
        AsyncRequestHelper request = new AsyncRequestHelper(postData, true);
        request.setListener(new AsyncRequestListener() {
            @Override
            public void onRequestComplete(JSONObject data) {
                try {
                    JSONObject photo = data.getJSONObject("data");
                    // The shared photo takes the server's state, so its like count and flags match
                    // the answer; a like_count of 1234 then shows as "1.234 beğenme".
                    feed.getPhoto().mapFromData(photo);
                    // The icon changes only after the server agrees; on an error the button keeps
                    // its old icon and a toast shows the message.
                    button.setBackgroundResource(icon);
                    if (count != null) count.setText(feed.getPhoto().getFormattedLikeCount() + " beğenme");
                    // The whole photo JSON goes out as a string, which each receiver parses again.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action + "-event").putExtra("photo", photo.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }
        });
        // The action word is the last part of the path, e.g. like or unfavorite.
        request.execute("http://backend.example/api/photos/" + action);
    }

    /**
     * The button's tag holds the photo it shows now, so a recycled row's button ignores the events
     * of the photo it showed before.
     */
    private static void listen(String action, final Feed feed, final ImageView button, Activity activity, final int icon) {
        // The id is captured now, so the receiver keeps comparing against the photo this button
        // was bound to.
        final String id = feed.getPhoto().getId();
        button.setTag(id);
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    JSONObject photo = new JSONObject(intent.getStringExtra("photo"));
                    // Both checks must pass: a button that showed photo "a" and now shows "b" has
                    // tag "b", so its old receiver sees "a" differ from the tag and does nothing.
                    if (id.equals(photo.getString("id")) && id.equals(button.getTag())) {
                        feed.getPhoto().mapFromData(photo);
                        button.setBackgroundResource(icon);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new IntentFilter(action + "-event"));
    }
}
