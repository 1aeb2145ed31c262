/*
 * Plays the stream URL taken from the launching intent in full screen, with the screen kept on. A
 * dialog that can't be cancelled covers the wait until the player is prepared; preparation
 * dismisses it and starts playback. After that, a small spinner follows the player's buffering
 * start and end events. A setup failure dismisses the dialog and shows a toast, and a playback
 * error also leaves the activity.
 */
package com.sollera.ebc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

public class VideoViewActivity extends Activity {

        /**
         * Used only when the intent has no extras at all; otherwise the "videoUrl" extra replaces
         * it.
         */
        public String VideoURL = "http://techslides.com/demos/sample-videos/small.mp4";

        MediaController mediacontroller;
        VideoView videoview;
        ProgressDialog pDialog;
        boolean isFirstBuffer = true;
        ProgressBar pBar;
        String channelName = "";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestFeature has to come before setContentView, so the window setup comes first.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE); //Title bar Hide
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//Full Screen
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            setContentView(R.layout.videoview_main);

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                VideoURL = getIntent().getExtras().getString("videoUrl");
                channelName = getIntent().getExtras().getString("ChannelName");
            }

            videoview = (VideoView) findViewById(R.id.VideoView);

            pBar = (ProgressBar) findViewById(R.id.progressBar2);


            pBar.setVisibility(View.INVISIBLE);


            pDialog = new ProgressDialog(this);
            pDialog.getWindow().setBackgroundDrawableResource(R.color.colorplayer);
            pDialog.setMessage("Buffering " + channelName + " ...");
            pDialog.setIndeterminate(false);
            // Because the dialog can't be cancelled, the key listener below is the only way back
            // out while buffering.
            pDialog.setCancelable(false);
            pDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        pDialog.dismiss();
                        onBackPressed();
                    }
                    // Returning false leaves the key event unconsumed.
                    return false;
                }
            });

            pDialog.show();

            try{
            // The false argument hides the fast-forward and rewind buttons.
            mediacontroller = new MediaController(this,false);
            mediacontroller.setAnchorView(videoview);

            //get url
            Uri video = Uri.parse(VideoURL);

            //02-bind the video view to Media controller
            videoview.setMediaController(mediacontroller);

            //03-set the path for video
            videoview.setVideoURI(video);

            }catch(Exception e)
            {
                // On a setup failure the activity stays open behind the toast; it does not leave
                // as it does on a playback error.
                pDialog.dismiss();
                Toast toast = Toast.makeText(this, "error :( Try Again", Toast.LENGTH_LONG);
                toast.show();
            }

            videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    pDialog.dismiss();
                    Toast toast = Toast.makeText(VideoViewActivity.this, "Something went wrong, try other server", Toast.LENGTH_LONG);
                    toast.show();
                    onBackPressed();
                    // Returning true marks the error as handled, so VideoView does not show its
                    // own error dialog.
                    return true;
                }
            });
            videoview.requestFocus();

            //04-finally stream the video now
            videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // The info listener is set on the prepared player, so buffering events are only
                // tracked from this point on.
                public void onPrepared(MediaPlayer mp) {
                    pDialog.dismiss();
                    videoview.start();

                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {

                            // Show the spinner while the stream is buffering
                            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                pBar.setVisibility(View.VISIBLE);
                            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                pBar.setVisibility(View.INVISIBLE);
                            }
                            return false;
                        }
                    });
                }
            });

        }

        @Override
        protected void onDestroy() {
            // A dialog still showing would leak its window.
            pDialog.dismiss();
            // The dialog is dismissed before the super call, while the activity's window still
            // exists.
            super.onDestroy();
        }

    }
