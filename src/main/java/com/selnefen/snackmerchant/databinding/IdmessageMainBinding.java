/*
 * Binds the idmessage_main layout, a LinearLayout root whose ten TextViews, one ImageView and one
 * nested LinearLayout are resolved by id into final fields. Callers get a binding either from
 * inflate, which inflates the layout and hands its root to bind, or from bind on a view inflated
 * elsewhere. bind looks the twelve views up in field order and exits to a single error path at the
 * first one absent. Otherwise it passes them all to the private constructor, so a returned binding
 * has every field non-null.
 */
package com.selnefen.snackmerchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnefen.snackmerchant.R;

public final class IdmessageMainBinding implements ViewBinding {
  /**
   * The root is kept private; getRoot exposes it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView personAddress;

  @NonNull
  public final TextView personAuthority;

  @NonNull
  public final TextView personBirth;

  @NonNull
  public final TextView personDurationValidity;

  @NonNull
  public final TextView personGender;

  @NonNull
  public final ImageView personHeadImage;

  @NonNull
  public final TextView personIdCard;

  @NonNull
  public final TextView personName;

  @NonNull
  public final TextView personNation;

  @NonNull
  public final TextView personPassPortNumber;

  /**
   * A LinearLayout container found by id, not a TextView like its neighbour personPassPortNumber.
   */
  @NonNull
  public final LinearLayout personPassPortNumberTxt;

  @NonNull
  public final TextView personQianFaCount;

  /**
   * Called only from bind, after every lookup has succeeded; the arguments follow field order.
   */
  private IdmessageMainBinding(@NonNull LinearLayout rootView, @NonNull TextView personAddress,
      @NonNull TextView personAuthority, @NonNull TextView personBirth,
      @NonNull TextView personDurationValidity, @NonNull TextView personGender,
      @NonNull ImageView personHeadImage, @NonNull TextView personIdCard,
      @NonNull TextView personName, @NonNull TextView personNation,
      @NonNull TextView personPassPortNumber, @NonNull LinearLayout personPassPortNumberTxt,
      @NonNull TextView personQianFaCount) {
    this.rootView = rootView;
    this.personAddress = personAddress;
    this.personAuthority = personAuthority;
    this.personBirth = personBirth;
    this.personDurationValidity = personDurationValidity;
    this.personGender = personGender;
    this.personHeadImage = personHeadImage;
    this.personIdCard = personIdCard;
    this.personName = personName;
    this.personNation = personNation;
    this.personPassPortNumber = personPassPortNumber;
    this.personPassPortNumberTxt = personPassPortNumberTxt;
    this.personQianFaCount = personQianFaCount;
  }

  /**
   * Returns the root given to the constructor, not a looked-up child.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IdmessageMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root's layout params are not generated from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IdmessageMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the inflater returns this layout's root rather than the parent. Attaching
    // is then done by addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.idmessage_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IdmessageMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Before each lookup, id is set to the id sought, so breaking out leaves it on the failed
    // view. For example, if person_gender is absent, the four lookups before it succeed and the
    // fifth breaks with id equal to R.id.person_gender. The message names that id, and the
    // remaining seven views are never searched.
    missingId: {
      id = R.id.person_address;
      TextView personAddress = ViewBindings.findChildViewById(rootView, id);
      if (personAddress == null) {
        break missingId;
      }

      id = R.id.person_authority;
      TextView personAuthority = ViewBindings.findChildViewById(rootView, id);
      if (personAuthority == null) {
        break missingId;
      }

      id = R.id.person_birth;
      TextView personBirth = ViewBindings.findChildViewById(rootView, id);
      if (personBirth == null) {
        break missingId;
      }

      id = R.id.person_durationValidity;
      TextView personDurationValidity = ViewBindings.findChildViewById(rootView, id);
      if (personDurationValidity == null) {
        break missingId;
      }

      id = R.id.person_gender;
      TextView personGender = ViewBindings.findChildViewById(rootView, id);
      if (personGender == null) {
        break missingId;
      }

      id = R.id.person_headImage;
      ImageView personHeadImage = ViewBindings.findChildViewById(rootView, id);
      if (personHeadImage == null) {
        break missingId;
      }

      id = R.id.person_idCard;
      TextView personIdCard = ViewBindings.findChildViewById(rootView, id);
      if (personIdCard == null) {
        break missingId;
      }

      id = R.id.person_name;
      TextView personName = ViewBindings.findChildViewById(rootView, id);
      if (personName == null) {
        break missingId;
      }

      id = R.id.person_nation;
      TextView personNation = ViewBindings.findChildViewById(rootView, id);
      if (personNation == null) {
        break missingId;
      }

      id = R.id.person_passPortNumber;
      TextView personPassPortNumber = ViewBindings.findChildViewById(rootView, id);
      if (personPassPortNumber == null) {
        break missingId;
      }

      id = R.id.person_passPortNumberTxt;
      LinearLayout personPassPortNumberTxt = ViewBindings.findChildViewById(rootView, id);
      if (personPassPortNumberTxt == null) {
        break missingId;
      }

      id = R.id.person_qianFa_count;
      TextView personQianFaCount = ViewBindings.findChildViewById(rootView, id);
      if (personQianFaCount == null) {
        break missingId;
      }

      // rootView must be a LinearLayout; any other root type throws ClassCastException here, not a
      // missing-view error.
      return new IdmessageMainBinding((LinearLayout) rootView, personAddress, personAuthority,
          personBirth, personDurationValidity, personGender, personHeadImage, personIdCard,
          personName, personNation, personPassPortNumber, personPassPortNumberTxt,
          personQianFaCount);
    }
    // getResourceName gives the id's full resource name, so the exception names the first view
    // that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
