/*
 * Draws what the client adds only as flat shapes, in the order they were added. Markers are red
 * dots whatever their icon or alpha. Polylines are straight screen segments whatever their
 * geodesic option. zIndex is kept but not used for stacking. The Maps SDK, by contrast, draws
 * icons, honours alpha and geodesic curves, and stacks shapes by zIndex.
 */
package com.google.android.gms.maps.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the map renderer of Google Play services, which these machines do not have. The served
 * Maps client (play-services-maps 17.0.0) loads the class com.google.android.gms.maps.internal.CreatorImpl
 * from the code of the package com.google.android.gms once GooglePlayServicesUtil finds that package on the
 * device; under Robolectric the package's code is the application's, and the tests and the start register
 * the package with Robolectric's package manager (RegistrationSteps.installPlayServices). This class answers
 * the client's Binder calls (ICreator and the delegates it hands out: IMapFragmentDelegate,
 * IGoogleMapDelegate, IProjectionDelegate, IUiSettingsDelegate, ICameraUpdateFactoryDelegate,
 * IBitmapDescriptorFactoryDelegate, IMarkerDelegate, IPolylineDelegate, ITileOverlayDelegate) by their
 * transaction codes. It keeps the camera, markers (position, title, snippet, tag), polylines and tile
 * overlays it is given and answers the camera and the projection (Web Mercator, 256 dp per tile at zoom 0)
 * from them. Its view draws markers as dots, polylines as lines and the shown info window (the view the
 * client's info window adapter makes, else a box with the marker's title); it fetches no tiles and knows no
 * location. A tap on a marker goes to the marker-click
 * listener and, unless that consumes it, shows the marker's info window and centres the camera on it; a
 * tap on the shown info window goes to the info-window-click listener.
 */
public class CreatorImpl extends Binder {
    static final String PKG = "com.google.android.gms.maps.";
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    final Remote creator = new Creator();

    @Override
    protected boolean onTransact(int code, Parcel in, Parcel out, int flags) throws RemoteException {
        return creator.transact(code, in, out, flags);
    }

    static class Creator extends Remote {
        Creator() {
            super("internal.ICreator");
        }

        @Override
        void call(int code, Parcel in, Parcel out) {
            if (code == 2) // newMapFragmentDelegate
                out.writeStrongBinder(new Fragment());
            else if (code == 4) // newCameraUpdateFactoryDelegate
                out.writeStrongBinder(new CameraUpdates());
            else if (code == 5) // newBitmapDescriptorFactoryDelegate: the icons are not drawn
                out.writeStrongBinder(new Remote("model.internal.IBitmapDescriptorFactoryDelegate") {
                    void call(int code, Parcel in, Parcel out) {
                        out.writeStrongBinder(ObjectWrapper.wrap(code).asBinder());
                    }
                });
        }
    }

    /** One Binder interface: checks the caller's interface token and answers by transaction code. */
    static class Remote extends Binder {
        final String descriptor;

        Remote(String name) {
            descriptor = PKG + name;
        }

        @Override
        protected boolean onTransact(int code, Parcel in, Parcel out, int flags) throws RemoteException {
            if (code > LAST_CALL_TRANSACTION)
                return super.onTransact(code, in, out, flags);
            in.enforceInterface(descriptor);
            out.writeNoException();
            call(code, in, out);
            return true;
        }

        void call(int code, Parcel in, Parcel out) {
        }
    }

    static <T> T read(Parcel in, Parcelable.Creator<T> creator) {
        return in.readInt() == 0 ? null : creator.createFromParcel(in);
    }

    static void write(Parcel out, Parcelable value) {
        out.writeInt(value == null ? 0 : 1);
        if (value != null)
            value.writeToParcel(out, 0);
    }

    static <T> T unwrap(Parcel in) {
        IBinder wrapper = in.readStrongBinder();
        return wrapper == null ? null : ObjectWrapper.unwrap(IObjectWrapper.Stub.asInterface(wrapper));
    }

