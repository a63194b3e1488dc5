package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.BaseOverlay;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for AMap's AMap controller (com.amap.api:3dmap), whose engine is an Android-only native
 * library. It keeps the markers, polygons and polylines, the camera, the UI settings and the
 * listeners of its MapView, and draws the overlays plainly. A camera change applies at once and
 * its listener is called on the main thread afterwards, as AMap calls it after the change.
 * {@link #click(Point)} is what a tap on the map view does: the topmost marker whose icon holds
 * the point gets the marker-click listener, otherwise the map-click listener gets the point.
 */
public class AMap {
    private static final float MAX_ZOOM = 19;
    private static final LatLng DEFAULT_TARGET = new LatLng(39.908692, 116.397477);
    private static final float DEFAULT_MARKER_RADIUS_DP = 8;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final View view;
    private final float density;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private CameraPosition camera = new CameraPosition(DEFAULT_TARGET, 10);
    private float minZoom = 3;
    /**
     * A box to fit that came before the view had a size; it is fitted once the size is known.
     */
    private CameraUpdate pendingBounds;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;

    AMap(View view) {
        this.view = view;
        this.density = view.getResources().getDisplayMetrics().density;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMinZoomLevel(float zoom) {
        minZoom = zoom;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        return add(markers, new Marker(options, view));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(polygons, new Polygon(options, view));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(polylines, new Polyline(options, view));
    }

    /**
     * Removes every marker, polygon and polyline.
     */
    public void clear() {
        for (List<? extends BaseOverlay> overlays : allOverlays()) {
            for (BaseOverlay overlay : overlays) {
                overlay.remove();
            }
            overlays.clear();
        }
    }

    /**
     * The markers on the map, as AMap's own getMapScreenMarkers gives them.
     */
    public List<Marker> getMapScreenMarkers() {
        purge();
        return new ArrayList<>(markers);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density);
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        // The change applies at once, just as in moveCamera, whereas AMap's animateCamera moves
        // the camera there over a short animation.
        changeCamera(update);
    }

    /**
     * A tap at the point, in the map view's pixels.
     */
    void click(Point point) {
        purge();
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.isVisible() && iconRect(marker, projection).contains(point.x, point.y)) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(point));
        }
    }

    void onSizeChanged() {
        if (pendingBounds != null) {
            changeCamera(pendingBounds);
        }
    }

    void draw(Canvas canvas) {
        purge();
        Projection projection = getProjection();
        for (Polygon polygon : polygons) {
            if (polygon.isVisible()) {
                PolygonOptions options = polygon.getOptions();
                Path path = path(projection, options.getPoints());
                path.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(options.getFillColor());
                canvas.drawPath(path, paint);
                stroke(canvas, path, options.getStrokeColor(), options.getStrokeWidth());
            }
        }
        for (Polyline polyline : polylines) {
            if (polyline.isVisible()) {
                PolylineOptions options = polyline.getOptions();
                stroke(canvas, path(projection, options.getPoints()), options.getColor(), options.getWidth());
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : markers) {
            if (marker.isVisible()) {
                Rect rect = iconRect(marker, projection);
                Bitmap bitmap = iconBitmap(marker);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, null, rect, iconPaint);
                } else {
                    paint.setColor(0xffe8453c);
                    canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), rect.width() / 2f, paint);
                }
            }
        }
    }

    private <T extends BaseOverlay> T add(List<T> overlays, T overlay) {
        overlays.add(overlay);
        view.postInvalidate();
        return overlay;
    }

    @SuppressWarnings("unchecked")
    private List<? extends BaseOverlay>[] allOverlays() {
        return new List[]{markers, polygons, polylines};
    }

    private void purge() {
        for (List<? extends BaseOverlay> overlays : allOverlays()) {
            Iterator<? extends BaseOverlay> iterator = overlays.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().isRemoved()) {
                    iterator.remove();
                }
            }
        }
    }

    private void changeCamera(CameraUpdate update) {
        double zoom = update.zoom;
        pendingBounds = null;
        if (update.bounds != null) {
            int width = view.getWidth() - 2 * update.padding;
            int height = view.getHeight() - 2 * update.padding;
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                pendingBounds = update;
                zoom = camera.zoom;
            } else {
                zoom = Projection.zoomToFit(update.bounds, width, height, density);
            }
        }
        camera = new CameraPosition(update.target, (float) Math.max(minZoom, Math.min(MAX_ZOOM, zoom)));
        view.postInvalidate();
        final CameraPosition position = camera;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                    cameraChangeListener.onCameraChangeFinish(position);
                }
            }
        });
    }

    private Bitmap iconBitmap(Marker marker) {
        BitmapDescriptor icon = marker.getOptions().getIcon();
        return icon != null ? icon.getBitmap() : null;
    }

    private Rect iconRect(Marker marker, Projection projection) {
        Point point = projection.toScreenLocation(marker.getPosition());
        Bitmap bitmap = iconBitmap(marker);
        int size = Math.round(2 * DEFAULT_MARKER_RADIUS_DP * density);
        int width = bitmap != null ? bitmap.getWidth() : size;
        int height = bitmap != null ? bitmap.getHeight() : size;
        int left = Math.round(point.x - marker.getOptions().getAnchorU() * width);
        int top = Math.round(point.y - marker.getOptions().getAnchorV() * height);
        return new Rect(left, top, left + width, top + height);
    }

    private Path path(Projection projection, List<LatLng> points) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point point = projection.toScreenLocation(points.get(i));
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        return path;
    }

    private void stroke(Canvas canvas, Path path, int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }
}
