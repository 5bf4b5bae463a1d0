/*
 * Stand-in for Mapbox's native renderer (the map's surface, style and layers in native code), which
 * can't be loaded under Robolectric: the AAR ships only Android .so files. The Mapbox packages are
 * instrumented (robolectric.properties), which turns their native methods into no-ops; these
 * shadows give the native methods the map's code depends on a plain Java model instead: the
 * style's layers in order with their properties and filters, its sources with the data set on
 * them, its images, and a Web-Mercator camera over the view size. It draws nothing. A map's surface
 * is created as soon as its native map is, a style "loads" as soon as it is set, camera animations
 * end at once, and rendered-feature queries (at a point or in a box) answer with the point features
 * of the named layers' GeoJSON sources that stand there and pass the layer's filter. The accessors
 * let a test see what the map's layers have added.
 */
package stubs.robolectric;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngQuad;
import com.mapbox.mapboxsdk.maps.Image;
import com.mapbox.mapboxsdk.maps.renderer.MapRenderer;
import com.mapbox.mapboxsdk.storage.FileSource;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.ImageSource;
import com.mapbox.mapboxsdk.style.sources.RasterSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressWarnings("unchecked")
public final class MapboxShadows {

    private MapboxShadows() {
    }

    private static final AtomicLong nextPointer = new AtomicLong(1);
    private static final Map<Long, Layer> layersByPointer = new HashMap<>();
    /** The native map of the last map view, which tests inspect. */
    private static ShadowNativeMapView current;

    /** Ids of the style's layers, bottom first. */
    public static List<String> layerIds() {
        List<String> ids = new ArrayList<>();
        for (Layer layer : current.layers) {
            ids.add(layer.getId());
        }
        return ids;
    }

    public static Source source(String id) {
        return current.sources.get(id);
    }

    /** The features last set on a GeoJSON source. */
    public static List<Feature> features(String sourceId) {
        ShadowGeoJsonSource shadow = Shadow.extract(source(sourceId));
        return shadow.data == null ? new ArrayList<>() : shadow.data.features();
    }

    /** The TileSet a raster source was made from, as the value map Mapbox hands its renderer. */
    public static Map<String, Object> tiles(String sourceId) {
        ShadowRasterSource shadow = Shadow.extract(source(sourceId));
        return (Map<String, Object>) shadow.tiles;
    }

    /** A property set on a layer; expressions come as the arrays Mapbox converts them to. */
    public static Object property(String layerId, String name) {
        for (Layer layer : current.layers) {
            if (layer.getId().equals(layerId)) {
                ShadowLayer shadow = Shadow.extract(layer);
                return shadow.properties.get(name);
            }
        }
        return null;
    }

    /** Where the map's markers (the older annotations API) stand. */
    public static List<LatLng> markers() {
        return new ArrayList<>(current.markers.values());
    }

    /** The last image set on an image source. */
    public static Bitmap image(String sourceId) {
        Source source = source(sourceId);
        return source == null ? null : ((ShadowImageSource) Shadow.extract(source)).image;
    }

    public static boolean hasImage(String name) {
        return current.images.containsKey(name);
    }

    @Implements(className = "com.mapbox.mapboxsdk.maps.NativeMapView", isInAndroidSdk = false)
    public static class ShadowNativeMapView {
        @RealObject
        Object real;

        final List<Layer> layers = new ArrayList<>();
        final Map<String, Source> sources = new LinkedHashMap<>();
        final Map<String, Image> images = new HashMap<>();
        private String styleUrl;
        private double latitude;
        private double longitude;
        private double zoom;
        private double bearing;
        private double pitch;
        private int width = 1;
        private int height = 1;

        /** The map's drawing surface is there at once: its renderer hears of it on the main thread. */
        @Implementation
        protected void nativeInitialize(@ClassName("com.mapbox.mapboxsdk.maps.NativeMapView") Object self, FileSource fileSource,
                                        MapRenderer renderer, float pixelRatio, boolean crossSourceCollisions) {
            new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.callInstanceMethod(renderer, "onSurfaceCreated",
                    ReflectionHelpers.ClassParameter.from(GL10.class, null), ReflectionHelpers.ClassParameter.from(EGLConfig.class, null)));
        }

        @Implementation
        protected void nativeResizeView(int width, int height) {
            current = this;
            this.width = Math.max(1, width);
            this.height = Math.max(1, height);
        }

        @Implementation
        protected void nativeSetStyleUrl(String url) {
            current = this;
            styleUrl = url;
            loadStyle();
        }

