/*
 * Wraps the dialog_agent_role_pref layout, whose LinearLayout root must hold a Spinner with ID
 * agent_role. inflate builds the tree, and bind resolves the spinner into a final public field.
 */
package ru.pelraro.android.optimum.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.pelraro.android.optimum.core.R;

public final class DialogAgentRolePrefBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner agentRole;

  private DialogAgentRolePrefBinding(@NonNull LinearLayout rootView, @NonNull Spinner agentRole) {
    this.rootView = rootView;
    this.agentRole = agentRole;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAgentRolePrefBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAgentRolePrefBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent contributes only layout params. Attachment, if requested, is the addView call
    // below, which throws NullPointerException when parent is null.
    View root = inflater.inflate(R.layout.dialog_agent_role_pref, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAgentRolePrefBinding bind(@NonNull View rootView) {
    // Looks up the required child; if missing, it is reported by its resource name.
    int id;
    // Only one lookup is made, so reaching the throw always means agent_role was not found under
    // the root.
    missingId: {
      id = R.id.agent_role;
      Spinner agentRole = ViewBindings.findChildViewById(rootView, id);
      if (agentRole == null) {
        break missingId;
      }

      // Casting fails with ClassCastException when bind is given a root that is not a
      // LinearLayout.
      return new DialogAgentRolePrefBinding((LinearLayout) rootView, agentRole);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
