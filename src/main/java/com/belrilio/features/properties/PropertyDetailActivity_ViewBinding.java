/*
 * Binds the views of PropertyDetailActivity's layout to the activity's fields, wires two click
 * handlers, and can undo all of it later. The constructor looks up each view by resource ID under
 * the given source view, stores it on the target activity, and attaches debounced click listeners
 * that call clickOnCallNow and openRightMenu on the target. Two private fields keep the clickable
 * views so unbind can remove their listeners afterwards. unbind nulls every field the constructor
 * set, detaches both listeners and drops the target, so it can run once per binding; a second call
 * throws.
 */
package com.belrilio.features.properties;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belrilio.R;
import com.belrilio.features.shared.views.ExpandableHeightGridView;
import com.belrilio.features.shared.views.button.RobotoButton;
import com.belrilio.features.shared.views.text.RobotoMediumTextView;
import com.belrilio.features.shared.views.text.RobotoRegularTextView;

/**
 * Implements Butter Knife's Unbinder so the activity can keep this object and call unbind when its
 * views go away; the type parameter lets a subclass of PropertyDetailActivity be passed as the
 * target.
 */
public class PropertyDetailActivity_ViewBinding<T extends PropertyDetailActivity> implements Unbinder {
  /**
   * The bound activity, non-null from construction until unbind; its null value is how unbind
   * detects a repeated call. Protected, so a subclass binding can reach it.
   */
  protected T target;

  /**
   * Keeps the call_now view after binding so unbind can clear its click listener; the activity
   * field callNowButton is nulled separately and cannot be relied on for that.
   */
  private View view2131296384;

  /**
   * Keeps the property_actions view, which has no matching field on the activity, so this
   * reference is the only way unbind can reach it to remove the openRightMenu listener.
   */
  private View view2131296792;

