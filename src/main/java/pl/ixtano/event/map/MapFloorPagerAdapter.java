/*
 * Supplies one zoomable PhotoView per map floor to the pager in MapActivity and draws the route
 * and the selectable points onto each floor image. Each floor bitmap loads asynchronously; when it
 * arrives the route paths for that floor are drawn onto a copy of it, then point markers onto a
 * further copy if point display is on. In point mode, taps are turned into image coordinates and
 * resolved to the nearest point on that floor within a pixel tolerance, and the result goes to the
 * IPointSelected handler. Created views are kept by position so MapActivity can reach the visible
 * floor and animate paths on it.
 */
package pl.ixtano.event.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import pl.ixtano.event.ConfAssetManager;
import pl.ixtano.event.current.ConfApplication;
import pl.ixtano.event.data.MapLevel;
import pl.ixtano.event.data.MapPoint;
import pl.ixtano.event.data.ModuleBag;
import pl.ixtano.util.UILHelper;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

class MapFloorPagerAdapter extends PagerAdapter {

    private static final String TAG = "MapFloorPagerAdapter";

    private ArrayList<MapLevel> mData;
    private MapRoute mRoute;
    private Context mContext;
    private ConfAssetManager mAssetManager;
    /**
     * One slot per floor, filled in instantiateItem and read by getView; destroyItem does not
     * clear a slot.
     */
    private View[] mViews;
    private Paint mRoutePaint;
    private ArrayList<MapPoint> mPoints;
    private boolean mShowPoints;
    private Paint mPointPaint;
    private Paint mPointBorderFillPaint;
    private Paint mPointBorderStrokePaint;
    private IPointSelected mPointSelectedHandler;
    /**
     * Passed on to both point lookups in ModuleBag, so drawing and tapping treat this point the
     * same way.
     */
    private MapPoint mForbiddenPoint;
    /**
     * Search radius for a tap, passed to ModuleBag together with the image coordinates.
     */
    private static final int TapPointTolerance = 50;

    public MapFloorPagerAdapter(Context context, ArrayList<MapLevel> data, MapRoute route, ArrayList<MapPoint> points, boolean showPoints, MapPoint forbiddenPoint, IPointSelected pointSelectedHandler) {
        mData = data;
        mPoints = points;
        mRoute = route;
        mShowPoints = showPoints;
        mContext = context;
        mPointSelectedHandler = pointSelectedHandler;
        mForbiddenPoint = forbiddenPoint;
        mAssetManager = ((ConfApplication) context.getApplicationContext()).getConfAssetManager();

        mViews = new View[data.size()];

        // Route lines are drawn 8 pixels wide in red, with round joins and caps so path corners
        // and ends look smooth.
        mRoutePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRoutePaint.setStyle(Paint.Style.STROKE);
        mRoutePaint.setStrokeWidth(8);
        mRoutePaint.setColor(Color.RED);
        mRoutePaint.setStrokeJoin(Paint.Join.ROUND);
        mRoutePaint.setStrokeCap(Paint.Cap.ROUND);

        mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointPaint.setStyle(Paint.Style.FILL);
        // All point colours share alpha 178 so the floor image shows through the markers.
        mPointPaint.setColor(Color.argb(178, 0, 159, 60));

        mPointBorderFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointBorderFillPaint.setStyle(Paint.Style.FILL);
        mPointBorderFillPaint.setColor(Color.argb(178, 196, 196, 196));

        mPointBorderStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointBorderStrokePaint.setStyle(Paint.Style.STROKE);
        mPointBorderStrokePaint.setColor(Color.argb(178, 0, 159, 60));
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public View getView(int position) {
        return mViews[position];
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        Log.i(TAG, "instantiateItem");

        PhotoView photoView = new PhotoView(container.getContext());

        final MapLevel level = mData.get(position);

        Uri uriPhysical = mAssetManager.getFilesUri(level.image.url);

        ImageLoader.getInstance().loadImage("file://" + uriPhysical.toString(), ConfApplication.MapDisplayOptions, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        UILHelper.handleImageLoadingFailed(imageUri, view, failReason, mContext);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                        // The route is drawn before the points, so markers end up on top of route
                        // lines.
                        Bitmap bmp = loadedImage;

                        if (mRoute != null) {
                            ArrayList<Path> paths = mRoute.getPathsByLevel(level);
                            bmp = drawRoute(bmp, paths);
                        }

                        if (mData != null && mShowPoints) {
                            bmp = drawPoints(bmp, level);
                        }

                        photoView.setImageBitmap(bmp);
                    }
                }
        );

        mViews[position] = photoView;

        // The tap listener is attached only in point mode, so browsing and route floors cannot be
        // tapped to pick points.
        if (mShowPoints) {
            final PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
            attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    if (mPointSelectedHandler == null) return;

                    // The tap arrives in view coordinates; converting it to image coordinates lets
                    // it be compared with point x and y values at any zoom, and the result is
                    // truncated to int.
                    float[] coords = attacher.translateToImageCoordinates(x, y);
                    MapPoint point = ModuleBag.getPointByXYZ(mPoints, (int) coords[0], (int) coords[1], level.id, true, TapPointTolerance, mForbiddenPoint);
                    mPointSelectedHandler.onPointSelected(point);
                }
            });
        }

        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    private Bitmap drawPoints(Bitmap bitmap, MapLevel level) {
        // The loaded bitmap is copied to a mutable ARGB_8888 bitmap so the canvas can draw on it.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);

        for (MapPoint point : ModuleBag.getPointsByLevelId(mPoints, level.id, true, mForbiddenPoint)) {
            drawPointToSelect(canvas, point);
        }

        return bitmap;
    }

    private void drawPointToSelect(Canvas canvas, MapPoint point) {
        // Drawn in order: a 20-pixel translucent grey disc, a 20-pixel green outline, then a
        // 4-pixel dot over them.
        canvas.drawCircle(point.x, point.y, 20, mPointBorderFillPaint);
        canvas.drawCircle(point.x, point.y, 20, mPointBorderStrokePaint);
        canvas.drawCircle(point.x, point.y, 4, mPointPaint);
    }

    private Bitmap drawRoute(Bitmap bitmap, ArrayList<Path> paths) {
        // Floors the route does not cross keep the original bitmap and skip the copy.
        if (paths == null || paths.isEmpty()) {
            return bitmap;
        }

        // Copied into a mutable RGB_565 bitmap for drawing; this drops any alpha in the floor
        // image.
        bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        Canvas canvas = new Canvas(bitmap);

        for (Path path : paths) {
            canvas.drawPath(path, mRoutePaint);
        }

        return bitmap;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
