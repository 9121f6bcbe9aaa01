/*
 * Ties the dialog_details layout to typed references for a MaterialButton, a PaperFitView, a
 * CheckerImageView and four TextViews. inflate builds the tree and hands its root to bind, which
 * resolves the seven ids in a fixed order and constructs the holder only when every one is found,
 * so the fields are never null afterwards. The root has to be a ScrollView, and a missing child
 * ends in an exception that names its id.
 */
package com.almetec.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.almetec.app.R;
import com.almetec.app.media.CheckerImageView;
import com.almetec.app.media.PaperFitView;

public final class DialogDetailsBinding implements ViewBinding {
  @NonNull private final ScrollView rootView;

  @NonNull public final MaterialButton btnRotate;

  @NonNull public final PaperFitView paperFit;

  @NonNull public final CheckerImageView preview;

  @NonNull public final TextView tvExplain;

  @NonNull public final TextView tvFacts;

  @NonNull public final TextView tvHeadline;

  @NonNull public final TextView tvWarnings;

  /**
   * Parameter order must match the argument list at the end of bind, so adding or removing a view
   * means changing both together.
   */
  private DialogDetailsBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnRotate,
      @NonNull PaperFitView paperFit, @NonNull CheckerImageView preview,
      @NonNull TextView tvExplain, @NonNull TextView tvFacts, @NonNull TextView tvHeadline,
      @NonNull TextView tvWarnings) {
    this.rootView = rootView;
    this.btnRotate = btnRotate;
    this.paperFit = paperFit;
    this.preview = preview;
    this.tvExplain = tvExplain;
    this.tvFacts = tvFacts;
    this.tvHeadline = tvHeadline;
    this.tvWarnings = tvWarnings;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, nothing is attached, and the root's layout attributes have no container
    // to be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater even when attaching so that it returns the layout root rather
    // than the parent. Attachment is then done by hand, which requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDetailsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run btnRotate, paperFit, preview, tvExplain, tvFacts, tvHeadline, tvWarnings; that
      // order decides which id the failure message names when several are missing.
      id = R.id.btnRotate;
      MaterialButton btnRotate = ViewBindings.findChildViewById(rootView, id);
      if (btnRotate == null) {
        break missingId;
      }

      id = R.id.paperFit;
      PaperFitView paperFit = ViewBindings.findChildViewById(rootView, id);
      if (paperFit == null) {
        break missingId;
      }

      id = R.id.preview;
      // Assigning the found view to a typed local casts it. A view of another class under this id
      // therefore throws ClassCastException rather than taking the missing-view path.
      CheckerImageView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.tvExplain;
      TextView tvExplain = ViewBindings.findChildViewById(rootView, id);
      if (tvExplain == null) {
        break missingId;
      }

      id = R.id.tvFacts;
      TextView tvFacts = ViewBindings.findChildViewById(rootView, id);
      if (tvFacts == null) {
        break missingId;
      }

      id = R.id.tvHeadline;
      TextView tvHeadline = ViewBindings.findChildViewById(rootView, id);
      if (tvHeadline == null) {
        break missingId;
      }

      id = R.id.tvWarnings;
      TextView tvWarnings = ViewBindings.findChildViewById(rootView, id);
      if (tvWarnings == null) {
        break missingId;
      }

      // The root must be a ScrollView, or this cast throws ClassCastException.
      return new DialogDetailsBinding((ScrollView) rootView, btnRotate, paperFit, preview,
          tvExplain, tvFacts, tvHeadline, tvWarnings);
    }
    // id still holds the lookup that just failed, so getResourceName turns it into the readable
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