  /**
   * Each lookup is required: if an ID is absent under source, or the found view is not of the
   * requested class, the call throws IllegalStateException carrying the quoted description, and
   * fields assigned before that point stay set on target.
   */
  @UiThread
  public PropertyDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Scratch variable reused for the two views that also get click listeners, so one found view
    // can be both stored and wired.
    View view;
    // The quoted string only feeds the error message. The result is checked against the given
    // class, so changing a widget type in the layout without changing this class and the activity
    // field fails here at bind time rather than at first use.
    target.pricingTitle = Utils.findRequiredViewAsType(source, R.id.pricing_title, "field 'pricingTitle'", RobotoRegularTextView.class);
    target.unitNumberText = Utils.findRequiredViewAsType(source, R.id.unit_number_text, "field 'unitNumberText'", RobotoRegularTextView.class);
    target.truePriceRecyclerView = Utils.findRequiredViewAsType(source, R.id.true_price_recycler_view, "field 'truePriceRecyclerView'", RecyclerView.class);
    target.mDetailsNestedScrollView = Utils.findRequiredViewAsType(source, R.id.detail_nested_scroll_view, "field 'mDetailsNestedScrollView'", NestedScrollView.class);
    target.truePriceTablayout = Utils.findRequiredViewAsType(source, R.id.true_price_tablayout, "field 'truePriceTablayout'", TabLayout.class);
    target.disclaimerDescription = Utils.findRequiredViewAsType(source, R.id.disclaimer_description, "field 'disclaimerDescription'", RobotoRegularTextView.class);
    target.mDetailFirstSlice = Utils.findRequiredViewAsType(source, R.id.detail_first_slice, "field 'mDetailFirstSlice'", RelativeLayout.class);
    target.dealsSliceCard = Utils.findRequiredViewAsType(source, R.id.deals_slice_card, "field 'dealsSliceCard'", CardView.class);
    target.mCircularProgressBar = Utils.findRequiredViewAsType(source, R.id.circular_progress_bar, "field 'mCircularProgressBar'", ProgressBar.class);
    target.mNoDataLayout = Utils.findRequiredViewAsType(source, R.id.no_data_layout, "field 'mNoDataLayout'", RelativeLayout.class);
    target.mGallerySlider = Utils.findRequiredViewAsType(source, R.id.gallery_slider, "field 'mGallerySlider'", ViewPager.class);
    target.mDetailsHeaderTabs = Utils.findRequiredViewAsType(source, R.id.details_header_tabs, "field 'mDetailsHeaderTabs'", TabLayout.class);
    target.mDetailsHeaderTabs_Blue = Utils.findRequiredViewAsType(source, R.id.details_header_tabs_blue, "field 'mDetailsHeaderTabs_Blue'", TabLayout.class);
    target.mListingName = Utils.findRequiredViewAsType(source, R.id.listing_name, "field 'mListingName'", RobotoMediumTextView.class);
    target.mListingLocation = Utils.findRequiredViewAsType(source, R.id.listing_location, "field 'mListingLocation'", RobotoRegularTextView.class);
    target.mPropertyPrice = Utils.findRequiredViewAsType(source, R.id.property_price, "field 'mPropertyPrice'", RobotoMediumTextView.class);
    target.mPropertyBuilder = Utils.findRequiredViewAsType(source, R.id.property_builder, "field 'mPropertyBuilder'", RobotoRegularTextView.class);
    target.mPropertyFeatures = Utils.findRequiredViewAsType(source, R.id.property_features, "field 'mPropertyFeatures'", RobotoRegularTextView.class);
    target.mLaunchPossesion = Utils.findRequiredViewAsType(source, R.id.launch_possesion, "field 'mLaunchPossesion'", RobotoRegularTextView.class);
    target.mTentativeLaunch = Utils.findRequiredViewAsType(source, R.id.tentative_launch, "field 'mTentativeLaunch'", RobotoRegularTextView.class);
    target.mConstructionStage = Utils.findRequiredViewAsType(source, R.id.construction_stage, "field 'mConstructionStage'", RobotoRegularTextView.class);
    target.mPricingOffer = Utils.findRequiredViewAsType(source, R.id.pricing_offer, "field 'mPricingOffer'", RobotoRegularTextView.class);
    target.mRegionProjectPics = Utils.findRequiredViewAsType(source, R.id.region_project_pics, "field 'mRegionProjectPics'", RelativeLayout.class);
    target.mPropertyAllFeatures = Utils.findRequiredViewAsType(source, R.id.property_all_features, "field 'mPropertyAllFeatures'", RobotoRegularTextView.class);
    target.mDetailDescription = Utils.findRequiredViewAsType(source, R.id.detail_description, "field 'mDetailDescription'", RobotoRegularTextView.class);
    target.mDescriptionShowMore = Utils.findRequiredViewAsType(source, R.id.description_show_more, "field 'mDescriptionShowMore'", RobotoRegularTextView.class);
    target.mDisclaimerMore = Utils.findRequiredViewAsType(source, R.id.disclaimer_more, "field 'mDisclaimerMore'", RobotoRegularTextView.class);
    // The five amenity groups each bind a text view and a grid under separate IDs; each is looked
    // up on its own, so a layout missing either one of a pair fails binding.
    target.mExpandProjectAmenities = Utils.findRequiredViewAsType(source, R.id.expand_project_amenities, "field 'mExpandProjectAmenities'", RobotoRegularTextView.class);
    target.mProjectAmenities = Utils.findRequiredViewAsType(source, R.id.project_amenities, "field 'mProjectAmenities'", ExpandableHeightGridView.class);
    target.mExpandFlatAmenities = Utils.findRequiredViewAsType(source, R.id.expand_flat_amenities, "field 'mExpandFlatAmenities'", RobotoRegularTextView.class);
    target.mFlatAmenities = Utils.findRequiredViewAsType(source, R.id.flat_amenities, "field 'mFlatAmenities'", ExpandableHeightGridView.class);
    target.mExpandConvenienceAmenities = Utils.findRequiredViewAsType(source, R.id.expand_convenience_amenities, "field 'mExpandConvenienceAmenities'", RobotoRegularTextView.class);
    target.mConvenienceAmenities = Utils.findRequiredViewAsType(source, R.id.convenience_amenities, "field 'mConvenienceAmenities'", ExpandableHeightGridView.class);
    target.mExpandHealthAmenities = Utils.findRequiredViewAsType(source, R.id.expand_health_amenities, "field 'mExpandHealthAmenities'", RobotoRegularTextView.class);
    target.mHealthAmenities = Utils.findRequiredViewAsType(source, R.id.health_amenities, "field 'mHealthAmenities'", ExpandableHeightGridView.class);
    target.mExpandOtherAmenities = Utils.findRequiredViewAsType(source, R.id.expand_other_amenities, "field 'mExpandOtherAmenities'", RobotoRegularTextView.class);
    target.mOtherAmenities = Utils.findRequiredViewAsType(source, R.id.other_amenities, "field 'mOtherAmenities'", ExpandableHeightGridView.class);
    target.mSpecifications = Utils.findRequiredViewAsType(source, R.id.specifications, "field 'mSpecifications'", RobotoRegularTextView.class);
    target.mSpecificationsShowMore = Utils.findRequiredViewAsType(source, R.id.specifications_show_more, "field 'mSpecificationsShowMore'", RobotoRegularTextView.class);
    target.mPromotorShowMore = Utils.findRequiredViewAsType(source, R.id.promotor_show_more, "field 'mPromotorShowMore'", RobotoRegularTextView.class);
    target.mPromotorDescription = Utils.findRequiredViewAsType(source, R.id.promotor_description, "field 'mPromotorDescription'", RobotoRegularTextView.class);
    target.mPromotorImage = Utils.findRequiredViewAsType(source, R.id.promotor_image, "field 'mPromotorImage'", ImageView.class);
    target.mBuilderShowMore = Utils.findRequiredViewAsType(source, R.id.builder_show_more, "field 'mBuilderShowMore'", RobotoRegularTextView.class);
    target.truePriceMore = Utils.findRequiredViewAsType(source, R.id.true_price_more, "field 'truePriceMore'", RobotoRegularTextView.class);
    target.mBuilderDescription = Utils.findRequiredViewAsType(source, R.id.builder_description, "field 'mBuilderDescription'", RobotoRegularTextView.class);
    target.mBuilderLiveProjects = Utils.findRequiredViewAsType(source, R.id.builder_live_projects, "field 'mBuilderLiveProjects'", RobotoRegularTextView.class);
    target.mBuilderName = Utils.findRequiredViewAsType(source, R.id.builder_name, "field 'mBuilderName'", RobotoRegularTextView.class);
    target.mBuilderImage = Utils.findRequiredViewAsType(source, R.id.builder_image, "field 'mBuilderImage'", ImageView.class);
    target.mContactBuilderNow = Utils.findRequiredViewAsType(source, R.id.contact_builder_now, "field 'mContactBuilderNow'", RobotoButton.class);
    target.mDetailShowMap = Utils.findRequiredViewAsType(source, R.id.detail_show_map, "field 'mDetailShowMap'", ImageView.class);
    target.mDetailImageThumbnail = Utils.findRequiredViewAsType(source, R.id.detail_image_thumbnail, "field 'mDetailImageThumbnail'", RobotoRegularTextView.class);
    target.mDetailsBankOffers = Utils.findRequiredViewAsType(source, R.id.details_bank_offers, "field 'mDetailsBankOffers'", LinearLayout.class);
    target.dealsDetailTextView = Utils.findRequiredViewAsType(source, R.id.deals_detailTextView, "field 'dealsDetailTextView'", RobotoRegularTextView.class);
    target.truePriceCircularBar = Utils.findRequiredViewAsType(source, R.id.true_price_circular_bar, "field 'truePriceCircularBar'", ProgressBar.class);
    target.mBankOfferSlice = Utils.findRequiredViewAsType(source, R.id.bank_offer_slice, "field 'mBankOfferSlice'", RelativeLayout.class);
    target.mBankOfferCard = Utils.findRequiredViewAsType(source, R.id.bank_offer_card, "field 'mBankOfferCard'", CardView.class);
    target.mPromotorSlice = Utils.findRequiredViewAsType(source, R.id.promotor_slice, "field 'mPromotorSlice'", RelativeLayout.class);
    target.mBuilderSlice = Utils.findRequiredViewAsType(source, R.id.builder_slice, "field 'mBuilderSlice'", RelativeLayout.class);
    target.mSpecificationSlice = Utils.findRequiredViewAsType(source, R.id.specification_slice, "field 'mSpecificationSlice'", RelativeLayout.class);
    target.mAmenitiesSlice = Utils.findRequiredViewAsType(source, R.id.amenities_slice, "field 'mAmenitiesSlice'", RelativeLayout.class);
    target.mPriceSlice = Utils.findRequiredViewAsType(source, R.id.price_slice, "field 'mPriceSlice'", LinearLayout.class);
    target.mOverviewSlice = Utils.findRequiredViewAsType(source, R.id.overview_slice, "field 'mOverviewSlice'", RelativeLayout.class);
    target.mNeighbourhoodSlice = Utils.findRequiredViewAsType(source, R.id.neighbourhood_slice, "field 'mNeighbourhoodSlice'", RelativeLayout.class);
    target.mDownloadBrochureSlice = Utils.findRequiredViewAsType(source, R.id.download_brochure_slice, "field 'mDownloadBrochureSlice'", LinearLayout.class);
    target.mShareOnWatsApp = Utils.findRequiredViewAsType(source, R.id.share_on_watsApp, "field 'mShareOnWatsApp'", LinearLayout.class);
    target.disclaimerCardView = Utils.findRequiredViewAsType(source, R.id.disclaimerCardView, "field 'disclaimerCardView'", CardView.class);
    target.mProjectAmenitiesTitle = Utils.findRequiredViewAsType(source, R.id.project_amenities_title, "field 'mProjectAmenitiesTitle'", RobotoRegularTextView.class);
    target.mFlatAmenitiesTitle = Utils.findRequiredViewAsType(source, R.id.flat_amenities_title, "field 'mFlatAmenitiesTitle'", RobotoRegularTextView.class);
    target.mConvenienceAmenitiesTitle = Utils.findRequiredViewAsType(source, R.id.convenience_amenities_title, "field 'mConvenienceAmenitiesTitle'", RobotoRegularTextView.class);
    target.mHealthSportsAmenitiesTitle = Utils.findRequiredViewAsType(source, R.id.health_sports_amenities_title, "field 'mHealthSportsAmenitiesTitle'", RobotoRegularTextView.class);
    target.mOtherAmenitiesTitle = Utils.findRequiredViewAsType(source, R.id.other_amenities_title, "field 'mOtherAmenitiesTitle'", RobotoRegularTextView.class);
    target.mSimilarProjectTitle = Utils.findRequiredViewAsType(source, R.id.similar_project_title, "field 'mSimilarProjectTitle'", RobotoMediumTextView.class);
    target.generalInfoLayout = Utils.findRequiredViewAsType(source, R.id.ll_general_info, "field 'generalInfoLayout'", LinearLayout.class);
    target.developedByLayout = Utils.findRequiredViewAsType(source, R.id.developed_by, "field 'developedByLayout'", RelativeLayout.class);
    target.developedByName = Utils.findRequiredViewAsType(source, R.id.developed_by_tv, "field 'developedByName'", RobotoRegularTextView.class);
    target.landMarkLayout = Utils.findRequiredViewAsType(source, R.id.landmark, "field 'landMarkLayout'", RelativeLayout.class);
    // These dividers use findRequiredView without a class, so any View type satisfies them and
    // only the presence of the ID is checked.
    target.landMarkDevider = Utils.findRequiredView(source, R.id.landmark_dvvider, "field 'landMarkDevider'");
    target.completionDevider = Utils.findRequiredView(source, R.id.completion_devider, "field 'completionDevider'");
    target.occupationDevider = Utils.findRequiredView(source, R.id.occupation_devider, "field 'occupationDevider'");
    target.commenceMentDevider = Utils.findRequiredView(source, R.id.commencement_devider, "field 'commenceMentDevider'");
    target.deveelopedByDevider = Utils.findRequiredView(source, R.id.developed_by_devider, "field 'deveelopedByDevider'");
    target.approvebyDevider = Utils.findRequiredView(source, R.id.approved_by_devider, "field 'approvebyDevider'");
    target.landMarkName = Utils.findRequiredViewAsType(source, R.id.landmark_name, "field 'landMarkName'", RobotoRegularTextView.class);
    target.completionCertificateLayout = Utils.findRequiredViewAsType(source, R.id.earliest_completion_layout, "field 'completionCertificateLayout'", RelativeLayout.class);
    target.completionCertificateTextview = Utils.findRequiredViewAsType(source, R.id.earliest_completion_text_view, "field 'completionCertificateTextview'", RobotoRegularTextView.class);
    target.commencementCertificateLayout = Utils.findRequiredViewAsType(source, R.id.commencement_layout, "field 'commencementCertificateLayout'", RelativeLayout.class);
    target.commencementCertificateTextview = Utils.findRequiredViewAsType(source, R.id.commencement_text_view, "field 'commencementCertificateTextview'", RobotoRegularTextView.class);
    target.occupationCertificateLayout = Utils.findRequiredViewAsType(source, R.id.occupation_layout, "field 'occupationCertificateLayout'", RelativeLayout.class);
    target.occupationCertificateTextview = Utils.findRequiredViewAsType(source, R.id.occupation_text_view, "field 'occupationCertificateTextview'", RobotoRegularTextView.class);
    target.approvedByLayout = Utils.findRequiredViewAsType(source, R.id.approved_by_layout, "field 'approvedByLayout'", RelativeLayout.class);
    target.approvedByText = Utils.findRequiredViewAsType(source, R.id.approved_by_text_view, "field 'approvedByText'", RobotoRegularTextView.class);
    target.reraIdLayout = Utils.findRequiredViewAsType(source, R.id.reraIdLayout, "field 'reraIdLayout'", RelativeLayout.class);
    target.reraTextView = Utils.findRequiredViewAsType(source, R.id.rera_text_view, "field 'reraTextView'", RobotoRegularTextView.class);
    // call_now needs both a field and a click method, so the view is found once as a plain View,
    // and the description names both bindings that depend on this ID.
    view = Utils.findRequiredView(source, R.id.call_now, "field 'callNowButton' and method 'clickOnCallNow'");
    // castView checks the already-found view against RobotoRegularTextView and throws
    // IllegalStateException on mismatch; the listener below goes on the same object.
    target.callNowButton = Utils.castView(view, R.id.call_now, "field 'callNowButton'", RobotoRegularTextView.class);
    // Stored before the listener is set, so unbind has the exact instance to detach even after
    // target.callNowButton is nulled.
    view2131296384 = view;
    // DebouncingOnClickListener drops clicks that arrive before the main thread runs the re-enable
    // it posts after the first click, so a fast double tap calls clickOnCallNow once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Uses the captured final constructor parameter, not this.target, so the call would still
        // reach the activity after unbind clears the field; removing the listener in unbind is
        // what stops it.
        target.clickOnCallNow();
      }
    });
    target.localityOverViewLayout = Utils.findRequiredViewAsType(source, R.id.locality_overview_layout, "field 'localityOverViewLayout'", LinearLayout.class);
    target.localityTextView = Utils.findRequiredViewAsType(source, R.id.locality_textView, "field 'localityTextView'", RobotoRegularTextView.class);
    target.occupationImageView = Utils.findRequiredViewAsType(source, R.id.occupation_imageView, "field 'occupationImageView'", ImageView.class);
    target.completionImageView = Utils.findRequiredViewAsType(source, R.id.completion_imageView, "field 'completionImageView'", ImageView.class);
    target.commencementImageView = Utils.findRequiredViewAsType(source, R.id.commencement_imageView, "field 'commencementImageView'", ImageView.class);
    // property_actions is bound only for its click, so it is fetched as a plain View and never
    // written to target; the description names just the method for any error.
    view = Utils.findRequiredView(source, R.id.property_actions, "method 'openRightMenu'");
    // Saved for unbind, since no activity field refers to this view.
    view2131296792 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Same debouncing as call_now; in Butter Knife the enable flag of
        // DebouncingOnClickListener is static, so a tap here right after a call_now tap, before
        // the re-enable runs, is dropped too.
        target.openRightMenu();
      }
    });
  }

  /**
   * Annotated CallSuper: a subclass overriding it must call this version so these fields and
   * listeners are cleared as well.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the nulling below works on one reference while this.target is cleared
    // only at the end.
    T target = this.target;
    // A second unbind finds target already null and throws this descriptive error instead of a
    // NullPointerException on the listener views, which the first call also nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each activity field releases its reference into the view hierarchy, so an activity
    // instance that outlives its views does not keep them alive; code on the activity that reads
    // these fields after unbind sees null.
    target.pricingTitle = null;
    target.unitNumberText = null;
    target.truePriceRecyclerView = null;
    target.mDetailsNestedScrollView = null;
    target.truePriceTablayout = null;
    target.disclaimerDescription = null;
    target.mDetailFirstSlice = null;
    target.dealsSliceCard = null;
    target.mCircularProgressBar = null;
    target.mNoDataLayout = null;
    target.mGallerySlider = null;
    target.mDetailsHeaderTabs = null;
    target.mDetailsHeaderTabs_Blue = null;
    target.mListingName = null;
    target.mListingLocation = null;
    target.mPropertyPrice = null;
    target.mPropertyBuilder = null;
    target.mPropertyFeatures = null;
    target.mLaunchPossesion = null;
    target.mTentativeLaunch = null;
    target.mConstructionStage = null;
    target.mPricingOffer = null;
    target.mRegionProjectPics = null;
    target.mPropertyAllFeatures = null;
    target.mDetailDescription = null;
    target.mDescriptionShowMore = null;
    target.mDisclaimerMore = null;
    target.mExpandProjectAmenities = null;
    target.mProjectAmenities = null;
    target.mExpandFlatAmenities = null;
    target.mFlatAmenities = null;
    target.mExpandConvenienceAmenities = null;
    target.mConvenienceAmenities = null;
    target.mExpandHealthAmenities = null;
    target.mHealthAmenities = null;
    target.mExpandOtherAmenities = null;
    target.mOtherAmenities = null;
    target.mSpecifications = null;
    target.mSpecificationsShowMore = null;
    target.mPromotorShowMore = null;
    target.mPromotorDescription = null;
    target.mPromotorImage = null;
    target.mBuilderShowMore = null;
    target.truePriceMore = null;
    target.mBuilderDescription = null;
    target.mBuilderLiveProjects = null;
    target.mBuilderName = null;
    target.mBuilderImage = null;
    target.mContactBuilderNow = null;
    target.mDetailShowMap = null;
    target.mDetailImageThumbnail = null;
    target.mDetailsBankOffers = null;
    target.dealsDetailTextView = null;
    target.truePriceCircularBar = null;
    target.mBankOfferSlice = null;
    target.mBankOfferCard = null;
    target.mPromotorSlice = null;
    target.mBuilderSlice = null;
    target.mSpecificationSlice = null;
    target.mAmenitiesSlice = null;
    target.mPriceSlice = null;
    target.mOverviewSlice = null;
    target.mNeighbourhoodSlice = null;
    target.mDownloadBrochureSlice = null;
    target.mShareOnWatsApp = null;
    target.disclaimerCardView = null;
    target.mProjectAmenitiesTitle = null;
    target.mFlatAmenitiesTitle = null;
    target.mConvenienceAmenitiesTitle = null;
    target.mHealthSportsAmenitiesTitle = null;
    target.mOtherAmenitiesTitle = null;
    target.mSimilarProjectTitle = null;
    target.generalInfoLayout = null;
    target.developedByLayout = null;
    target.developedByName = null;
    target.landMarkLayout = null;
    target.landMarkDevider = null;
    target.completionDevider = null;
    target.occupationDevider = null;
    target.commenceMentDevider = null;
    target.deveelopedByDevider = null;
    target.approvebyDevider = null;
    target.landMarkName = null;
    target.completionCertificateLayout = null;
    target.completionCertificateTextview = null;
    target.commencementCertificateLayout = null;
    target.commencementCertificateTextview = null;
    target.occupationCertificateLayout = null;
    target.occupationCertificateTextview = null;
    target.approvedByLayout = null;
    target.approvedByText = null;
    target.reraIdLayout = null;
    target.reraTextView = null;
    // The call_now view stays reachable through view2131296384 after this; its listener is removed
    // below.
    target.callNowButton = null;
    target.localityOverViewLayout = null;
    target.localityTextView = null;
    target.occupationImageView = null;
    target.completionImageView = null;
    target.commencementImageView = null;

    // The anonymous listeners capture target, so a view kept elsewhere would otherwise keep the
    // activity reachable and still deliver clicks to it; setting null breaks that link.
    view2131296384.setOnClickListener(null);
    // Cleared after detaching, so a retained binding object holds no views.
    view2131296384 = null;
    view2131296792.setOnClickListener(null);
    view2131296792 = null;

    // Last step: marks this binding as unbound, which the null check at the top of unbind relies
    // on.
    this.target = null;
  }
}
