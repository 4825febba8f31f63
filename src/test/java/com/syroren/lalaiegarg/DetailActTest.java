/*
 * Robolectric tests of DetailAct, the screen that a list row opens. Each test launches the app and
 * taps the sun or moon row through Device. It then drives the activity by letting main-looper time
 * pass and by calling the seek bar's listener directly. The tests cover the slide pager, the
 * delayed start of playback and the play/pause image, slide changes tied to the second marks in
 * DetailAct.array_time, seeking, saving the position on pause, and the share intent. DetailAct
 * keeps array_ax, array_time and GROUP_NAME in static fields, and one test changes these directly.
 */
package com.syroren.lalaiegarg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DetailActTest {

    /**
     * Row positions in the main list: 0 is the sun group and 1 the moon group, matching
     * MainActTest's title order.
     */
    private static final int SUN = 0, MOON = 1;

    private static ActivityController<DetailAct> open(int row) throws Exception {
        return Device.open(Device.launch(), row);
    }

    private static ImageView page(DetailAct detail, int slide) {
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            // ARG_OBJECT is one-based, so slide 0 is the fragment whose argument is 1. Only pages
            // the pager has already created can be found, which is why an unmade page ends in the
            // AssertionError.
            if (fragment.getArguments().getInt(DetailAct.DemoObjectFragment.ARG_OBJECT) == slide + 1) {
                return fragment.getView().findViewById(R.id.image1);
            }
        }
        throw new AssertionError("slide " + slide + " has no page");
    }

    private static int shownImage(DetailAct detail) {
        // Finds which drawable resource the play/pause button shows, using Robolectric's record of
        // the resource each drawable was made from.
        return shadowOf(((ImageView) detail.findViewById(R.id.imageButton1)).getDrawable()).getCreatedFromResId();
    }

    /** Drags the seek bar's thumb to millis and holds it there for a moment. */
    private static SeekBar hold(DetailAct detail, int millis) {
        SeekBar bar = detail.findViewById(R.id.seekBar1);
        // Calls the listener in the order a real touch produces: start tracking, then a change
        // flagged as fromUser. The release is left to drag, so after hold the thumb counts as
        // still pressed.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(millis);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, millis, true);
        Device.pass(100);
        return bar;
    }

    /** Drags the seek bar to millis and lets go a little later, as a finger does. */
    private static void drag(DetailAct detail, int millis) {
        SeekBar bar = hold(detail, millis);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void pagerShowsOneSlideImageATimeInLandscape() throws Exception {
        DetailAct detail = open(SUN).get();

        // The sun group has three slides, and the images are named after the group with a
        // one-based suffix.
        assertEquals(3, detail.mViewPager.getAdapter().getCount());
        assertEquals(Arrays.asList("sun1", "sun2", "sun3"), DetailAct.array_ax);
        assertNotNull(page(detail, 0).getDrawable());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());
    }

    @Test
    public void aMissingSlideImageLeavesItsPageEmptyAndAMissingTimesFileGivesNoSlides() throws Exception {
        DetailAct detail = open(SUN).get();
        // sun4 has no image, so its page is created but its ImageView stays without a drawable.
        DetailAct.array_ax.add("sun4");
        detail.mDemoCollectionPagerAdapter.notifyDataSetChanged();
        detail.mViewPager.setCurrentItem(3);
        Device.pass(100);
        assertNull(page(detail, 3).getDrawable());

        // For a group with no times file, main() leaves no slides, yet array_time still holds one
        // entry.
        DetailAct.GROUP_NAME = "none";
        DetailAct.main();
        assertTrue(DetailAct.array_ax.isEmpty());
        assertEquals(1, DetailAct.array_time.size());
    }

    @Test
    public void playStartsAfterThreeSecondsAndTheButtonTogglesIt() throws Exception {
        DetailAct detail = open(SUN).get();
        // Playback waits about three seconds: at 2.9 s it is still stopped, and at 4.0 s it is
        // playing.
        Device.pass(2900);
        assertFalse(detail.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, shownImage(detail));

        Device.pass(1100);
        assertTrue(detail.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause, shownImage(detail));
        SeekBar bar = detail.findViewById(R.id.seekBar1);
        assertEquals(detail.mediaPlayer.getDuration(), bar.getMax());
        // The seek bar follows the player to within 100 ms, and its maximum is the track length
        // that Device supplied.
        assertEquals(detail.mediaPlayer.getCurrentPosition(), bar.getProgress(), 100);

        detail.findViewById(R.id.imageButton1).performClick();
        assertFalse(detail.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, shownImage(detail));
        detail.findViewById(R.id.imageButton1).performClick();
        assertTrue(detail.mediaPlayer.isPlaying());
    }

    @Test
    public void slidesChangeOnlyOnAnExactStartSecondToTheFirstOfEqualOnes() throws Exception {
        DetailAct detail = open(MOON).get();
        // 3000 ms of startup delay plus 3.1 s of audio lands on the second mark of moon's slide 1.
        Device.pass(3000 + 3100);
        assertEquals(1, detail.mViewPager.getCurrentItem());

        // After moving to slide 0 by hand, the pager stays there through a second that starts no
        // slide. It jumps only at the next mark, and the expected indexes follow the moon times
        // file.
        detail.mViewPager.setCurrentItem(0);
        Device.pass(1000);
        assertEquals(0, detail.mViewPager.getCurrentItem());
        Device.pass(1000);
        assertEquals(3, detail.mViewPager.getCurrentItem());
    }

    @Test
    public void stoppedAtPositionZeroReturnsToTheFirstSlideWithThePlayImage() throws Exception {
        DetailAct detail = open(SUN).get();
        Device.pass(3000 + 3500);
        assertEquals(1, detail.mViewPager.getCurrentItem());

        detail.pause(null);
        // Holding the thumb at 0 while paused returns to the first slide, and the button keeps the
        // play image.
        hold(detail, 0);
        assertEquals(0, detail.mViewPager.getCurrentItem());
        assertEquals(R.drawable.play, shownImage(detail));
    }

    @Test
    public void seekReleaseShowsTheSlideWhoseSpanHoldsThePosition() throws Exception {
        DetailAct detail = open(MOON).get();
        Device.pass(3000 + 500);

        // Releasing at 3.5 s seeks the player to second 3 and shows the slide whose span contains
        // that second.
        drag(detail, 3500);
        assertEquals(3, detail.mediaPlayer.getCurrentPosition() / 1000);
        assertEquals(1, detail.mViewPager.getCurrentItem());

        drag(detail, 6500);
        assertEquals(3, detail.mViewPager.getCurrentItem());
        // Fixes the fifth time mark at 7 seconds, so any edit to the moon times file that shifts
        // these spans fails here.
        assertEquals(7, DetailAct.array_time.get(4));
    }

    @Test
    public void leavingSavesThePositionAndComingBackResumesTheSlides() throws Exception {
        ActivityController<DetailAct> controller = open(SUN);
        DetailAct detail = controller.get();
        Device.pass(3000 + 3200);
        // Pausing and then playing again must not restart the audio; about 3.7 s has played when
        // the activity is paused.
        detail.pause(null);
        detail.play(null);
        Device.pass(500);

        controller.pause();
        // The position is saved in the activity's private preferences under the group name; -1
        // would mean the key was never written.
        long saved = detail.getPreferences(0).getLong("sun", -1);
        assertEquals(detail.mediaPlayer.getCurrentPosition(), saved, 100);
        detail.mViewPager.setCurrentItem(0);
        // Resuming restores the slide from the saved position, overriding the hand-set slide 0,
        // and slides keep advancing afterwards.
        controller.resume();
        assertEquals(1, detail.mViewPager.getCurrentItem());
        Device.pass(3000);
        assertEquals(2, detail.mViewPager.getCurrentItem());

        controller.pause().stop().destroy();
        // Destroying the activity releases the player and sets the field to null.
        assertNull(detail.mediaPlayer);
    }

    @Test
    public void shareSendsTheTitleAppNameAndStoreLinkThroughAChooser() throws Exception {
        DetailAct detail = open(MOON).get();

        detail.shareImage(null);

        // The share action starts a chooser that wraps an ACTION_SEND intent. The text begins with
        // the moon row's title and a newline and ends with this package's store link.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("ماه\n"));
        assertTrue(text.contains(detail.getString(R.string.app_name)));
        assertTrue(text.endsWith("https://play.google.com/store/apps/details?id=com.syroren.lalaiegarg"));
    }
}
