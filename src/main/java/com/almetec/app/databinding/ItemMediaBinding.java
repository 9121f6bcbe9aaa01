/*
 * Wraps the item_media layout in a binding that looks up its card root, checker image view and
 * four text views once, so callers reach them through typed fields instead of repeated lookups;
 * both inflate paths end in bind, which fails fast with the resource name of the first view it
 * cannot find.
 */
package com.almetec.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.almetec.app.R;
import com.almetec.app.media.CheckerImageView;

/**
 * Once built, every field refers to a view found under the root, so none of them is ever null.
 */
public final class ItemMediaBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final CheckerImageView thumb;

  @NonNull
  public final TextView tvFit;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvVerdict;

  private ItemMediaBinding(@NonNull MaterialCardView rootView, @NonNull CheckerImageView thumb,
      @NonNull TextView tvFit, @NonNull TextView tvInfo, @NonNull TextView tvName,
      @NonNull TextView tvVerdict) {
    this.rootView = rootView;
    this.thumb = thumb;
    this.tvFit = tvFit;
    this.tvInfo = tvInfo;
    this.tvName = tvName;
    this.tvVerdict = tvVerdict;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMediaBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the card comes back detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is still passed so the root gets matching layout parameters, but attaching here
    // would make inflate return the parent rather than the card, so attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.item_media, parent, false);
    if (attachToParent) {
      // Passing true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMediaBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Each lookup stores its id before searching, so after a break the id belongs to the view that
    // was missing, and later views are not searched.
    missingId: {
      id = R.id.thumb;
      CheckerImageView thumb = ViewBindings.findChildViewById(rootView, id);
      if (thumb == null) {
        break missingId;
      }

      id = R.id.tvFit;
      TextView tvFit = ViewBindings.findChildViewById(rootView, id);
      if (tvFit == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvVerdict;
      TextView tvVerdict = ViewBindings.findChildViewById(rootView, id);
      if (tvVerdict == null) {
        break missingId;
      }

      // The root of this layout must be a MaterialCardView for this cast to succeed.
      return new ItemMediaBinding((MaterialCardView) rootView, thumb, tvFit, tvInfo, tvName,
          tvVerdict);
    }
    // Turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
