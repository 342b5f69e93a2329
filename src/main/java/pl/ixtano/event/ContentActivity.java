/*
 * Shows one ModuleBag taken from the "data" intent extra, choosing the first rendering that fits:
 * a list of child contents, a single zoomable full-size image, or a column of views built from its
 * blocks. Child rows and internally linked images pass their ModuleBag to handleEventItemClick. On
 * Android before Jelly Bean, text blocks become black TextViews filled by
 * UIUtils.setTextMaybeHtml; newer versions use MarkdownView. When the inherited update check
 * reports SUCCESS, the activity opens MainActivity.
 */
package pl.ixtano.event;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.sacklist.SackOfViewsAdapter;
import com.petebevin.markdown.MarkdownProcessor;

import java.util.ArrayList;
import java.util.List;

import pl.ixtano.event.current.ConfApplication;
import pl.ixtano.event.data.Block;
import pl.ixtano.event.data.Image;
import pl.ixtano.event.data.ModuleBag;
import pl.ixtano.event.zptchp.R;
import pl.ixtano.util.Convert;
import pl.ixtano.util.MarkdownView;

public class ContentActivity extends ConfBaseActivity {
	/**
	 * Set from the application object in onCreate before any branch, so the image branches can
	 * turn asset URLs into local file URIs.
	 */
	private ConfAssetManager assetManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ConfApplication app = (ConfApplication) this.getApplicationContext();
        assetManager = app.getConfAssetManager();

        // Without the "data" extra the method returns before setContentView, so the activity stays
        // without a layout of its own.
        Bundle extras = getIntent().getExtras();
        if (extras == null || !extras.containsKey("data")) {
            return;
        }
        ModuleBag moduleBag = (ModuleBag) extras.getSerializable("data");

