/*
 * Holds the details of one property listing, decoded by Gson from JSON with each field bound to a
 * JSON key through @SerializedName, and lets it move between Android components as a Parcelable.
 * Getters expose the decoded values, and a few setters change them afterwards. Parceling runs
 * through writeToParcel and the private Parcel constructor, which must handle the same fields in
 * the same order. Only part of the fields take that path, so the rest come back as null, zero or
 * false after a round trip. CREATOR is how Android rebuilds instances from a Parcel.
 */
package com.belrilio.features.properties;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public final class PropertyDetail implements Parcelable {

	@SerializedName("approvedBy")
	private String approvedBy;

	@SerializedName("maxFloorsClassification")
	private String mMaxFloorsClassification;

	@SerializedName("maxFloors")
	private String mMaxFloors;

	@SerializedName("totalTowers")
	private String mTotalTowers;

	@SerializedName("totalPhases")
	private String mTotalPhases;

	@SerializedName("builderId")
	private String mBuilderId;

	@SerializedName("summary")
	private ArrayList<Summary> mSummary;

	@SerializedName("galleryImages")
	private Document[] mGalleryImages;

	@SerializedName("brochure")
	private String[] mBrochure;

	@SerializedName("promoterDescription")
	private String mPromotorDescription;

	@SerializedName("promoterLogo")
	private String mPromotorLogo;

	@SerializedName("promoterName")
	private String mPromotorName;

	@SerializedName("isModelFlatReady")
	private boolean mIsModelFlatReady;

	@SerializedName("noOfAvailableUnits")
	private int noOfAvailableUnits;

	@SerializedName("hasCompletionCertificate")
	private String hasCompletionCertificate;

	@SerializedName("hasCommencementCertificate")
	private String hasCommencementCertificate;

	@SerializedName("hasOccupancyCertificate")
	private String hasOccupancyCertificate;

	@SerializedName("maxArea")
	private int mMaxArea;

	@SerializedName("minArea")
	private int mMinArea;

	@SerializedName("maxPrice")
	private int mMaxPrice;

	@SerializedName("minPrice")
	private int mMinPrice;

	@SerializedName("minPricePerSqftCarpetArea")
	private int minPricePerSqftCarpetArea;

	@SerializedName("hidePrice")
	private boolean mHidePrice;

	@SerializedName("showPriceSqft")
	private boolean isShowPriceSqft;

	@SerializedName("offer")
	private String mOffer;

	@SerializedName("isHbaActive")
	private Integer isHbaActive;

	@SerializedName("amenities")
	private int[] mAmenityIds;

	@SerializedName("otherAmenities")
	private String mOtherAmenities;

	@SerializedName("bankApprovals")
	private int[] mBankApproval;

	@SerializedName("waterTypes")
	private String mWaterType;

	/**
	 * Created here so the map is never null after either constructor; Gson builds through the
	 * no-arg constructor, so a response without propertyTypes leaves it empty. TreeMap keeps keys
	 * in ascending order, which also fixes the order entries are written to a Parcel.
	 */
	@SerializedName("propertyTypes")
	private TreeMap<Integer, PropertyTypeDetail> mAvailablePropertyTypes = new TreeMap<>();

	@SerializedName("locality")
	private String mLocality;

	@SerializedName("url")
	private String mShareUrl;

	@SerializedName("listingId")
	private String mListingId;

	@SerializedName("listingName")
	private String mProjectName;

	@SerializedName("projectConstructionStatus")
	private String mProjectConstructionStatus;

	@SerializedName("status")
	private String mStatus;

	@SerializedName("documents")
	private Document[] mDocuments;

	@SerializedName("posessionDate")
	private long mPossessionDate;

	@SerializedName("city")
	private String mCity;

	@SerializedName("addressLine2")
	private String mAddressLine2;

	@SerializedName("addressLine1")
	private String mAddressLine1;

	@SerializedName("builderUrl")
	private String mBuilderUrl;

	@SerializedName("builderDescription")
	private String mBuilderDescription;

	@SerializedName("builderLogo")
	private String mBuilderLogo;

	@SerializedName("builderName")
	private String mBuilderName;

	@SerializedName("description")
	private String mProjectDescription;

	@SerializedName("landmark")
	private String mLandmark;

	@SerializedName("packageId")
	private String mPackageId;

	@SerializedName("specification")
	private String mProjectSpecification;

	@SerializedName("reraId")
	private String reraId;

	@SerializedName("lat")
	private double mLattitude;

	@SerializedName("lon")
	private double mLongitude;

	@SerializedName("maxPricePerUnit")
	private double mMaxPricePerUnit;

	@SerializedName("minPricePerUnit")
	private int mMinPricePerUnit;

	@SerializedName("minAreaInMeasuringUnit")
	private int mMinAreaInMeasuringUnit;

	@SerializedName("maxAreaInMeasuringUnit")
	private int mMaxAreaInMeasuringUnit;

	@SerializedName("measuringUnit")
	private String measuringUnit;

	@SerializedName("finalPriceTemplate")
	private String finalPriceTemplate;

	@SerializedName("minFinalPrice")
	private double minFinalPrice;

	@SerializedName("maxFinalPrice")
	private double maxFinalPrice;

	/**
	 * Kept as raw text; getmListingIdInt turns missing or placeholder values into "0".
	 */
	@SerializedName("listingIdInt")
	private String mListingIdInt;

	@SerializedName("areaType")
	private String areaType;

	/**
	 * Boxed, so this returns null when the JSON had no isHbaActive key, unlike the int fields,
	 * which default to 0; callers that unbox it need a null check. It is not parceled, so it is
	 * also null after unparceling.
	 */
	public Integer getIsHbaActive() {
		return isHbaActive;
	}

	public String getFinalPriceTemplate() {
		return finalPriceTemplate;
	}

	/**
	 * Neither final price nor the template is parceled, so they read 0.0 and null after a Parcel
	 * round trip.
	 */
	public double getMinFinalPrice() {
		return minFinalPrice;
	}

	public double getMaxFinalPrice() {
		return maxFinalPrice;
	}

	/**
	 * Gson uses this constructor, so field initializers such as the empty property-type map run
	 * before JSON values are set.
	 */
	public PropertyDetail() {
	}

	/**
	 * Reads values in exactly the order writeToParcel writes them; adding, removing or reordering
	 * a read without the matching write shifts every later value. Fields not read here keep their
	 * defaults, so reraId, brochure, hidePrice and the promoter and certificate fields come back
	 * as null, false or 0.
	 */
	private PropertyDetail(Parcel in) {
		mProjectDescription = in.readString();
		mProjectSpecification = in.readString();
		mBuilderName = in.readString();
		mBuilderLogo = in.readString();
		mBuilderDescription = in.readString();
		mBuilderUrl = in.readString();
		mAddressLine1 = in.readString();
		mAddressLine2 = in.readString();
		mCity = in.readString();
		mPossessionDate = in.readLong();
		// An array written as null comes back as null, so mDocuments and mGalleryImages keep their
		// null state across the round trip.
		mDocuments = in.createTypedArray(Document.CREATOR);
		mOffer = in.readString();
		mAmenityIds = in.createIntArray();
		mBankApproval = in.createIntArray();
		mWaterType = in.readString();
		mLandmark = in.readString();
		mProjectConstructionStatus = in.readString();
		mLattitude = in.readDouble();
		mLongitude = in.readDouble();
		mListingIdInt = in.readString();
		mListingId = in.readString();
		// The map is stored as a count and then key/value pairs; with a count of 2 the loop reads
		// key, value, key, value and puts both into the TreeMap made by the field initializer.
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			int key = in.readInt();
			// The class loader of PropertyTypeDetail lets the Parcel find that class when the
			// value is rebuilt.
			PropertyTypeDetail value = in.readParcelable(PropertyTypeDetail.class.getClassLoader());
			mAvailablePropertyTypes.put(key, value);
		}
		mShareUrl = in.readString();
		mGalleryImages = in.createTypedArray(Document.CREATOR);
		minPricePerSqftCarpetArea = in.readInt();
		// readArrayList gives null when writeList wrote null, so mSummary may be null here as it
		// was before writing.
		mSummary = in.readArrayList(Summary.class.getClassLoader());
		areaType = in.readString();
		mProjectName =in.readString();
		measuringUnit = in.readString();
		mMinPrice = in.readInt();
		mMaxPrice = in.readInt();
		mMinAreaInMeasuringUnit = in.readInt();
		mMaxAreaInMeasuringUnit = in.readInt();
		mLocality = in.readString();
	}

	public String getAreaType() {
		return areaType;
	}


	public String getReraId() {
		return reraId;
	}

	/**
	 * Not parceled, so this reads false after the object is rebuilt from a Parcel.
	 */
	public boolean isShowPriceSqft() {
		return isShowPriceSqft;
	}

	public String getHasCompletionCertificate() {
		return hasCompletionCertificate;
	}

	public String getHasCommencementCertificate() {
		return hasCommencementCertificate;
	}

	public String getHasOccupancyCertificate() {
		return hasOccupancyCertificate;
	}

	public int getNoOfAvailableUnits() {
		return noOfAvailableUnits;
	}

	public boolean getIsModelFlatReady() {
		return mIsModelFlatReady;
	}

	public String getApprovedBy() {
		return approvedBy;
	}

	public String getMaxFloorsClassification() {
		return mMaxFloorsClassification;
	}

	public String getMaxFloors() {
		return mMaxFloors;
	}

	public String getTotalTowers() {
		return mTotalTowers;
	}

	public String getTotalPhases() {
		return mTotalPhases;
	}

	public String getBuilderId() {
		return mBuilderId;
	}

	/**
	 * Returns the list itself, which can be null when the JSON or the Parcel held none.
	 */
	public ArrayList<Summary> getSummary() {
		return mSummary;
	}

	public Document[] getmGalleryImages() {
		return mGalleryImages;
	}

	public String[] getBrochure() {
		return mBrochure;
	}

	public String getPromotorDescription() {
		return mPromotorDescription;
	}

	public String getPromotorLogo() {
		return mPromotorLogo;
	}

	public String getPromotorName() {
		return mPromotorName;
	}

	public String getOtherAmenities() {
		return mOtherAmenities;
	}

	public String getProjectConstructionStatus() {
		return mProjectConstructionStatus;
	}

	public String getProjectDescription() {
		return mProjectDescription;
	}

	public String getProjectSpecification() {
		return mProjectSpecification;
	}

	public String getBuilderName() {
		return mBuilderName;
	}

	public String getBuilderLogo() {
		return mBuilderLogo;
	}

	public String getAddressLine1() {
		return mAddressLine1;
	}

	public String getAddressLine2() {
		return mAddressLine2;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		mCity = city;
	}

	public long getPossessionDate() {
		return mPossessionDate;
	}

	public Document[] getDocuments() {
		return mDocuments;
	}

	public String getOffer() {
		return mOffer;
	}

	public int[] getAmenityIds() {
		return mAmenityIds;
	}


	public int[] getBankApproval() {
		return mBankApproval;
	}

	public String getLandmark() {
		return mLandmark;
	}

	public String getListingId() {
		return mListingId;
	}

	/**
	 * The listing id, city and project name are all parceled, so values set through these setters
	 * survive a Parcel round trip.
	 */
	public void setListingId(String listingId) {
		mListingId = listingId;
	}

	/**
	 * Returns the field itself, not a copy, so a caller's changes show up in this object and in
	 * anything later parceled from it.
	 */
	public TreeMap<Integer, PropertyTypeDetail> getAvailablePropertyTypes() {
		return mAvailablePropertyTypes;
	}

	public boolean isHidePrice() {
		return mHidePrice;
	}

	public String getBuilderDescription() {
		return mBuilderDescription;
	}

	public double getLat() {
		return mLattitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getProjectName() {
		return mProjectName;
	}

	public void setProjectName(String projectName) {
		this.mProjectName = projectName;
	}

	public String getLocality() {
		return mLocality;
	}

	private String mFavPrice;

	/**
	 * mFavPrice has no JSON key binding and is not written by writeToParcel, so a value set here
	 * is lost when the object passes through a Parcel.
	 */
	public void setFavPrice(String price) {
		mFavPrice = price;
	}
	public String getStatus() {
		return mStatus;
	}

	@Override
	public int describeContents() {
		// Zero declares that no file descriptors are among the parceled contents.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mProjectDescription);
		dest.writeString(mProjectSpecification);
		dest.writeString(mBuilderName);
		dest.writeString(mBuilderLogo);
		dest.writeString(mBuilderDescription);
		dest.writeString(mBuilderUrl);
		dest.writeString(mAddressLine1);
		dest.writeString(mAddressLine2);
		dest.writeString(mCity);
		dest.writeLong(mPossessionDate);
		dest.writeTypedArray(mDocuments, 0);
		dest.writeString(mOffer);
		dest.writeIntArray(mAmenityIds);
		dest.writeIntArray(mBankApproval);
		dest.writeString(mWaterType);
		dest.writeString(mLandmark);
		dest.writeString(mProjectConstructionStatus);
		dest.writeDouble(mLattitude);
		dest.writeDouble(mLongitude);
		dest.writeString(mListingIdInt);
		dest.writeString(mListingId);
		// The count goes first so the reader knows how many pairs follow. Keys unbox safely
		// because a TreeMap with natural ordering cannot hold a null key.
		dest.writeInt(mAvailablePropertyTypes.size());
		for (Map.Entry<Integer, PropertyTypeDetail> entry : mAvailablePropertyTypes.entrySet()) {
			dest.writeInt(entry.getKey());
			// writeParcelable stores the class name before the contents so readParcelable can
			// rebuild the right type; a null value is written and read back as null.
			dest.writeParcelable(entry.getValue(), 0);
		}
		dest.writeString(mShareUrl);
		dest.writeTypedArray(mGalleryImages, 0);
		dest.writeInt(minPricePerSqftCarpetArea);
		dest.writeList(mSummary);
		dest.writeString(areaType);
        dest.writeString(mProjectName);
		dest.writeString(measuringUnit);
		dest.writeInt(mMinPrice);
		dest.writeInt(mMaxPrice);
		dest.writeInt(mMinAreaInMeasuringUnit);
		dest.writeInt(mMaxAreaInMeasuringUnit);
		dest.writeString(mLocality);
	}

	/**
	 * Android looks up this static field to rebuild PropertyDetail objects and arrays of them from
	 * a Parcel.
	 */
	public static final Creator<PropertyDetail> CREATOR = new Creator<PropertyDetail>() {
		@Override
		public PropertyDetail createFromParcel(Parcel in) {
			return new PropertyDetail(in);
		}

		@Override
		public PropertyDetail[] newArray(int size) {
			return new PropertyDetail[size];
		}
	};

	public String getPackageId() {
		return mPackageId;
	}

	/**
	 * The plain area bounds are not parceled and read 0 after unparceling, while the
	 * measuring-unit areas and the min and max price are.
	 */
	public int getMinArea() {
		return mMinArea;
	}

	public int getMaxArea() {
		return mMaxArea;
	}

	public int getMinPrice() {
		return mMinPrice;
	}

	public int getMinPricePerSqftCarpetArea() {
		return minPricePerSqftCarpetArea;
	}

	public int getMaxPrice() {
		return mMaxPrice;
	}

	public String getmListingIdInt() {
		// Substitutes "0" for null, empty or the literal text "null"; for example "null" gives "0"
		// and "1043" gives "1043".
		return mListingIdInt != null && !mListingIdInt.isEmpty() && !mListingIdInt.equals("null") ? mListingIdInt : "0";
	}

	/**
	 * Neither per-unit price is parceled, so both read 0 after the object is rebuilt from a
	 * Parcel.
	 */
	public int getmMinPricePerUnit() {
		return mMinPricePerUnit;
	}

	public double getmMaxPricePerUnit() {
		return mMaxPricePerUnit;
	}

	public int getmMinAreaInMeasuringUnit() {
		return mMinAreaInMeasuringUnit;
	}

	public int getmMaxAreaInMeasuringUnit() {
		return mMaxAreaInMeasuringUnit;
	}

	public String getMeasuringUnit() {
		return measuringUnit;
	}
}
