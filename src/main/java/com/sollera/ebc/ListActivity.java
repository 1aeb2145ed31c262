/*
 * Shows a list of channel names and, when one is tapped, fetches that channel's page, takes the
 * first single-quoted ".m3u8" link out of it and opens VideoViewActivity with it. onCreate
 * replaces channelsList with the result of AESUtils.d, and LoadChannelsList expects that result as
 * "name,url" entries joined by "~". Those entries fill two parallel lists: names feed the adapter,
 * and URLs are looked up by the same position. getLinks runs one Volley request at a time and
 * passes a matching response to TokenizeLinkAndPlay. ClickCount, hadFirstClick and
 * isFirstBackPressed decide when the interstitial ad shows on taps, on return to this screen and
 * on back presses.
 */
package com.sollera.ebc;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class ListActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Built once in onCreate and reused for every playback; each launch overwrites its "videoUrl"
     * and "ChannelName" extras.
     */
    Intent VideoIntent;
    private ListView mainListView;
    private ArrayAdapter<String> listAdapter;
    ProgressBar myPbar;

    Button RateBt, ShareBt;
    InterstitialAd mInterstitialAd;
    // One queue for all fetches, made on the first click.
    private RequestQueue queue;


    /**
     * onCreate overwrites this with AESUtils.d of it; if that call throws, the value stays as it
     * is and LoadChannelsList still splits it.
     */
    String channelsList = "62595501A9D6C469F1281C1CB13BD6E5851795F72A9B5D3BB21D327D7FE3307FDB3765319BCCC1A8A6FD75E6BBC8C80E0A94A912425F9C9524980FA13E7FE618A8BB1DE6C22E6784233CDB06E619FB6A68D6B74DBD757E3DA870D585904BF4B9256D9DF6ECE48D5F457FD65F2BD171B9A8BB1DE6C22E6784233CDB06E619FB6A0AB587C1B891778A1BF3087B4EF1950633DF2AB1C29CA7263BF61B5C2625EA02E013744DA1803DA48CDCCAA1A3EFAF78E6164E69341179DE487E439E92D5EE48AAA2C95B26D686F6DCF8990FB48795A2E23B76822FF0E4AB28F0AE4AE920115B9C73E1AF9A3027FA9EDBBC84500620305FA8599958760A5799ECE5B2753352B1963B7D4210EC2E9A0306741B0524273B073036B165199E786A07DCEDEC3E8260CB8EE265ED97C23AF1A369F6DCE8D5CDE23B76822FF0E4AB28F0AE4AE920115BEA667EB8068E33FCC2CAC86944539B62D3BDAA9F59152833631F4A1B3EB20079963B7D4210EC2E9A0306741B0524273BDAE35A29E27E532F35E86B8DD5E2CB184BDDF99DBA2625D8E7DCF4E7CED79DB7E9B6687E007DA697BC69B0846DCFA7D92193CED9CB591233EA1B20A8EF35B76FCD32442444EB01543CDA85576006F51EF8E40680E6EC75843426F37610FD93742FD756984DF83EEE930FE8CE045528650BB2B882AF12C33227531D6049F385F44EE8BD6D582887D2F8A01D963655F0988154FDEDDFCBBDF1506DB9CA0AE497B350EBC3887FB056B253051C3A72845DF638C3B2319807F74DB224D9227E88EADEE6D38CE198B722CD8C2D06C0730935F0851795F72A9B5D3BB21D327D7FE3307F7673B2BD8DABEAD91052D86B9C4D56DBC03C8994E82CF561053206247B53EAD406C7A2B80D2330E99C882DCD83ADBC44F26728BB05C89A0E8F5F06986FA258BC2197EA03650EF2110C891FDF3DFB8C0C37BB9E094A55A9682BD6493578F0C713F02282AF2505E456499512FC05C8672292DE9FCFAB586055587BAEBF935D6F74E9B6687E007DA697BC69B0846DCFA7D91765BC6284162A9BB2964608431A2CA26FFE37383340D96C867D55021DF84A6378A6E9A0A2F5A4C128E2B19D52EC39370DAFC4BFB6E4621D1094A1550A6E4B83851795F72A9B5D3BB21D327D7FE3307F495D8B6327B6FCE054160D86A4DE09661380EE6B421AF1F0C021573B52E2838EE9B6687E007DA697BC69B0846DCFA7D963FEB82F12EB18DF9FD2E094D7AA74EC39C182FCCF0325A2C0CCCAC6FB62782E37BB9E094A55A9682BD6493578F0C71311C50D39C72F00E8A93FBDFEA3F88A670BB2B882AF12C33227531D6049F385F44EE8BD6D582887D2F8A01D963655F09848AFA6CBCB4D04F959FBA5103D61AD0050EBC3887FB056B253051C3A72845DF676C1C26F2F09A60D691623D7C61364BCD439273E84513D1980A86AA22930259E6FFE37383340D96C867D55021DF84A6378A6E9A0A2F5A4C128E2B19D52EC39376AEBC0DD8723B1C5D7359A636D1686AC5C9A79099DC5201D768D7E6DFCA6185106C7A2B80D2330E99C882DCD83ADBC44FFE703AD7D17D2E7CF4492DDE9B6C9200BB2B882AF12C33227531D6049F385F44EE8BD6D582887D2F8A01D963655F098BF4F54FFD99660F2472408EE90F82CC5963B7D4210EC2E9A0306741B0524273B6F52AC9CA3E857CBD98C9D599C6234D2";
    String[] separatedchannels = null;
    /**
     * Parallel lists: index i of ChannelNameArray is the label at list position i, and index i of
     * ChannelM3U8URLArray is the page URL fetched for that row.
     */
    List<String> ChannelNameArray = new ArrayList<String>();
    List<String> ChannelM3U8URLArray = new ArrayList<String>();

    /**
     * Stays false until the first tap, so onStart shows no ad when the activity first starts.
     */
    boolean hadFirstClick = false;
    /**
     * After the one back press that shows the ad, later presses finish the activity.
     */
    boolean isFirstBackPressed = false;

    //Controll Ad Display
    Boolean AdShouldBeShown = true;
    /**
     * Each tap adds one, so the first tap makes it 0. TokenizeLinkAndPlay shows the ad when it is
     * even (taps 1, 3, 5...) and resets it to -1 when no ad is loaded, which lets onStart show one
     * on return.
     */
    int ClickCount = -1; //count clicks (-1)=no click


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.list_activity);

        // Must run before LoadChannelsList at the end of onCreate, which splits the resulting
        // value.
        try {
            channelsList = AESUtils.d(channelsList);
        } catch (Exception e) {
            e.printStackTrace();

        }

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // A shown interstitial is reloaded when it closes, and when it opens if it no longer
        // reports loaded, so later isLoaded checks can pass again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (!mInterstitialAd.isLoaded()) {
                    requestNewInterstitial();
                }
            }
        });
        // Starts loading the first ad now, so one may be ready by the first tap or back press.
        requestNewInterstitial();
        VideoIntent = new Intent(this, VideoViewActivity.class);

        RateBt = (Button) findViewById(R.id.button_Rate);
        ShareBt = (Button) findViewById(R.id.button_Share);
        myPbar = (ProgressBar) findViewById(R.id.progressBar);
        myPbar.setVisibility(View.GONE);
        RateBt.setOnClickListener(this);
        ShareBt.setOnClickListener(this);

        mainListView = (ListView) findViewById(R.id.list);

        // The adapter reads ChannelNameArray itself, so the rows LoadChannelsList adds at the end
        // of onCreate appear without a new adapter.
        listAdapter = new ArrayAdapter<String>(ListActivity.this, R.layout.row, ChannelNameArray);


        mainListView.setAdapter(listAdapter);

        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Counted before the fetch, so a failed fetch still moves the ad cycle forward.
                ClickCount = ClickCount + 1;
                //get link from website...
                hadFirstClick = true;
                // The tapped position selects both the page URL and the name passed on to the
                // player.
                getLinks(ChannelM3U8URLArray.get(position), ChannelNameArray.get(position));

            }
        });
        LoadChannelsList();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    public void onStart() {
        super.onStart();
        // If TokenizeLinkAndPlay reset ClickCount to -1 because no ad was loaded, coming back here
        // shows the ad once it has loaded and sets the count to 0. The next tap then makes it 1,
        // an odd count, so that tap shows no ad.
        if (ClickCount == -1 && mInterstitialAd.isLoaded() && hadFirstClick) {
            mInterstitialAd.show();
            ClickCount = ClickCount + 1;
        }

    }

    @Override
    public void onBackPressed()
    {
        // With no loaded ad, the first press already finishes; otherwise it shows the ad, and only
        // a later press finishes.
        if(!isFirstBackPressed && mInterstitialAd.isLoaded()) {

            mInterstitialAd.show();
            isFirstBackPressed = true;
            Toast toast = Toast.makeText(this, "Press Back 2 Times to close", Toast.LENGTH_LONG);
            toast.show();
        }
        else {
            finish();
        }
    }




    /**
     * url is the page URL to fetch. The list is disabled until a response or an error arrives, so
     * only one fetch runs at a time.
     */
    public void getLinks(final String url, final String tvname) {

        // The spinner and the disabled list stay in place until one of the response or error
        // branches below restores both.
        myPbar.setVisibility(View.VISIBLE);
        mainListView.setEnabled(false);
        // Instantiate the RequestQueue.
        if (queue == null) queue = Volley.newRequestQueue(getApplicationContext());

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Only a non-empty body that mentions ".m3u8" is passed on, so
                        // TokenizeLinkAndPlay always finds the marker. Removing whitespace turns
                        // "src = 'h/a.m3u8'" into "src='h/a.m3u8'".
                        if (!response.isEmpty() && response.contains(".m3u8")) {
                            // Remove all space...
                            String result = response.replaceAll("\\s+", "");
                            TokenizeLinkAndPlay(result, tvname);
                            // The list is re-enabled after TokenizeLinkAndPlay returns, even when
                            // it returned null.
                            mainListView.setEnabled(true);
                            myPbar.setVisibility(View.GONE);
                        } else {
                            showToast(" Error, Please try again. ");
                            mainListView.setEnabled(true);
                            myPbar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP failure lands here; the list comes back so the user can tap
                // again.
                mainListView.setEnabled(true);
                myPbar.setVisibility(View.GONE);
                showToast(" Connection Error, check your internet! ");
            }
        });

        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    public void onClick(View view) {

        if (view.getId() == RateBt.getId()) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sollera.ebc")));
            } catch (ActivityNotFoundException noStore) {
            }
        } else if (view.getId() == ShareBt.getId()) {
            try {
                // Sends the share text through a chooser; any failure to start it is ignored.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String sAux = "\nWatch ALL Ethiopian TV Stations LIVE\n\n";
                sAux = sAux + "https://play.google.com/store/apps/details?id=com.sollera.ebc \n\n";
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "choose one"));
            } catch (Exception e) {

            }
        }
    }

    /**
     * Each "~"-separated entry must contain a comma. The part before the first comma becomes the
     * name, the part after it becomes the URL, and any later comma-separated parts are dropped.
     */
    private void LoadChannelsList() {


        //Split all channels(~)
        separatedchannels = channelsList.split("~");

        // Both lists start empty, so add(i, ...) appends and keeps the names and URLs aligned by
        // index.
        for (int i = 0; i < separatedchannels.length; i++) {

            String[] split = separatedchannels[i].split(",");

            String firstSubString = split[0];
            String secondSubString = split[1];
            ChannelNameArray.add(i, firstSubString);

            ChannelM3U8URLArray.add(i, secondSubString);

        }


    }

    /**
     * Returns the text between the nearest single quote before the first ".m3u8" and the next
     * single quote after it. Example: for "src='h/a.m3u8'", ".m3u8" starts at 8, the opening quote
     * is at 4 and the closing quote at 13, so the result is substring(5, 13) = "h/a.m3u8".
     * With no single quote after ".m3u8" it shows the error toast and returns null.
     */
    public String TokenizeLinkAndPlay(String allSource, final String tvChannelName) {
        // The stream URL is the single-quoted token that contains ".m3u8"
        int index = allSource.indexOf(".m3u8");

        // index is never -1 here because getLinks calls this only when the text contains ".m3u8".
        // With no quote before the marker, lastIndexOf gives -1, and the token starts at 0.
        String sub = allSource.substring(0, index);
        final int startIndex = sub.lastIndexOf("'");

        // The search starts at the marker, so a quote earlier in the text cannot end the token.
        int endIndex = allSource.indexOf("'", index);
        if (endIndex == -1) {
            showToast(" Error, Please try again. ");
            return null;
        }

        final String out = allSource.substring(startIndex + 1, endIndex);


            // The player starts before the ad check, so any ad is shown from this activity while
            // the video screen opens.
            runOnUiThread(new Runnable() {
            public void run() {

                VideoIntent.putExtra("videoUrl", out);
                VideoIntent.putExtra("ChannelName", tvChannelName);
                startActivity(VideoIntent);
                // In Java, -1 % 2 is -1, so a count that was reset stays off this path until
                // onStart or the next tap raises it.
                if (ClickCount % 2 == 0) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        // The reset hands the pending ad to onStart, which shows it when the user
                        // returns from the player.
                        ClickCount = -1;
                    }
                }

            }

        });
        // getLinks ignores this value; the token is mainly used through the launched intent.
        return out;
    }


    /**
     * Uses the application context and centres the toast with 10 pixels of padding on each side.
     */
    private void showToast(String message) {

        Toast mytoast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        mytoast.setGravity(Gravity.CENTER, 0, 0);
        mytoast.getView().setPadding(10, 10, 10, 10);
        mytoast.show();
    }

}
