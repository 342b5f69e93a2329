/*
 * Second of the four ad sub-pages, reached from the menu's second button. It follows the same flow
 * as the others and differs only in its layout: startActivity launches it with ads flagged hidden,
 * onCreate inflates the layout, and onClick opens an external web page when the background is
 * tapped.
 */
package pl.ixtano.event.current;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import pl.ixtano.event.ConfAssetManager;
import pl.ixtano.event.ConfBaseActivity;
import pl.ixtano.event.zptchp.R;

public class AdKS6Ixtano2Activity extends ConfBaseActivity implements View.OnClickListener {
    private ConfAssetManager assetManager;

    public static void startActivity(Context context, String title) {
        Intent intent = new Intent(context, AdKS6Ixtano2Activity.class);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(EXTRA_HIDE_ADS, true);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setAdsVisibility(false);

        setContentView(R.layout.activity_ad_ixtano_6ks_2);

        assetManager = ((ConfApplication) getApplicationContext()).getConfAssetManager();

        // The layout must hold a RelativeLayout with this id, and it is the only view given this
        // listener.
        RelativeLayout bg = (RelativeLayout) this.findViewById(R.id.bg_ad_main);
        bg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other id falls through the switch without action.
        switch (v.getId()){
            case (R.id.bg_ad_main):
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri data = Uri.parse("http://vendor-it.example/");
                intent.setData(data);
                startActivity(intent);
                break;
        }
    }
}