        @Implementation
        protected String nativeGetStyleUrl() {
            return styleUrl;
        }

        @Implementation
        protected void nativeSetStyleJson(String json) {
            loadStyle();
        }

        /** A new style starts empty and is ready at once. */
        private void loadStyle() {
            layers.clear();
            sources.clear();
            images.clear();
            new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.callInstanceMethod(real, "onDidFinishLoadingStyle"));
        }

        /** Positions of the map's markers (the older annotations API), by id. */
        final Map<Long, LatLng> markers = new LinkedHashMap<>();

        @Implementation
        protected long[] nativeAddMarkers(Marker[] added) {
            long[] ids = new long[added.length];
            for (int i = 0; i < added.length; i++) {
                ids[i] = nextPointer.getAndIncrement();
                markers.put(ids[i], added[i].getPosition());
            }
            return ids;
        }

        @Implementation
        protected void nativeRemoveAnnotations(long[] ids) {
            for (long id : ids) {
                markers.remove(id);
            }
        }

        @Implementation
        protected boolean nativeIsFullyLoaded() {
            return true;
        }

        // Camera

        @Implementation
        protected void nativeJumpTo(double angle, double latitude, double longitude, double pitch, double zoom, double[] padding) {
            moveTo(angle, latitude, longitude, pitch, zoom);
        }

        @Implementation
        protected void nativeEaseTo(double angle, double latitude, double longitude, long duration, double pitch, double zoom, double[] padding, boolean easing) {
            moveTo(angle, latitude, longitude, pitch, zoom);
            finishAnimation();
        }

        @Implementation
        protected void nativeFlyTo(double angle, double latitude, double longitude, long duration, double pitch, double zoom, double[] padding) {
            moveTo(angle, latitude, longitude, pitch, zoom);
            finishAnimation();
        }

        private void moveTo(double angle, double latitude, double longitude, double pitch, double zoom) {
            this.bearing = angle;
            this.latitude = latitude;
            this.longitude = longitude;
            this.pitch = pitch;
            this.zoom = zoom;
        }

        private void finishAnimation() {
            new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.callInstanceMethod(real, "onCameraDidChange",
                    ReflectionHelpers.ClassParameter.from(boolean.class, true)));
        }

        @Implementation
        protected CameraPosition nativeGetCameraPosition() {
            return new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(zoom).bearing(bearing).tilt(pitch).build();
        }

        @Implementation
        protected LatLng nativeGetLatLng() {
            return new LatLng(latitude, longitude);
        }

        @Implementation
        protected double nativeGetZoom() {
            return zoom;
        }

        private double worldSize() {
            return 512 * Math.pow(2, zoom);
        }

        private double x(double lon) {
            return (lon + 180) / 360 * worldSize();
        }

        private double y(double lat) {
            double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
            return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
        }

        @Implementation
        protected PointF nativePixelForLatLng(double lat, double lon) {
            return new PointF((float) (x(lon) - x(longitude) + width / 2.0), (float) (y(lat) - y(latitude) + height / 2.0));
        }

        @Implementation
        protected LatLng nativeLatLngForPixel(float px, float py) {
            double wx = x(longitude) + px - width / 2.0;
            double wy = y(latitude) + py - height / 2.0;
            double n = Math.PI - 2 * Math.PI * wy / worldSize();
            return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), wx / worldSize() * 360 - 180);
        }

        @Implementation
        protected double nativeGetMetersPerPixelAtLatitude(double lat, double zoom) {
            return Math.cos(Math.toRadians(lat)) * 2 * Math.PI * 6378137 / (512 * Math.pow(2, zoom));
        }

        // Layers

        @Implementation
        protected Layer[] nativeGetLayers() {
            return layers.toArray(new Layer[0]);
        }

        @Implementation
        protected Layer nativeGetLayer(String id) {
            for (Layer layer : layers) {
                if (layer.getId().equals(id)) {
                    return layer;
                }
            }
            return null;
        }

        @Implementation
        protected void nativeAddLayer(long pointer, String before) {
            Layer layer = layersByPointer.get(pointer);
            int index = before == null ? -1 : indexOf(before);
            if (index < 0) {
                layers.add(layer);
            } else {
                layers.add(index, layer);
            }
        }

        @Implementation
        protected void nativeAddLayerAbove(long pointer, String above) {
            int index = indexOf(above);
            layers.add(index < 0 ? layers.size() : index + 1, layersByPointer.get(pointer));
        }

        @Implementation
        protected void nativeAddLayerAt(long pointer, int index) {
            layers.add(Math.max(0, Math.min(index, layers.size())), layersByPointer.get(pointer));
        }

        @Implementation
        protected boolean nativeRemoveLayer(long pointer) {
            return layers.remove(layersByPointer.get(pointer));
        }

        @Implementation
        protected boolean nativeRemoveLayerAt(int index) {
            return index >= 0 && index < layers.size() && layers.remove(index) != null;
        }

        private int indexOf(String id) {
            for (int i = 0; i < layers.size(); i++) {
                if (layers.get(i).getId().equals(id)) {
                    return i;
                }
            }
            return -1;
        }

        // Sources

        @Implementation
        protected Source[] nativeGetSources() {
            return sources.values().toArray(new Source[0]);
        }

        @Implementation
        protected Source nativeGetSource(String id) {
            return sources.get(id);
        }

        @Implementation
        protected void nativeAddSource(Source source, long pointer) {
            sources.put(source.getId(), source);
        }

        @Implementation
        protected boolean nativeRemoveSource(Source source, long pointer) {
            return sources.remove(source.getId()) != null;
        }

        // Images

        @Implementation
        protected void nativeAddImages(Image[] added) {
            for (Image image : added) {
                images.put(ReflectionHelpers.getField(image, "name"), image);
            }
        }

        @Implementation
        protected void nativeRemoveImage(String name) {
            images.remove(name);
        }

        @Implementation
        protected Bitmap nativeGetImage(String name) {
            Image image = images.get(name);
            if (image == null) {
                return null;
            }
            int w = ReflectionHelpers.getField(image, "width");
            int h = ReflectionHelpers.getField(image, "height");
            return Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        }

        /** The point features of the given layers (all when none is named) within 10 of the point. */
        @Implementation
        protected Feature[] nativeQueryRenderedFeaturesForPoint(float x, float y, String[] layerIds, Object[] filter) {
            return nativeQueryRenderedFeaturesForBox(x - 10, y - 10, x + 10, y + 10, layerIds, filter);
        }

        /**
         * The point features of the given layers' GeoJSON sources that stand in the box and pass
         * the layer's filter, top layer first.
         */
        @Implementation
        protected Feature[] nativeQueryRenderedFeaturesForBox(float left, float top, float right, float bottom, String[] layerIds, Object[] filter) {
            List<Feature> hits = new ArrayList<>();
            RectF box = new RectF(left, top, right, bottom);
            for (int i = layers.size() - 1; i >= 0; i--) {
                Layer layer = layers.get(i);
                ShadowLayer shadow = Shadow.extract(layer);
                Source source = sources.get(shadow.sourceId);
                if (layerIds != null && !Arrays.asList(layerIds).contains(layer.getId()) || !(source instanceof GeoJsonSource)) {
                    continue;
                }
                FeatureCollection data = ((ShadowGeoJsonSource) Shadow.extract(source)).data;
                for (Feature feature : data == null ? new ArrayList<Feature>() : data.features()) {
                    Object layerFilter = shadow.properties.get("filter");
                    if (feature.geometry() instanceof Point && (layerFilter == null || Boolean.TRUE.equals(evaluate(layerFilter, feature)))) {
                        Point point = (Point) feature.geometry();
                        PointF at = nativePixelForLatLng(point.latitude(), point.longitude());
                        if (box.contains(at.x, at.y)) {
                            hits.add(feature);
                        }
                    }
                }
            }
            return hits.toArray(new Feature[0]);
        }
    }

    /** The value of a filter expression (as Mapbox hands it over) on a feature: ==, get and literals. */
    private static Object evaluate(Object expression, Feature feature) {
        if (!(expression instanceof Object[])) {
            return expression;
        }
        Object[] parts = (Object[]) expression;
        switch ((String) parts[0]) {
            case "get":
                JsonElement value = feature.getProperty((String) parts[1]);
                if (value == null || !value.isJsonPrimitive()) {
                    return null;
                }
                return value.getAsJsonPrimitive().isBoolean() ? value.getAsBoolean()
                        : value.getAsJsonPrimitive().isNumber() ? (Object) value.getAsDouble() : value.getAsString();
            case "==":
                Object a = evaluate(parts[1], feature);
                Object b = evaluate(parts[2], feature);
                return a instanceof Number && b instanceof Number ? ((Number) a).doubleValue() == ((Number) b).doubleValue() : Objects.equals(a, b);
            default:
                throw new IllegalArgumentException("filter operator not modelled: " + parts[0]);
        }
    }

    /** Keeps a layer's id, source and the properties set on it. */
    @Implements(value = Layer.class, isInAndroidSdk = false)
    public static class ShadowLayer {
        @RealObject
        Layer real;

        String id;
        String sourceId;
        final Map<String, Object> properties = new HashMap<>();

        void init(String id, String sourceId) {
            this.id = id;
            this.sourceId = sourceId;
            long pointer = nextPointer.getAndIncrement();
            ReflectionHelpers.setField(Layer.class, real, "nativePtr", pointer);
            layersByPointer.put(pointer, real);
        }

        @Implementation
        protected String nativeGetId() {
            return id;
        }

        @Implementation
        protected String nativeGetSourceId() {
            return sourceId;
        }

        @Implementation
        protected void nativeSetLayoutProperty(String name, Object value) {
            properties.put(name, value);
        }

        @Implementation
        protected void nativeSetPaintProperty(String name, Object value) {
            properties.put(name, value);
        }

        @Implementation
        protected void nativeSetFilter(Object[] filter) {
            properties.put("filter", filter);
        }

        @Implementation
        protected Object nativeGetVisibility() {
            Object visibility = properties.get("visibility");
            return visibility != null ? visibility : "visible";
        }
    }

    @Implements(value = FillLayer.class, isInAndroidSdk = false)
    public static class ShadowFillLayer extends ShadowLayer {
        @Implementation
        protected void initialize(String id, String sourceId) {
            init(id, sourceId);
        }
    }

    @Implements(value = LineLayer.class, isInAndroidSdk = false)
    public static class ShadowLineLayer extends ShadowLayer {
        @Implementation
        protected void initialize(String id, String sourceId) {
            init(id, sourceId);
        }
    }

    @Implements(value = SymbolLayer.class, isInAndroidSdk = false)
    public static class ShadowSymbolLayer extends ShadowLayer {
        @Implementation
        protected void initialize(String id, String sourceId) {
            init(id, sourceId);
        }
    }

    @Implements(value = CircleLayer.class, isInAndroidSdk = false)
    public static class ShadowCircleLayer extends ShadowLayer {
        @Implementation
        protected void initialize(String id, String sourceId) {
            init(id, sourceId);
        }
    }

    @Implements(value = RasterLayer.class, isInAndroidSdk = false)
    public static class ShadowRasterLayer extends ShadowLayer {
        @Implementation
        protected void initialize(String id, String sourceId) {
            init(id, sourceId);
        }
    }

    /** Keeps a source's id. */
    @Implements(value = Source.class, isInAndroidSdk = false)
    public static class ShadowSource {
        String id;

        @Implementation
        protected String nativeGetId() {
            return id;
        }
    }

    /** Keeps the data last set on a GeoJSON source, as a feature collection. */
    @Implements(value = GeoJsonSource.class, isInAndroidSdk = false)
    public static class ShadowGeoJsonSource extends ShadowSource {
        FeatureCollection data;

        @Implementation
        protected void initialize(String id, Object options) {
            this.id = id;
        }

        @Implementation
        protected void nativeSetFeatureCollection(FeatureCollection features) {
            data = features;
        }

        @Implementation
        protected void nativeSetFeature(Feature feature) {
            data = FeatureCollection.fromFeature(feature);
        }

        @Implementation
        protected void nativeSetGeometry(Geometry geometry) {
            data = FeatureCollection.fromFeature(Feature.fromGeometry(geometry));
        }

        @Implementation
        protected void nativeSetGeoJsonString(String json) {
            data = FeatureCollection.fromJson(json);
        }

        @Implementation
        protected Feature[] querySourceFeatures(Object[] filter) {
            return data == null ? new Feature[0] : data.features().toArray(new Feature[0]);
        }
    }

    /** Keeps the URL or TileSet a raster source was made from. */
    @Implements(value = RasterSource.class, isInAndroidSdk = false)
    public static class ShadowRasterSource extends ShadowSource {
        Object tiles;

        @Implementation
        protected void initialize(String id, Object tiles, int tileSize) {
            this.id = id;
            this.tiles = tiles;
        }
    }

    /** Keeps an image source's corners and its last image. */
    @Implements(value = ImageSource.class, isInAndroidSdk = false)
    public static class ShadowImageSource extends ShadowSource {
        Bitmap image;

        @Implementation
        protected void initialize(String id, LatLngQuad quad) {
            this.id = id;
        }

        @Implementation
        protected void nativeSetImage(Bitmap image) {
            this.image = image;
        }
    }
}
