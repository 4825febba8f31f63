/*
 * Robolectric tests of the main screen, each starting from the launcher intent through Device.
 * They check that the application and its shared font are in place and that the list shows each
 * group's title and card in order, laid out side by side. They also check that tapping a row sends
 * DetailAct the group and title, and that both screens show a banner, an ad on demand, and a back
 * action. Ads come from PandoraManager, whose interstitial is an Ad toast, so toasts are counted
 * to see them.
 */
package com.syroren.lalaiegarg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {

    @Test
    public void launcherStartsMainActWithAppsAndItsFont() throws Exception {
        Activity main = Device.launch();

        assertTrue(main instanceof MainAct);
        assertTrue(RuntimeEnvironment.getApplication() instanceof Apps);
        // The font is loaded by the Apps application before any screen starts.
        assertTrue(Apps.font != null);
    }

    @Test
    public void listShowsEachGroupInFileOrderSideBySideWithTitleFontAndCard() throws Exception {
        Activity main = Device.launch();
        LinearLayout rows = (LinearLayout) Device.rows(main);

        assertEquals(2, rows.getChildCount());
        assertEquals(LinearLayout.HORIZONTAL, rows.getOrientation());
        // The second row starting at or after the first row's right edge shows the rows sit side
        // by side, not stacked.
        assertTrue(rows.getChildAt(1).getLeft() >= rows.getChildAt(0).getRight());
        int[] cards = {R.drawable.crd_1, R.drawable.crd_2};
        String[] titles = {"خورشید", "ماه"};
        for (int i = 0; i < 2; i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.track_name);
            assertEquals(titles[i], title.getText().toString());
            // assertSame requires the one shared Typeface instance, not just an equal font.
            assertSame(Apps.font, title.getTypeface());
            ImageView card = rows.getChildAt(i).findViewById(R.id.btn);
            assertEquals(cards[i], shadowOf(card.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void tappingARowOpensDetailActWithItsGroupAndTitle() throws Exception {
        Activity main = Device.launch();

        Device.row(main, 1).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailAct.class.getName(), intent.getComponent().getClassName());
        assertEquals("moon", intent.getStringExtra("group"));
        assertEquals("ماه", intent.getStringExtra("title"));
    }

    @Test
    public void bothScreensShowABannerAnAdOnDemandAndGoBack() throws Exception {
        MainAct main = (MainAct) Device.launch();
        DetailAct detail = Device.open(main, 0).get();
        // Opening DetailAct already shows one interstitial toast.
        assertEquals(1, ShadowToast.shownToastCount());

        for (Activity screen : new Activity[] {main, detail}) {
            // Each banner container holds exactly one child, the label that showPandoraBanner
            // adds.
            assertEquals(1, ((ViewGroup) screen.findViewById(R.id.Banner)).getChildCount());
        }
        main.ads(null);
        detail.ads(null);
        // Each ads call adds one toast, so the count goes 1 + 2 = 3.
        assertEquals(3, ShadowToast.shownToastCount());
        main.back(null);
        detail.back(null);
        assertTrue(main.isFinishing() && detail.isFinishing());
    }
}
