package com.syroren.lalaiegarg;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the Pandora ad service, which can't be had here: no network and no real ads. The
 * banner is a plain "Ad" label added to the given container, the interstitial a short "Ad" toast.
 */
public class PandoraManager {

    private final Context context;

    private PandoraManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PandoraManager getInstance(Context context) {
        return new PandoraManager(context);
    }

    public void showPandoraBanner(ViewGroup container) {
        TextView banner = new TextView(container.getContext());
        banner.setText("Ad");
        container.addView(banner);
    }

    public void showPandoraInterstitialAd() {
        Toast.makeText(context, "Ad", Toast.LENGTH_SHORT).show();
    }
}
