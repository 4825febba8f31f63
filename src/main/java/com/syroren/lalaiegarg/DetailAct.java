/*
 * Plays one group's MP3 from the assets and moves through that group's slide images as playback
 * goes on. onCreate reads the group from the intent extras and prepares the MediaPlayer. It then
 * calls main(), which fills the static lists array_ax (slide names) and array_time (start seconds,
 * with the track length as a last entry) from an XML asset. The pager reads array_ax, while the
 * seek bar listener, the 100 ms UpdateSongTime loop and onResume turn the player position in
 * seconds into a page index through array_time. finalTime must be known before main() runs, and
 * onPause stops the loop and saves the position under the group name.
 */
package com.syroren.lalaiegarg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DetailAct extends AppCompatActivity {

    /**
     * Set from the intent extras in onCreate; GROUP_NAME picks the MP3, the times XML and the
     * slide image names, and is the key for the saved position.
     */
    static String GROUP_NAME = "", title_NAME = "";
    private static double finalTime = 0;
    public MediaPlayer mediaPlayer;
    DemoCollectionPagerAdapter mDemoCollectionPagerAdapter;
    ViewPager mViewPager;
    private ImageView playButton;
    private SeekBar seekbar;
    SharedPreferences sharedPref,sharedPref_alarm_URL;
    SharedPreferences.Editor editor;
    SharedPreferences.Editor editor_alarm_URL;
    private static boolean paused = false;
    static Drawable slideDrawable;
    int downCounter;
    static Context context;

    /**
     * Start second of each slide, matching array_ax by index, plus one trailing entry for the
     * track length; after a full parse it holds one more item than array_ax, and the lookups that
     * read index i + 1 rely on this.
     */
    static ArrayList<Object> array_time = new ArrayList<Object>();
    /**
     * Slide image names, GROUP_NAME followed by a 1-based number; its size is the pager's page
     * count.
     */
    static ArrayList<Object> array_ax = new ArrayList<Object>();

    static boolean resetDone = false;

    private static String info_img_name = " ";
    int current = 0;
    private double startTime = 0;

    private Handler myHandler = new Handler();
    static String imgName;
    private boolean justStopped = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resets paused first, so the paused check further down lets main() run on every fresh
        // creation.
        clear();
        context = getApplicationContext();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_act);

        PandoraManager.getInstance(this).showPandoraInterstitialAd();

        Bundle b = getIntent().getExtras();
        GROUP_NAME = b.getString("group");
        title_NAME = b.getString("title");


        PandoraManager.getInstance(this).showPandoraBanner((ViewGroup) findViewById(R.id.Banner));


        // Seekbar and play button

        seekbar = (SeekBar) findViewById(R.id.seekBar1);
        playButton = (ImageView) findViewById(R.id.imageButton1);

        getResources();


        try {
            // The asset is read by its offset and length within the package file, and prepare() is
            // synchronous, so duration and position can be read right after.
            AssetFileDescriptor afd = getAssets().openFd("mp3/" + GROUP_NAME + ".mp3");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

        playButton.setImageResource(R.drawable.play);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        seekbar.setClickable(true);

        // Must be set before main() is called below, because main() appends it in whole seconds as
        // the last entry of array_time.
        finalTime = mediaPlayer.getDuration();
        startTime = mediaPlayer.getCurrentPosition();
        resetDone = false;

        // getPreferences gives a file private to this activity.
        sharedPref = getPreferences(MODE_PRIVATE);
        sharedPref_alarm_URL = getSharedPreferences("alarm_URL", MODE_PRIVATE);
        editor = sharedPref.edit();
        editor_alarm_URL=sharedPref_alarm_URL.edit();

        sharedPref.getBoolean("Alarm_first", true);

        // Resets the saved position for this group to zero; onPause writes the current position
        // back under the same key.
        editor.putLong(GROUP_NAME, 0);
        editor.commit();
        // 41 is the default when no counter is stored yet, so the block below runs only on the
        // first visit: it stores today's day, month and year, each reduced by one, and sets the
        // counter to 40.
        downCounter = sharedPref.getInt("counter", 41);

        if (downCounter == 41){

            Time today = new Time(Time.getCurrentTimezone());
            today.setToNow();

            editor.putInt("last_day", today.monthDay-1);
            editor.putInt("last_month", today.month-1);
            editor.putInt("last_year", today.year-1);


            editor.putInt("counter", 40);
            editor.commit();
        }

        downCounter = sharedPref.getInt("counter", 41);


        mediaPlayer.seekTo((int) startTime);
        seekbar.setMax((int) finalTime);
        seekbar.setProgress((int) startTime);

        if (!paused)
            main();


        seekbar.setMax((int) finalTime);
        // Starts playback three seconds after creation; onDestroy removes this pending callback
        // along with the others.
        myHandler.postDelayed(new Runnable() {

            public void run() {
                try {
                    play(findViewById(R.id.imageButton1));
                } catch (Exception e) {
                }
            }
        }, 3000);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mediaPlayer.isPlaying()) {

                    play(findViewById(R.id.imageButton1));

                } else {
                    pause(findViewById(R.id.imageButton1));
                }
            }
        });

        mDemoCollectionPagerAdapter =
                new DemoCollectionPagerAdapter(
                        getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mDemoCollectionPagerAdapter);


        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Runs when the finger lifts; onProgressChanged has already moved the player, so
                // its position is read back and cut to whole seconds.
                startTime = mediaPlayer.getCurrentPosition();
                int current = (int) TimeUnit.MILLISECONDS.toSeconds((long) startTime);

                // Finds the slide whose interval holds the position. Example: with array_time [0,
                // 15, 15, 40, 120] and current 20, index 2 matches (15 <= 20 < 40), the step back
                // moves to index 1 because both start at 15, and the pager shows page 1.
                for (int i = 0; i < array_ax.size(); i++) {
                    if (Integer.parseInt(array_time.get(i).toString()) <= current && current < Integer.parseInt(array_time.get(i + 1).toString())) {
                        // step back to the first slide sharing this start time
                        if (i > 0) {
                            for (; i >= 1 && Integer.parseInt(array_time.get(i).toString()) == Integer.parseInt(array_time.get(i - 1).toString()); i--) {
                            }
                        }
                        mViewPager.setCurrentItem(i);
                        i = array_ax.size();
                    }
                }

                if (!mediaPlayer.isPlaying()) {
                    seekbar.setMax((int) finalTime);
                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user drags seek; the progress that UpdateSongTime sets every 100 ms arrives
                // with fromUser false, so it does not move the player.
                if (mediaPlayer != null && fromUser) mediaPlayer.seekTo(progress);
            }


        });

    }

    private void clear() {
        paused = false;
    }

    // Reads slide names and their start times in seconds; the track length is appended last.
    public static void main() {
        // Both lists are cleared first, so repeated calls rebuild them instead of appending.
        array_ax.clear();
        array_time.clear();

        int id = 1;
        try {
            String name = GROUP_NAME + "times";
            XmlPullParserFactory pullParserFactory;

            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            // Reads temp/<GROUP_NAME>times.xml through the context from Apps, so GROUP_NAME must
            // be set before the call.
            InputStream in = Apps.context.getAssets().open("temp/" + name + ".xml");

            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();

            Document doc;
            try {
                doc = db.parse(in, null);
            } finally {
                in.close();
            }

            doc.getDocumentElement().normalize();

            // Each time element needs min and sec children with integer text; a missing child or a
            // non-numeric value throws, and parsing stops at that element with the trace printed.
            NodeList nodeLst = doc.getElementsByTagName("time");

            for (int s = 0; s < nodeLst.getLength(); s++) {

                Node fstNode = nodeLst.item(s);

                if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
                    // Slides are numbered from 1 in document order; for a group named g they are
                    // g1, g2 and so on, which the fragment loads as img/g1.jpg and onward.
                    array_ax.add(GROUP_NAME + id);
                    id++;

                    Element timeElmnt = (Element) fstNode;
                    NodeList minNmElmntLst = timeElmnt.getElementsByTagName("min");
                    Element minNmElmnt = (Element) minNmElmntLst.item(0);
                    NodeList minNm = minNmElmnt.getChildNodes();
                    Node minText = minNm.item(0);

                    NodeList secNmElmntLst = timeElmnt.getElementsByTagName("sec");
                    Element secNmElmnt = (Element) secNmElmntLst.item(0);
                    NodeList secNm = secNmElmnt.getChildNodes();
                    Node secText = secNm.item(0);

                    // For example, min 1 and sec 30 give 90.
                    int seconds = Integer.parseInt(minText.getNodeValue()) * 60 + Integer.parseInt(secText.getNodeValue());
                    array_time.add(seconds);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Added even when parsing failed, as the end of the last slide's interval; a 125000 ms
        // track adds 125.
        array_time.add((int) TimeUnit.MILLISECONDS.toSeconds((long) finalTime));

        // id ends one past the last slide number, so three slides give slide4.
        info_img_name = "slide" + id;
    }

    /**
     * Makes one DemoObjectFragment per entry of array_ax; the state adapter may destroy off-screen
     * fragments and rebuild them later through getItem.
     */
    public static class DemoCollectionPagerAdapter extends FragmentStatePagerAdapter {
        public DemoCollectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = new DemoObjectFragment();
            Bundle args = new Bundle();
            // Pages are passed 1-based, and the fragment subtracts one to index array_ax.
            args.putInt(DemoObjectFragment.ARG_OBJECT, i + 1);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return array_ax.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return " ";
        }


    }

    /**
     * Rereads duration and position from the player, then starts the 100 ms progress loop.
     * Clearing resetDone lets the reset at position zero run again.
     */
    public void play(View view) {
        finalTime = mediaPlayer.getDuration();
        startTime = mediaPlayer.getCurrentPosition();

        mediaPlayer.start();
        seekbar.setMax((int) finalTime);
        seekbar.setProgress((int) startTime);
        // Starts the UpdateSongTime loop, which posts itself again until onPause or onDestroy
        // removes it.
        myHandler.postDelayed(UpdateSongTime, 100);

        playButton.setImageResource(R.drawable.pause);

        resetDone = false;
    }

    public void pause(View view) {
        mediaPlayer.pause();
        playButton.setImageResource(R.drawable.play);
    }

    /**
     * Runs on myHandler every 100 ms. It copies the player position onto the seek bar, handles the
     * idle reset at position zero, and while playing moves the pager when the position reaches a
     * slide's start second.
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {

            startTime = mediaPlayer.getCurrentPosition();
            seekbar.setProgress((int) startTime);
            // Posted again before the checks below, so the early return after a page change does
            // not end the loop.
            myHandler.postDelayed(this, 100);

            // Position 0 while not playing resets the button icon and returns to the first slide.
            // The resetDone flag limits the else branch to a single run until play() clears it.
            if (startTime == 0 && !mediaPlayer.isPlaying()) {

                if (justStopped) {

                    justStopped = false;
                    playButton.setImageResource(R.drawable.play);
                    mViewPager.setCurrentItem(0);

                } else {

                    if (!resetDone) {
                        playButton.setImageResource(R.drawable.play);
                        mViewPager.setCurrentItem(0);
                        resetDone = true;
                    }
                }
            }

            if (mediaPlayer != null) {
                if (!mediaPlayer.isPlaying()) {

                } else {
                    // Seconds are truncated, so a slide that starts at second 15 matches on every
                    // tick from 15000 to 15999 ms.
                    current = (int) TimeUnit.MILLISECONDS.toSeconds((long) startTime);

                    // Takes the first index whose start equals the current second, which is the
                    // earliest of any slides sharing that time; seconds between start times leave
                    // the page unchanged.
                    for (int i = 0; i < array_time.size(); i++) {
                        if (current == Integer.parseInt(array_time.get(i).toString())) {

                            mViewPager.setCurrentItem(i);
                            return;
                        }
                    }

                }
            }
        }
    };

    @Override
    protected void onPause() {

        // When the position truncates to zero seconds, play() followed by pause() leaves the
        // player paused, the play icon shown and resetDone cleared.
        if ((int) TimeUnit.MILLISECONDS.toSeconds((long) mediaPlayer.getCurrentPosition()) == 0) {

            play(findViewById(R.id.imageButton1));
            pause(findViewById(R.id.imageButton1));

        }

        // Stops the progress loop while the activity is not in front; onResume starts it again
        // through play() if the track is still playing.
        myHandler.removeCallbacks(UpdateSongTime);
        paused = true;


        editor.putLong(GROUP_NAME, (long) startTime);
        editor.commit();


        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // After release the player cannot be used again, so the field is cleared and the pending
        // automatic start is cancelled.
        myHandler.removeCallbacksAndMessages(null);
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;

        super.onDestroy();
    }

    @Override
    protected void onResume() {

        // Only a track still playing is resynced; otherwise the loop stays stopped until the
        // button or the delayed start calls play().
        if (mediaPlayer.isPlaying()) {
            play(findViewById(R.id.imageButton1));

            startTime = mediaPlayer.getCurrentPosition();
            int current = (int) TimeUnit.MILLISECONDS.toSeconds((long) startTime);

            // Same interval search as in onStopTrackingTouch, so the page matches the position at
            // once instead of waiting for the next exact start second.
            for (int i = 0; i < array_ax.size(); i++) {
                if (Integer.parseInt(array_time.get(i).toString()) <= current && current < Integer.parseInt(array_time.get(i + 1).toString())) {
                    if (i > 0) {
                        for (; i >= 1 && Integer.parseInt(array_time.get(i).toString()) == Integer.parseInt(array_time.get(i - 1).toString()); i--) {
                        }
                    }
                    mViewPager.setCurrentItem(i);
                    i = array_ax.size();
                }
            }
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    public static class DemoObjectFragment extends Fragment {
        public static final String ARG_OBJECT = "object";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The last two arguments ensure LayoutParams are inflated
            // properly.
            View rootView = inflater.inflate(R.layout.swip_object,
                    container, false);

            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            Bundle args = getArguments();


            int i = args.getInt(ARG_OBJECT) - 1;

            // Also stored in the static imgName, which therefore names the page created most
            // recently; the pager also builds neighbouring pages, so this is not always the
            // visible one.
            String s = (String) array_ax.get(i);
            imgName = s;

            try {
                // Loads img/<name>.jpg from the assets; if that fails, the trace is printed and
                // the view is returned without the drawable.
                InputStream in = Apps.context.getAssets().open("img/" + s + ".jpg");
                slideDrawable = Drawable.createFromStream(in, null);
                in.close();
                ((ImageView) rootView.findViewById(R.id.image1)).setImageDrawable(slideDrawable);

            } catch (IOException e) {
                e.printStackTrace();
            }


            ((ImageView) rootView.findViewById(R.id.image1)).setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });


            return rootView;
        }
    }

    public void ads(View view) {

        PandoraManager.getInstance(this).showPandoraInterstitialAd();
    }

    public void back(View view) {

        onBackPressed();
    }

    public void shareImage(View v) {


        Intent fileShareIntent = new Intent(Intent.ACTION_SEND);

        fileShareIntent.setType("*/*");

        fileShareIntent.putExtra(Intent.EXTRA_TEXT, title_NAME + "\n" + "\n" + "دریافت برنامه " + getString(R.string.app_name) + " از :" + "\n" + "\n" +
                "https://play.google.com/store/apps/details?id=" + getPackageName());

        fileShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(fileShareIntent, "Share Asset"));
    }

}