    /** Calls a listener the client handed over (interface internal.NAME) and returns its reply. */
    static Parcel tell(IBinder listener, String name, int code, Object arg) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(PKG + "internal." + name);
        if (arg instanceof IBinder)
            data.writeStrongBinder((IBinder) arg);
        else if (arg != null)
            write(data, (Parcelable) arg);
        try {
            listener.transact(code, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            data.recycle();
        }
        return reply;
    }

    /** The map of a SupportMapFragment. */
    static class Fragment extends Remote {
        final Map map = new Map();

        Fragment() {
            super("internal.IMapFragmentDelegate");
        }

        @Override
        void call(int code, Parcel in, Parcel out) {
            if (code == 1) { // getMap
                out.writeStrongBinder(map);
            } else if (code == 2) { // onInflate
                in.readStrongBinder();
                GoogleMapOptions options = read(in, GoogleMapOptions.CREATOR);
                if (options != null && options.getCamera() != null)
                    map.camera = options.getCamera();
            } else if (code == 4) { // onCreateView
                LayoutInflater inflater = unwrap(in);
                map.view = new Screen(inflater.getContext(), map);
                out.writeStrongBinder(ObjectWrapper.wrap(map.view).asBinder());
            } else if (code == 11) { // isReady
                out.writeInt(1);
            } else if (code == 12) { // getMapAsync
                map.ready(in.readStrongBinder());
            }
        }
    }

    /** A camera update: the position it moves the map to. */
    interface Move {
        CameraPosition from(Map map);
    }

    static class CameraUpdates extends Remote {
        CameraUpdates() {
            super("internal.ICameraUpdateFactoryDelegate");
        }

        @Override
        void call(int code, Parcel in, Parcel out) {
            Move move = null;
            if (code == 1 || code == 2) { // zoomIn, zoomOut
                move = m -> m.zoomed(m.camera.zoom + (code == 1 ? 1 : -1));
            } else if (code == 3) { // scrollBy
                float x = in.readFloat(), y = in.readFloat();
                move = m -> m.at(m.latLng(m.width() / 2f + x, m.height() / 2f + y), m.camera.zoom);
            } else if (code == 4) { // zoomTo
                float z = in.readFloat();
                move = m -> m.zoomed(z);
            } else if (code == 5 || code == 6) { // zoomBy, zoomBy with a focus (taken as the centre)
                float z = in.readFloat();
                move = m -> m.zoomed(m.camera.zoom + z);
            } else if (code == 7) { // newCameraPosition
                CameraPosition p = read(in, CameraPosition.CREATOR);
                move = m -> p;
            } else if (code == 8 || code == 9) { // newLatLng, newLatLngZoom
                LatLng p = read(in, LatLng.CREATOR);
                float z = code == 9 ? in.readFloat() : -1;
                move = m -> m.at(p, z < 0 ? m.camera.zoom : z);
            } else if (code == 10) { // newLatLngBounds: needs the map's size
                LatLngBounds b = read(in, LatLngBounds.CREATOR);
                int pad = in.readInt();
                move = m -> {
                    if (m.width() == 0 || m.height() == 0)
                        throw new IllegalStateException("the map view has no size yet");
                    return m.fit(b, m.width(), m.height(), pad);
                };
            } else if (code == 11) { // newLatLngBounds with a size
                LatLngBounds b = read(in, LatLngBounds.CREATOR);
                int w = in.readInt(), h = in.readInt(), pad = in.readInt();
                move = m -> m.fit(b, w, h, pad);
            }
            out.writeStrongBinder(ObjectWrapper.wrap(move).asBinder());
        }
    }

    /** A GoogleMap: camera, markers, polylines, tile overlays and the listeners of the client. */
    static class Map extends Remote {
        static final float MIN_ZOOM = 2, MAX_ZOOM = 21;
        CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
        int mapType = 1;
        boolean myLocation;
        final UiSettings uiSettings = new UiSettings();
        Screen view;
        final List<Marker> markers = new ArrayList<>();
        final List<Line> lines = new ArrayList<>();
        final List<Remote> overlays = new ArrayList<>();
        View infoView;
        IBinder onCameraChange, onCameraIdle, onCameraMove, onMarkerClick, onInfoWindowClick, infoWindowAdapter;
        IBinder onLoaded;
        int ids;

        Map() {
            super("internal.IGoogleMapDelegate");
        }

