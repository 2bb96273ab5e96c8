/*
 * Binds a list of videos into grid cards, each showing a title and a Picasso-loaded thumbnail,
 * with a click anywhere on the card passed to the hosting GridActivity. Items whose url contains
 * "youtube" also get a like button and a hide control, while other items get a flat highlight
 * colour and neither control. Likes are kept as one JSON array string in PreferencesManager
 * favourites. setLikeStatus reads that string to choose each button's label, and handleLike reads
 * the label back to decide whether to add or remove. After a like change, a full refresh rebinds
 * every row, so the labels follow the saved array.
 */
package veltatro.weightlossdance.presentation.list;

import veltatro.weightlossdance.R;
import veltatro.weightlossdance.datamodel.Video;
import veltatro.weightlossdance.restclient.RequestClient;
import veltatro.weightlossdance.util.PreferencesManager;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.VideoHolder> {

    /**
     * The caller's list object is stored, not a copy, so removing an item on hide also changes the
     * list the caller passed in.
     */
    private List<Video> mVideoList;
    /**
     * Must be a GridActivity, because the click handlers cast it. It is also used for Picasso,
     * strings and preferences.
     */
    private final Context mContext;

    public GridAdapter(Context context, List<Video> videoList) {
        mContext = context;
        mVideoList = videoList;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the adapter can be attached before any data exists.
        int listSize = 0;

        if (mVideoList != null) {
            listSize = mVideoList.size();
        }

        return listSize;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View itemView =
                LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.grid_item, viewGroup, false);
        return new VideoHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final VideoHolder videoHolder, int position) {
        // Holders are recycled, so every listener below is set again on each bind and captures the
        // video at this position.
        final Video item = mVideoList.get(position);
        videoHolder.title.setText(item.getTitle());
        Picasso.with(mContext)
                .load(item.getThumbnail())
                .into(videoHolder.image);

        //We make the whole View clickable
        videoHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GridActivity) mContext).handleItemClick(item);
            }
        });
        // The label must be set before any click, because the like handler reads the button text
        // to decide between like and unlike.
        setLikeStatus(videoHolder, item);
        videoHolder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, a button showing the unlike label makes handleLike remove the url;
                // any other label adds it.
                handleLike(videoHolder.like.getText().toString(), item);
            }
        });

        // Both branches set visibility and backgrounds, because a recycled holder keeps whatever
        // the previous item set.
        if (!item.getUrl().contains("youtube")) {
            videoHolder.hide.setVisibility(View.GONE);
            videoHolder.background.setBackgroundColor(Color.parseColor("#FFF790"));
            videoHolder.layout.setBackgroundColor(Color.parseColor("#FFF790"));
        } else {
            videoHolder.hide.setVisibility(View.VISIBLE);
            videoHolder.background.setBackgroundResource(R.drawable.recyclerview_selector_background);
            videoHolder.layout.setBackgroundColor(Color.parseColor("#ffffff"));
            videoHolder.hide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is dropped from the shared list before the activity is told, and
                    // notifyDataSetChanged then rebinds all rows from the shortened list.
                    mVideoList.remove(item);
                    ((GridActivity) mContext).handleHideClick(item);
                    GridAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }


    //This just sets the button status (like/unlike) according to the status of the video item.
    public void setLikeStatus(final VideoHolder holder, final Video item) {
        // Favourites look like [{"url":…,"title":…,"id":…,"thumbnail":…}], and matching is by url
        // only. If any stored object has the item's url, the label becomes unlike.
        if (item.getUrl().contains("youtube")) {
            holder.like.setVisibility(View.VISIBLE);
            String favorites = PreferencesManager.getInstance(mContext).getFavourites();
            boolean itemIsPresent = false;
            // An empty string means nothing is saved, and the button label is not touched in that
            // case.
            if (!favorites.equals("")) {
                try {
                    JSONArray favoritesArray = new JSONArray(favorites);
                    for (int i = 0; i < favoritesArray.length(); i++) {
                        JSONObject json = favoritesArray.getJSONObject(i);
                        if (json.has("url") && json.get("url").equals(item.getUrl())) {
                            itemIsPresent = true;
                            break;
                        }
                    }
                    if (itemIsPresent) {
                        holder.like.setText(mContext.getString(R.string.action_unlike));
                    } else {
                        holder.like.setText(mContext.getString(R.string.action_like));
                    }
                } catch (JSONException e) {
                    // If the stored text is not a valid array, the error is logged and the label
                    // stays unchanged.
                    e.printStackTrace();
                }
            }
        } else {
            holder.like.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike rebuilds the array without entries carrying this url and saves it locally only. Like
     * appends a new entry, saves it, then reports the like to the server.
     */
    private void handleLike(String text, Video item) {
        JSONArray favoritesArray;
        String favorites = PreferencesManager.getInstance(mContext).getFavourites();
        if (text.equals(mContext.getString(R.string.action_unlike))) {
            if (!favorites.equals("")) {
                try {
                    favoritesArray = new JSONArray(favorites);
                    JSONArray newFavorites = new JSONArray();
                    for (int i = 0; i < favoritesArray.length(); i++) {
                        JSONObject json = favoritesArray.getJSONObject(i);
                        // json.get throws JSONException for an entry without "url". That is caught
                        // below, so nothing is saved.
                        if (!json.get("url").equals(item.getUrl())) {
                            newFavorites.put(json);
                        }
                    }
                    PreferencesManager.getInstance(mContext).setFavourites(newFavorites.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                if (favorites.equals("")) {
                    favoritesArray = new JSONArray();
                } else {
                    favoritesArray = new JSONArray(favorites);
                }
                JSONObject obj = new JSONObject();
                obj.put("url", item.getUrl());
                obj.put("title", item.getTitle());
                obj.put("id", item.get_Id());
                obj.put("thumbnail", item.getThumbnail());
                // The new entry goes at the end with the same four keys that setLikeStatus and the
                // favourites list read.
                favoritesArray.put(obj);
                PreferencesManager.getInstance(mContext).setFavourites(favoritesArray.toString());

                // The request starts only after the local save. Both outcomes are only logged, and
                // the saved favourite stays either way.
                RequestClient.getApiService().likeVideo(item.get_Id(), new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        Log.e("LIKE", "SUCCESS");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e("LIKE", "ERROR");
                    }

                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // This runs whichever branch ran, even after a JSON error, so every row's label is
        // recomputed from the saved string.
        notifyDataSetChanged();
    }


    /**
     * Looks up each child view once per inflated item, so binding only sets content.
     */
    protected static class VideoHolder extends RecyclerView.ViewHolder {

        public View layout;
        public View background;
        public ImageView image;
        public TextView title;
        public Button like;
        public View hide;


        public VideoHolder(View itemView) {
            super(itemView);
            // The root item view itself serves as the whole-card click target and also gets a
            // background colour.
            layout = itemView;
            background = itemView.findViewById(R.id.layout_background);
            image = (ImageView) itemView.findViewById(R.id.list_item_preview);
            title = (TextView) itemView.findViewById(R.id.list_item_title);
            like = (Button) itemView.findViewById(R.id.like_button);
            hide = itemView.findViewById(R.id.layout_hide);
        }
    }
}
