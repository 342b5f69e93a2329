/*
 * Menu page for the ad area, launched with ads hidden. onCreate inflates a layout with five
 * buttons, routes every one of them to this activity's onClick, and shows a long toast from the
 * place_your_add_here string. onClick sends each of the four numbered buttons to its matching
 * sub-page through that page's static startActivity helper. The centre button opens an external
 * web page directly.
 */
package pl.ixtano.event.current;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import pl.ixtano.event.ConfAssetManager;
import pl.ixtano.event.ConfBaseActivity;
import pl.ixtano.event.zptchp.R;

public class AdKS6IxtanoActivity extends ConfBaseActivity implements View.OnClickListener {
    private ConfAssetManager assetManager;

    public static void startActivity(Context context, String title) {
        Intent intent = new Intent(context, AdKS6IxtanoActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(EXTRA_HIDE_ADS, true);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setAdsVisibility(false);

        setContentView(R.layout.activity_ad_ixtano_6ks);

        assetManager = ((ConfApplication) getApplicationContext()).getConfAssetManager();

        Button btn1 = (Button) this.findViewById(R.id.btn1);
        Button btn2 = (Button) this.findViewById(R.id.btn2);
        Button btn3 = (Button) this.findViewById(R.id.btn3);
        Button btn4 = (Button) this.findViewById(R.id.btn4);
        Button btnCenter = (Button) this.findViewById(R.id.btnCenter);

        // With one shared listener, the switch in onClick decides what each button does rather
        // than separate callbacks.
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btnCenter.setOnClickListener(this);

        // Shown each time onCreate runs, using the long toast duration.
        Toast.makeText(this, R.string.place_your_add_here, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case (R.id.btn1):
                // An empty title is stored as the sub-page's EXTRA_TITLE.
                AdKS6Ixtano1Activity.startActivity(this,"");
                break;
            case (R.id.btn2):
                AdKS6Ixtano2Activity.startActivity(this,"");
                break;
            case (R.id.btn3):
                AdKS6Ixtano3Activity.startActivity(this,"");
                break;
            case (R.id.btn4):
                AdKS6Ixtano4Activity.startActivity(this,"");
                break;
            case (R.id.btnCenter):
                // Same web page the sub-pages open when their background is tapped.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri data = Uri.parse("http://vendor-it.example/");
                intent.setData(data);
                startActivity(intent);
                break;
        }
    }
}