        @Override
        void call(int code, Parcel in, Parcel out) {
            switch (code) {
                case 1: write(out, camera); break;
                case 2: out.writeFloat(MAX_ZOOM); break;
                case 3: out.writeFloat(MIN_ZOOM); break;
                // animateCamera lands at once here, so onCameraMove fires a single time after the
                // move, whereas the Maps SDK animates and calls it on every step.
                case 4: case 5: move(unwrap(in), null); break; // moveCamera, animateCamera
                case 6: { Move m = unwrap(in); move(m, in.readStrongBinder()); break; }
                case 7: { Move m = unwrap(in); in.readInt(); move(m, in.readStrongBinder()); break; }
                case 9: { // addPolyline
                    Line line = new Line(this, read(in, PolylineOptions.CREATOR));
                    lines.add(line);
                    out.writeStrongBinder(line);
                    break;
                }
                case 11: { // addMarker
                    Marker marker = new Marker(this, read(in, MarkerOptions.CREATOR));
                    markers.add(marker);
                    out.writeStrongBinder(marker);
                    break;
                }
                case 13: { // addTileOverlay
                    Remote overlay = new Overlay(this);
                    overlays.add(overlay);
                    out.writeStrongBinder(overlay);
                    break;
                }
                case 14: markers.clear(); lines.clear(); overlays.clear(); redraw(); break;
                case 15: out.writeInt(mapType); break;
                case 16: mapType = in.readInt(); break;
                case 21: out.writeInt(myLocation ? 1 : 0); break;
                case 22: myLocation = in.readInt() != 0; break;
                case 25: out.writeStrongBinder(uiSettings); break;
                case 26: out.writeStrongBinder(new Projection(this)); break;
                case 27: onCameraChange = in.readStrongBinder(); break;
                case 30: onMarkerClick = in.readStrongBinder(); break;
                case 32: onInfoWindowClick = in.readStrongBinder(); break;
                case 33: infoWindowAdapter = in.readStrongBinder(); break;
                case 42: onLoaded = in.readStrongBinder(); loaded(); break;
                case 53: ready(in.readStrongBinder()); break;
                case 97: onCameraMove = in.readStrongBinder(); break;
                case 99: onCameraIdle = in.readStrongBinder(); break;
            }
        }

        void ready(IBinder callback) {
            MAIN.post(() -> tell(callback, "IOnMapReadyCallback", 1, this).recycle());
        }

        /** Moves the camera at once and tells the listeners afterwards, as the map's next frame would. */
        void move(Move move, IBinder callback) {
            CameraPosition to = move.from(this);
            float zoom = Math.max(MIN_ZOOM, Math.min(to.zoom, MAX_ZOOM));
            camera = new CameraPosition(to.target, zoom, to.tilt, to.bearing);
            redraw();
            MAIN.post(() -> {
                if (onCameraMove != null) tell(onCameraMove, "IOnCameraMoveListener", 1, null).recycle();
                if (onCameraChange != null) tell(onCameraChange, "IOnCameraChangeListener", 1, camera).recycle();
                if (callback != null) tell(callback, "ICancelableCallback", 1, null).recycle();
                if (onCameraIdle != null) tell(onCameraIdle, "IOnCameraIdleListener", 1, null).recycle();
                loaded();
            });
        }

        /** The map-loaded callback runs once, when the view has a size to draw into. */
        void loaded() {
            IBinder callback = onLoaded;
            if (callback != null && width() > 0) {
                onLoaded = null;
                MAIN.post(() -> tell(callback, "IOnMapLoadedCallback", 1, null).recycle());
            }
        }

        void redraw() {
            if (view != null)
                view.invalidate();
        }

        int width() {
            return view == null ? 0 : view.getWidth();
        }

        int height() {
            return view == null ? 0 : view.getHeight();
        }

        /** Pixels of the whole world at the camera's zoom. */
        double world(float zoom) {
            float density = view == null ? 1 : view.getResources().getDisplayMetrics().density;
            return 256 * density * Math.pow(2, zoom);
        }

        static double x(LatLng p) {
            return (p.longitude + 180) / 360;
        }

