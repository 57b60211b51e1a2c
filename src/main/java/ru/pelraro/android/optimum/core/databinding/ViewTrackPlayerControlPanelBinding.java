/*
 * Binds the track player control panel, whose views are inflated straight into a parent that the
 * caller supplies. That parent then serves as the binding's root. Unlike the other bindings, there
 * is no inflate overload without a parent, and no option to leave the views detached. bind finds
 * six views by ID: the panel, the begin and end time labels, the track container, the play button
 * and the seek bar.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

@SuppressWarnings("ALL")
public final class ViewTrackPlayerControlPanelBinding implements ViewBinding {
  /**
   * Typed as plain View because the root is whatever container the views were bound from, not a
   * type fixed by the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout panel;

  @NonNull
  public final TextView routeBeginTime;

  @NonNull
  public final TextView routeEndTime;

  @NonNull
  public final RelativeLayout track;

  @NonNull
  public final ImageButton trackPlay;

  @NonNull
  public final SeekBar trackSeek;

  private ViewTrackPlayerControlPanelBinding(@NonNull View rootView, @NonNull LinearLayout panel,
      @NonNull TextView routeBeginTime, @NonNull TextView routeEndTime,
      @NonNull RelativeLayout track, @NonNull ImageButton trackPlay, @NonNull SeekBar trackSeek) {
    this.rootView = rootView;
    this.panel = panel;
    this.routeBeginTime = routeBeginTime;
    this.routeEndTime = routeEndTime;
    this.track = track;
    this.trackPlay = trackPlay;
    this.trackSeek = trackSeek;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTrackPlayerControlPanelBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The explicit check backs the @NonNull contract, since this layout can only be inflated into
    // an existing parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent, so its return value is not
    // kept; bind then searches parent itself for the six IDs.
    inflater.inflate(R.layout.view_track_player_control_panel, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewTrackPlayerControlPanelBinding bind(@NonNull View rootView) {
    int id;
    // The IDs are checked in the order panel, route_begin_time, route_end_time, track, track_play,
    // track_seek, and id keeps the last one tried, so the error names the first absent view.
    missingId: {
      id = R.id.panel;
      LinearLayout panel = ViewBindings.findChildViewById(rootView, id);
      if (panel == null) {
        break missingId;
      }

      id = R.id.route_begin_time;
      TextView routeBeginTime = ViewBindings.findChildViewById(rootView, id);
      if (routeBeginTime == null) {
        break missingId;
      }

      id = R.id.route_end_time;
      TextView routeEndTime = ViewBindings.findChildViewById(rootView, id);
      if (routeEndTime == null) {
        break missingId;
      }

      id = R.id.track;
      RelativeLayout track = ViewBindings.findChildViewById(rootView, id);
      if (track == null) {
        break missingId;
      }

      id = R.id.track_play;
      ImageButton trackPlay = ViewBindings.findChildViewById(rootView, id);
      if (trackPlay == null) {
        break missingId;
      }

      id = R.id.track_seek;
      SeekBar trackSeek = ViewBindings.findChildViewById(rootView, id);
      if (trackSeek == null) {
        break missingId;
      }

      // rootView is stored without a cast, so any container holding the six views can be bound.
      return new ViewTrackPlayerControlPanelBinding(rootView, panel, routeBeginTime, routeEndTime,
          track, trackPlay, trackSeek);
    }
    // Reaching this line means a break fired, so id is the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
