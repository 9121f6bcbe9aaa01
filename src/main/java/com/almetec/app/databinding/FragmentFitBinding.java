/*
 * Gives the fragment_fit layout typed handles to seventeen views: two AutoCompleteTextView fields,
 * seven TextInputEditText fields, a MaterialSwitch, a TextInputLayout, a LinearLayout row, a
 * SheetPreviewView, a MaterialButton and three TextViews. Either inflate overload creates the tree
 * and passes its root to bind. bind fetches each view by id in a fixed sequence and builds the
 * holder only after all seventeen are found. The root must be a NestedScrollView, and the first
 * absent id aborts binding with an exception naming it.
 */
package com.almetec.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.almetec.app.R;
import com.almetec.app.fit.SheetPreviewView;

public final class FragmentFitBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as NestedScrollView.
   */
  @NonNull private final NestedScrollView rootView;

  @NonNull public final MaterialButton btnReset;

  @NonNull public final AutoCompleteTextView ddPaper;

  @NonNull public final AutoCompleteTextView ddUnit;

  @NonNull public final TextInputEditText etGap;

  @NonNull public final TextInputEditText etMargin;

  @NonNull public final TextInputEditText etNeeded;

  @NonNull public final TextInputEditText etSheetH;

  @NonNull public final TextInputEditText etSheetW;

  @NonNull public final TextInputEditText etStickerH;

  @NonNull public final TextInputEditText etStickerW;

  /**
   * Typed as the app's SheetPreviewView, so the layout must declare that class, or a subclass,
   * under the preview id. DialogDetailsBinding binds the same id as a CheckerImageView. Both work
   * because each bind searches only the tree it is given.
   */
  @NonNull public final SheetPreviewView preview;

  @NonNull public final LinearLayout rowCustomSheet;

  @NonNull public final MaterialSwitch swRotate;

  /**
   * tilUnit is the TextInputLayout container type, while ddUnit is an AutoCompleteTextView. They
   * are separate views with separate ids.
   */
  @NonNull public final TextInputLayout tilUnit;

  @NonNull public final TextView tvCount;

  @NonNull public final TextView tvDetail;

  @NonNull public final TextView tvSheets;

  /**
   * Parameter order mirrors the argument list in bind. Both views and rootView arrive already
   * resolved and cast, so no check is repeated here.
   */
  private FragmentFitBinding(@NonNull NestedScrollView rootView, @NonNull MaterialButton btnReset,
      @NonNull AutoCompleteTextView ddPaper, @NonNull AutoCompleteTextView ddUnit,
      @NonNull TextInputEditText etGap, @NonNull TextInputEditText etMargin,
      @NonNull TextInputEditText etNeeded, @NonNull TextInputEditText etSheetH,
      @NonNull TextInputEditText etSheetW, @NonNull TextInputEditText etStickerH,
      @NonNull TextInputEditText etStickerW, @NonNull SheetPreviewView preview,
      @NonNull LinearLayout rowCustomSheet, @NonNull MaterialSwitch swRotate,
      @NonNull TextInputLayout tilUnit, @NonNull TextView tvCount, @NonNull TextView tvDetail,
      @NonNull TextView tvSheets) {
    this.rootView = rootView;
    this.btnReset = btnReset;
    this.ddPaper = ddPaper;
    this.ddUnit = ddUnit;
    this.etGap = etGap;
    this.etMargin = etMargin;
    this.etNeeded = etNeeded;
    this.etSheetH = etSheetH;
    this.etSheetW = etSheetW;
    this.etStickerH = etStickerH;
    this.etStickerW = etStickerW;
    this.preview = preview;
    this.rowCustomSheet = rowCustomSheet;
    this.swRotate = swRotate;
    this.tilUnit = tilUnit;
    this.tvCount = tvCount;
    this.tvDetail = tvDetail;
    this.tvSheets = tvSheets;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFitBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means nothing is attached, and the root's layout attributes are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach even when attachToParent is true, because it would then
    // return the parent instead of the NestedScrollView root that bind needs. When attaching,
    // parent must not be null, or addView fails.
    View root = inflater.inflate(R.layout.fragment_fit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFitBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // The seventeen lookups run in the order btnReset through tvSheets, the same order as the
      // constructor's parameters. If several views are missing, the first one in this order is the
      // one reported.
      id = R.id.btnReset;
      MaterialButton btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.ddPaper;
      AutoCompleteTextView ddPaper = ViewBindings.findChildViewById(rootView, id);
      if (ddPaper == null) {
        break missingId;
      }

      id = R.id.ddUnit;
      AutoCompleteTextView ddUnit = ViewBindings.findChildViewById(rootView, id);
      if (ddUnit == null) {
        break missingId;
      }

      id = R.id.etGap;
      TextInputEditText etGap = ViewBindings.findChildViewById(rootView, id);
      if (etGap == null) {
        break missingId;
      }

      id = R.id.etMargin;
      TextInputEditText etMargin = ViewBindings.findChildViewById(rootView, id);
      if (etMargin == null) {
        break missingId;
      }

      id = R.id.etNeeded;
      TextInputEditText etNeeded = ViewBindings.findChildViewById(rootView, id);
      if (etNeeded == null) {
        break missingId;
      }

      id = R.id.etSheetH;
      TextInputEditText etSheetH = ViewBindings.findChildViewById(rootView, id);
      if (etSheetH == null) {
        break missingId;
      }

      id = R.id.etSheetW;
      TextInputEditText etSheetW = ViewBindings.findChildViewById(rootView, id);
      if (etSheetW == null) {
        break missingId;
      }

      id = R.id.etStickerH;
      TextInputEditText etStickerH = ViewBindings.findChildViewById(rootView, id);
      if (etStickerH == null) {
        break missingId;
      }

      id = R.id.etStickerW;
      TextInputEditText etStickerW = ViewBindings.findChildViewById(rootView, id);
      if (etStickerW == null) {
        break missingId;
      }

      id = R.id.preview;
      // The typed assignment casts whatever view carries this id. A plain View or another class
      // here throws ClassCastException instead of breaking to the missing-id path.
      SheetPreviewView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.rowCustomSheet;
      LinearLayout rowCustomSheet = ViewBindings.findChildViewById(rootView, id);
      if (rowCustomSheet == null) {
        break missingId;
      }

      id = R.id.swRotate;
      MaterialSwitch swRotate = ViewBindings.findChildViewById(rootView, id);
      if (swRotate == null) {
        break missingId;
      }

      id = R.id.tilUnit;
      TextInputLayout tilUnit = ViewBindings.findChildViewById(rootView, id);
      if (tilUnit == null) {
        break missingId;
      }

      id = R.id.tvCount;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tvDetail;
      TextView tvDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvDetail == null) {
        break missingId;
      }

      id = R.id.tvSheets;
      TextView tvSheets = ViewBindings.findChildViewById(rootView, id);
      if (tvSheets == null) {
        break missingId;
      }

      // The NestedScrollView cast runs only after all seventeen lookups succeed. A tree whose root
      // is another type therefore fails here with ClassCastException, not with the missing-view
      // message.
      return new FragmentFitBinding((NestedScrollView) rootView, btnReset, ddPaper, ddUnit, etGap,
          etMargin, etNeeded, etSheetH, etSheetW, etStickerH, etStickerW, preview, rowCustomSheet,
          swRotate, tilUnit, tvCount, tvDetail, tvSheets);
    }
    // Reached only by a break, so id is the failed lookup; for example, if every view up to etGap
    // exists but etMargin does not, the message names the etMargin id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
