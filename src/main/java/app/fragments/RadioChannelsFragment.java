/*
 * Fetches the channel list from the web service on a background thread each time the fragment
 * starts or reloadData is called, sorts it, then swaps it into the list on the UI thread. The
 * channels list and the adapter's names are kept in the same order, so a tapped position picks the
 * stream URL that RadioChannelPlayerService is started with. Play counts kept by that service
 * drive the most-listened order.
 */
package app.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.App;
import app.services.RadioChannelPlayerService;
import app.services.RadioWebService;
import app.utils.AppSettings;

import haibison.android.fad7.Fad7;
import haibison.android.go.Go;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the web service's radio channels in the order of {@link AppSettings#getRadioChannelsSortBy};
 * a tap plays one.
 */
public class RadioChannelsFragment extends Fad7
{

    private final Go go = App.newGo("RadioChannelsFragment");
    /**
     * Parsed channel objects, index for index with the adapter rows; they are only replaced on the
     * UI thread.
     */
    private final List<JSONObject> channels = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * Makes each list that the given activity shows load again, in the current order.
     */
    public static void reloadData(Context context)
    {
        // The context must be a FragmentActivity, or the cast throws.
        for (Fragment fragment : ((FragmentActivity) context).getSupportFragmentManager().getFragments())
            if (fragment instanceof RadioChannelsFragment) ((RadioChannelsFragment) fragment).loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> RadioChannelPlayerService.IntentBuilder
                .newPlayer(getContext(), Uri.parse(channels.get(position).optString("url"))).start());
        return listView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        loadData();
    }

    private void loadData()
    {
        // Both are taken on the calling thread: the worker needs the application context, and it
        // needs the view to post the result back to the UI thread.
        final Context context = getContext().getApplicationContext();
        final View view = getView();
        new Thread(() -> {
            try
            {
                final JSONArray array = new JSONObject(RadioWebService.fetch(
                        RadioWebService.ServerFactory.getServer(context).getUrlOfRadioChannels())).getJSONArray("channels");
                final List<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
                Comparator<JSONObject> order = (a, b) -> a.optString("name").compareToIgnoreCase(b.optString("name"));
                // Setting 1 sorts by play count, highest first through the negated count, and
                // breaks ties by name. For example, counts of jazz 2, news 1 and classic 0 give
                // jazz, news, classic. Any other setting keeps the case-insensitive name order.
                if (AppSettings.getRadioChannelsSortBy(context) == 1)
                    order = Comparator.<JSONObject>comparingInt(
                            c -> -RadioChannelPlayerService.getPlayCount(context, c.optString("url"))).thenComparing(order);
                Collections.sort(list, order);
                view.post(() -> {
                    channels.clear();
                    channels.addAll(list);
                    adapter.clear();
                    for (JSONObject channel : list) adapter.add(channel.optString("name"));
                });
            }
            catch (Throwable t)
            {
                // Any fetch, JSON or sort failure is only logged, and the list keeps what it
                // showed before.
                go.e(t);
            }
        }).start();
    }

}
