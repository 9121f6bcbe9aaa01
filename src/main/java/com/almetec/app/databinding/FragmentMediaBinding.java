/*
 * Ties the fragment_media layout to typed references for three MaterialButtons, a RecyclerView, a
 * LinearProgressIndicator, a SwitchMaterial and a TextView. inflate produces the tree and passes
 * its root to bind, which finds the seven ids in order and constructs the holder only when all are
 * present. The root must be a LinearLayout, and the first missing view stops binding with an
 * exception naming its id.
 */
package com.almetec.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.almetec.app.R;

public final class FragmentMediaBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final MaterialButton btnClear;

  @NonNull public final MaterialButton btnFiles;

  @NonNull public final MaterialButton btnGallery;

  @NonNull public final RecyclerView list;

  @NonNull public final LinearProgressIndicator progress;

  /**
   * The SwitchMaterial class comes from the switchmaterial package, unlike the MaterialSwitch
   * bound in FragmentFitBinding, so the two switch fields have unrelated types.
   */
  @NonNull public final SwitchMaterial swMargin;

  @NonNull public final TextView tvEmpty;

  /**
   * Parameter order matches the call at the end of bind. Adding a view means changing the field
   * list, this signature and that call together.
   */
  private FragmentMediaBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnClear,
      @NonNull MaterialButton btnFiles, @NonNull MaterialButton btnGallery,
      @NonNull RecyclerView list, @NonNull LinearProgressIndicator progress,
      @NonNull SwitchMaterial swMargin, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.btnClear = btnClear;
    this.btnFiles = btnFiles;
    this.btnGallery = btnGallery;
    this.list = list;
    this.progress = progress;
    this.swMargin = swMargin;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMediaBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing is attached, and the root's layout attributes are left without a
    // container to resolve them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the returned view is the layout root rather than the parent.
    // Attachment happens on the next line, which requires a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMediaBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookup order is btnClear, btnFiles, btnGallery, list, progress, swMargin, tvEmpty. Each
      // typed assignment also casts, so a view of the wrong class throws ClassCastException rather
      // than breaking out.
      id = R.id.btnClear;
      MaterialButton btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnFiles;
      MaterialButton btnFiles = ViewBindings.findChildViewById(rootView, id);
      if (btnFiles == null) {
        break missingId;
      }

      id = R.id.btnGallery;
      MaterialButton btnGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnGallery == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.progress;
      LinearProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.swMargin;
      SwitchMaterial swMargin = ViewBindings.findChildViewById(rootView, id);
      if (swMargin == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // The LinearLayout cast happens only after all seven lookups succeed, so a root of another
      // type throws ClassCastException here.
      return new FragmentMediaBinding((LinearLayout) rootView, btnClear, btnFiles, btnGallery, list,
          progress, swMargin, tvEmpty);
    }
    // id holds the lookup that triggered the break; for example, a tree with no progress view
    // produces a message naming the progress id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