        static double y(LatLng p) {
            double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, p.latitude))));
            return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        }

        /**
         * Maps by the camera's target and zoom only, as latLng below does too; the camera's tilt
         * and bearing are ignored, although the Maps SDK's projection takes them into account.
         */
        Point point(LatLng p) {
            double w = world(camera.zoom);
            return new Point((int) Math.round((x(p) - x(camera.target)) * w + width() / 2.0),
                    (int) Math.round((y(p) - y(camera.target)) * w + height() / 2.0));
        }

        LatLng latLng(float px, float py) {
            double w = world(camera.zoom);
            double x = x(camera.target) + (px - width() / 2.0) / w;
            double y = y(camera.target) + (py - height() / 2.0) / w;
            return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
        }

        CameraPosition at(LatLng target, float zoom) {
            return new CameraPosition(target, zoom, camera.tilt, camera.bearing);
        }

        CameraPosition zoomed(float zoom) {
            return at(camera.target, zoom);
        }

        CameraPosition fit(LatLngBounds b, int width, int height, int pad) {
            double dx = x(b.northeast) - x(b.southwest), dy = y(b.southwest) - y(b.northeast);
            if (dx < 0)
                dx += 1;
            double fit = Math.min((width - 2 * pad) / Math.max(dx, 1e-9), (height - 2 * pad) / Math.max(dy, 1e-9));
            float zoom = (float) (Math.log(fit / world(0)) / Math.log(2));
            return at(b.getCenter(), Math.max(MIN_ZOOM, Math.min(zoom, MAX_ZOOM)));
        }

        /** A tap on the view: the info window shown there, or the marker nearest the point. */
        void tap(float x, float y) {
            Marker shown = null, hit = null;
            // A marker counts as hit within 24 dp of its position, whereas the Maps SDK tests the
            // area of the marker's icon.
            double best = 24 * view.getResources().getDisplayMetrics().density;
            for (Marker m : markers) {
                if (m.infoWindow && view.infoWindow(m).contains((int) x, (int) y))
                    shown = m;
                Point p = point(m.position);
                double d = Math.hypot(p.x - x, p.y - y);
                if (m.visible && d <= best) {
                    best = d;
                    hit = m;
                }
            }
            if (shown != null) {
                if (onInfoWindowClick != null)
                    tell(onInfoWindowClick, "IOnInfoWindowClickListener", 1, shown).recycle();
            } else if (hit != null) {
                Parcel reply = onMarkerClick == null ? null : tell(onMarkerClick, "IOnMarkerClickListener", 1, hit);
                boolean consumed = reply != null && reply.readInt() != 0;
                if (reply != null)
                    reply.recycle();
                if (!consumed) {
                    LatLng target = hit.position;
                    hit.showInfoWindow();
                    move(m -> m.at(target, m.camera.zoom), null);
                }
            } else {
                for (Marker m : markers)
                    m.infoWindow = false;
                redraw();
            }
        }
    }

    /** The map's settings: what the client sets, each on until it says otherwise. */
    static class UiSettings extends Remote {
        final boolean[] on = new boolean[22]; // by the code that asks for the setting

        UiSettings() {
            super("internal.IUiSettingsDelegate");
            Arrays.fill(on, true);
        }

        @Override
        void call(int code, Parcel in, Parcel out) {
            if (code == 8) { // all gestures: scroll, zoom, tilt, rotate
                boolean value = in.readInt() != 0;
                Arrays.fill(on, 12, 16, value);
            } else if (code <= 7) {
                on[code + 8] = in.readInt() != 0;
            } else if (code == 16 || code == 18 || code == 20) {
                on[code + 1] = in.readInt() != 0;
            } else if (code < on.length) {
                out.writeInt(on[code] ? 1 : 0);
            }
        }
    }

    static class Projection extends Remote {
        final Map map;

        Projection(Map map) {
            super("internal.IProjectionDelegate");
            this.map = map;
        }

        @Override
        void call(int code, Parcel in, Parcel out) {
            if (code == 1) {
                Point p = unwrap(in);
                write(out, map.latLng(p.x, p.y));
            } else if (code == 2) {
                out.writeStrongBinder(ObjectWrapper.wrap(map.point(read(in, LatLng.CREATOR))).asBinder());
            } else if (code == 3) {
                LatLng nearLeft = map.latLng(0, map.height()), nearRight = map.latLng(map.width(), map.height());
                LatLng farLeft = map.latLng(0, 0), farRight = map.latLng(map.width(), 0);
                LatLngBounds bounds = new LatLngBounds(nearLeft, farRight);
                write(out, new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds));
            }
        }
    }

    static class Marker extends Remote {
        final Map map;
        final String id;
        LatLng position;
        String title, snippet;
        boolean visible, infoWindow;
        float alpha, zIndex;
        IBinder tag;

        Marker(Map map, MarkerOptions options) {
            super("model.internal.IMarkerDelegate");
            this.map = map;
            id = "m" + map.ids++;
            position = options.getPosition();
            title = options.getTitle();
            snippet = options.getSnippet();
            visible = options.isVisible();
            alpha = options.getAlpha();
            zIndex = options.getZIndex();
            map.redraw();
        }

        /**
         * Shows the one info window of the map: the view the client's adapter makes, else the title and
         * snippet; a marker with neither gets none.
         */
        void showInfoWindow() {
            for (Marker m : map.markers)
                m.infoWindow = false;
            map.infoView = null;
            for (int code = 1; visible && map.infoWindowAdapter != null && code <= 2 && map.infoView == null; code++) {
                Parcel reply = tell(map.infoWindowAdapter, "IInfoWindowAdapter", code, this);
                map.infoView = unwrap(reply);
                reply.recycle();
            }
            infoWindow = visible && (map.infoView != null || title != null || snippet != null);
            map.redraw();
        }

        @Override
        void call(int code, Parcel in, Parcel out) {
            switch (code) {
                case 1: map.markers.remove(this); break;
                case 2: out.writeString(id); break;
                case 3: position = read(in, LatLng.CREATOR); break;
                case 4: write(out, position); break;
                case 5: title = in.readString(); break;
                case 6: out.writeString(title); break;
                case 7: snippet = in.readString(); break;
                case 8: out.writeString(snippet); break;
                case 11: showInfoWindow(); return;
                case 12: infoWindow = false; break;
                case 13: out.writeInt(infoWindow ? 1 : 0); break;
                case 14: visible = in.readInt() != 0; infoWindow &= visible; break;
                case 15: out.writeInt(visible ? 1 : 0); break;
                case 16: out.writeInt(in.readStrongBinder() == this ? 1 : 0); break;
                case 17: out.writeInt(System.identityHashCode(this)); break;
                case 25: alpha = in.readFloat(); break;
                case 26: out.writeFloat(alpha); break;
                case 27: zIndex = in.readFloat(); break;
                case 28: out.writeFloat(zIndex); break;
                case 29: tag = in.readStrongBinder(); break;
                case 30: out.writeStrongBinder(tag); break;
            }
            map.redraw();
        }
    }

    static class Line extends Remote {
        final Map map;
        final String id;
        List<LatLng> points;
        int color;
        float width, zIndex;
        boolean visible;
        IBinder tag;

        Line(Map map, PolylineOptions options) {
            super("model.internal.IPolylineDelegate");
            this.map = map;
            id = "pl" + map.ids++;
            points = new ArrayList<>(options.getPoints());
            color = options.getColor();
            width = options.getWidth();
            zIndex = options.getZIndex();
            visible = options.isVisible();
            map.redraw();
        }

        @Override
        void call(int code, Parcel in, Parcel out) {
            switch (code) {
                case 1: map.lines.remove(this); break;
                case 2: out.writeString(id); break;
                case 3: points = in.createTypedArrayList(LatLng.CREATOR); break;
                case 4: out.writeTypedList(points); break;
                case 5: width = in.readFloat(); break;
                case 6: out.writeFloat(width); break;
                case 7: color = in.readInt(); break;
                case 8: out.writeInt(color); break;
                case 9: zIndex = in.readFloat(); break;
                case 10: out.writeFloat(zIndex); break;
                case 11: visible = in.readInt() != 0; break;
                case 12: out.writeInt(visible ? 1 : 0); break;
                case 15: out.writeInt(in.readStrongBinder() == this ? 1 : 0); break;
                case 16: out.writeInt(System.identityHashCode(this)); break;
                case 27: tag = in.readStrongBinder(); break;
                case 28: out.writeStrongBinder(tag); break;
            }
            map.redraw();
        }
    }

    /** A tile overlay: kept, its tiles are not fetched. */
    static class Overlay extends Remote {
        final Map map;
        final String id;
        float zIndex;
        boolean visible = true;

        Overlay(Map map) {
            super("model.internal.ITileOverlayDelegate");
            this.map = map;
            id = "to" + map.ids++;
        }

        @Override
        void call(int code, Parcel in, Parcel out) {
            switch (code) {
                case 1: map.overlays.remove(this); break;
                case 3: out.writeString(id); break;
                case 4: zIndex = in.readFloat(); break;
                case 5: out.writeFloat(zIndex); break;
                case 6: visible = in.readInt() != 0; break;
                case 7: out.writeInt(visible ? 1 : 0); break;
                case 8: out.writeInt(in.readStrongBinder() == this ? 1 : 0); break;
                case 9: out.writeInt(System.identityHashCode(this)); break;
            }
        }
    }

    /** The map's view: plain shapes for what the map holds; taps go to the map. */
    public static class Screen extends View {
        final Map map;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Screen(Context context, Map map) {
            super(context);
            this.map = map;
            // The background follows the map type only when the view is made, so a later
            // setMapType changes no colour, whereas the Maps SDK redraws the map in the new type.
            setBackgroundColor(map.mapType == 0 ? Color.WHITE : Color.rgb(232, 236, 224));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            map.loaded();
        }

        Rect infoWindow(Marker m) {
            Point p = map.point(m.position);
            int w = (int) (paint.measureText(m.title != null ? m.title : String.valueOf(m.snippet)) + 32), h = 64;
            if (map.infoView != null) {
                map.infoView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                w = map.infoView.getMeasuredWidth();
                h = map.infoView.getMeasuredHeight();
            }
            return new Rect(p.x - w / 2, p.y - 24 - h, p.x + w / 2, p.y - 24);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setStrokeWidth(1);
            for (Line l : map.lines) {
                if (!l.visible)
                    continue;
                paint.setColor(l.color);
                paint.setStrokeWidth(l.width);
                for (int i = 1; i < l.points.size(); i++) {
                    Point a = map.point(l.points.get(i - 1)), b = map.point(l.points.get(i));
                    canvas.drawLine(a.x, a.y, b.x, b.y, paint);
                }
            }
            paint.setTextSize(28);
            for (Marker m : map.markers) {
                if (!m.visible)
                    continue;
                Point p = map.point(m.position);
                paint.setColor(Color.RED);
                canvas.drawCircle(p.x, p.y, 12, paint);
                if (m.infoWindow) {
                    Rect box = infoWindow(m);
                    paint.setColor(Color.WHITE);
                    canvas.drawRect(box, paint);
                    if (map.infoView != null) {
                        map.infoView.layout(0, 0, box.width(), box.height());
                        canvas.save();
                        canvas.translate(box.left, box.top);
                        map.infoView.draw(canvas);
                        canvas.restore();
                    } else {
                        paint.setColor(Color.BLACK);
                        canvas.drawText(m.title != null ? m.title : m.snippet, box.left + 16, box.bottom - 24, paint);
                    }
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP)
                map.tap(event.getX(), event.getY());
            return true;
        }

        /** The view the client's info window adapter made for the shown info window, if it made one. */
        public View infoWindow() {
            return map.infoView;
        }

        /** What the map holds, one line a marker or a visible polyline (title and position, or points). */
        public List<String> shown() {
            List<String> shown = new ArrayList<>();
            for (Marker m : map.markers)
                if (m.visible)
                    shown.add("marker " + m.position.latitude + "," + m.position.longitude
                            + (m.title == null ? "" : " " + m.title) + (m.infoWindow ? " (info window)" : ""));
            for (Line l : map.lines)
                if (l.visible)
                    shown.add("line " + l.points.size());
            return shown;
        }
    }
}