        // Contents take priority: a bag with child contents is listed even if it also has a full
        // image or blocks.
        if (moduleBag.contents != null && moduleBag.contents.size() > 0) {
            setContentView(R.layout.listview_content);

            ListView listView = (ListView) findViewById(R.id.mainListView);
            ChaptersAdapter adapter = new ChaptersAdapter(this, R.layout.listview_row_content, moduleBag.contents);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Adapter listAdapter = parent.getAdapter();
                    // Each row item is a child ModuleBag, so a tap opens it the same way as any
                    // other module item.
                    ModuleBag item = (ModuleBag)listAdapter.getItem(position);
                    handleEventItemClick(item, false);
                }
            });
        } else if (moduleBag.isFullImage()) {
            // The image is wrapped in an HTML page instead of an ImageView so the WebView's wide
            // viewport and built-in zoom controls apply.
            Image image = moduleBag.getFullImage();
            String imageUri = "file://"+assetManager.getFilesUri(image.url);
            // Only the pre-Jelly Bean page sets a white body background; both strings leave the
            // body rule open so the next line can close it.
            String html = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ?
                    "<html><head><style type='text/css'>body{margin:auto auto;text-align:center;"
                        +"background-color: white;"
                    : "<html><head><style type='text/css'>body{margin:auto auto;text-align:center;";
            // The img rule of width 100% makes the image fill the page width, and overview mode
            // then fits the whole page on screen.
            html += "} img{width:100%;} </style>";
            html += "</head><body>";
            html += "<img src='" + imageUri + "' />";
            html += "</body></html>";

            MarkdownView markdownView =  new MarkdownView(this);
            WebSettings settings = markdownView.getSettings();
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setBuiltInZoomControls(true);
            markdownView.loadHtmlData(html, true);
            setContentView(markdownView);

        } else if (moduleBag.blockList != null && moduleBag.blockList.size() != 0) {
            // Blocks reuse the list layout, but dividers are removed and padding added so the rows
            // read as one continuous page.
            setContentView(R.layout.listview_content);
            ListView listView = (ListView) findViewById(R.id.mainListView);
            listView.setDivider(null);
            listView.setDividerHeight(0);
            listView.setPadding(space, space, space, space);

            ArrayList<View> viewList = new ArrayList<>();

            // One processor is created for the whole loop and is used only by the pre-Jelly Bean
            // markdown path.
            MarkdownProcessor md = new MarkdownProcessor();
            // Each block becomes at most one view, and the checks run in order: markdown, HTML,
            // image, mail link, URL link. A block that matches none adds no view.
            for (Block block : moduleBag.blockList) {
                if (block.hasMD()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        TextView textView = new TextView(this);
                        textView.setGravity(block.getGravity());
                        String html = md.markdown(block.md);
                        // A markdown result that is only a newline is replaced by a line break
                        // tag, so the empty block still takes up a line.
                        if(html.equalsIgnoreCase("\n"))
                            html = "<br />";

                        UIUtils.setTextMaybeHtml(textView, html);
                        textView.setTextColor(Color.BLACK);
                        viewList.add(textView);
                    } else {
                        // The linkify flag is passed only to MarkdownView; the TextView path for
                        // older devices does not use it.
                        MarkdownView markdownView = new MarkdownView(this, block.linkify);
                        markdownView.setGravity(block.getGravity());
                        markdownView.setPadding(0, 0, 0, space);
                        markdownView.loadMarkdownData(block.md);
                        viewList.add(markdownView);
                    }
                } else if (block.hasHTML()) {//htmlview
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        TextView textView = new TextView(this);
                        textView.setGravity(block.getGravity());
                        UIUtils.setTextMaybeHtml(textView, block.html);
                        textView.setTextColor(Color.BLACK);
                        viewList.add(textView);
                    } else {
                        MarkdownView markdownView = new MarkdownView(this, block.linkify);
                        markdownView.setGravity(block.getGravity());
                        markdownView.loadHtmlData(block.html);
                        viewList.add(markdownView);
                    }
                }else if (block.hasImage()) {//imageview
                    ImageView imageView = new ImageView(this);
                    // There is no top padding, only bottom padding, so images sit flush under the
                    // block before them and keep a gap below.
                    imageView.setPadding(space, 0, space, space);
                    // With a known size the row height is fixed to the image height converted by
                    // Convert.dpToPx and the image is fit inside it; otherwise the row wraps the
                    // image.
                    if (block.image.hasSize()) {
                        imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Convert.dpToPx(block.image.height, this)));
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }

                    // The click listener is added only for images with an internal link, so other
                    // images do not respond to taps.
                    if (block.image.hasInternalUrlLink()) {
                        // Copied into a final local so the anonymous listener can capture it.
                        final ModuleBag linkedImage = block.image;
                        imageView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                handleEventItemClick(linkedImage, false);
                            }
                        });
                    }

                    imageView.setImageURI(assetManager.getFilesUri(block.image.url));

                    viewList.add(imageView);
                } else if (block.hasMailLink()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        TextView textView = new TextView(this);
                        UIUtils.setTextMaybeHtml(textView, block.maillink.toMailLink(""));
                        textView.setGravity(block.getGravity());
                        textView.setTextColor(Color.BLACK);
                        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        viewList.add(textView);
                    } else {
                        MarkdownView markdownView = new MarkdownView(this);
                        // The inline style gives the link the same bottom spacing as the other
                        // blocks and centers it when the block has no alignment of its own.
                        String style = "padding-bottom:" + space + "px;text-align:"+block.getCssTextAlign("center")+";display:block;width:100%;";
                        markdownView.loadHtmlData(block.maillink.toMailLink(style));
                        viewList.add(markdownView);
                    }
                } else if (block.hasUrlLink()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        TextView textView = new TextView(this);
                        UIUtils.setTextMaybeHtml(textView, block.urllink.toHtmlLink(""));
                        textView.setGravity(block.getGravity());
                        textView.setTextColor(Color.BLACK);
                        viewList.add(textView);
                    } else {
                        MarkdownView markdownView = new MarkdownView(this);
                        String style = "padding-bottom:" + space + "px;text-align:"+block.getCssTextAlign("center")+";display:block;width:100%;";
                        markdownView.loadHtmlData(block.urllink.toHtmlLink(style));
                        viewList.add(markdownView);
                    }
                }
            }
            // When no block produced a view, no adapter is set and the list stays empty.
            if(viewList.size() == 0)
                return;
            // The adapter keeps the prebuilt views, so rows are not recycled and each block view
            // stays as it was built.
            BlockViewsAdapter adapter = new BlockViewsAdapter(viewList);
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void performAfterUpdateTask(ITaskCompleted.Status status) {
        // Only a successful update leaves this screen; any other status keeps the current content
        // showing.
        if(status == ITaskCompleted.Status.SUCCESS)
            startActivity(new Intent(this,pl.ixtano.event.MainActivity.class));
    }

    /**
     * Wraps the fixed list of block views for the ListView.
     */
    class BlockViewsAdapter extends SackOfViewsAdapter
    {
        public BlockViewsAdapter(List<View> viewList)
        {
            super(viewList);
        }

        @Override
        protected View newView(int position, ViewGroup parent)
        {
            return new TextView(ContentActivity.this);
        }

    }

}
