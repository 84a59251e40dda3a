package com.norritec.inapp;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The IAPData class represents the data model for in-app purchase items.
 * It implements {@link Parcelable} and {@link Serializable} to support data serialization and transfer between components.
 *
 * <p>This class contains fields to store the product ID, title, description, purchase status, and purchase token.</p>
 */
public class IAPData implements Parcelable, Serializable {
    /**
     * Parcelable covers passing between components; Serializable covers Java serialization of the
     * same fields.
     */
    public String productId;
    public String title;
    public String description;
    public boolean purchased;
    public String purchaseToken;

    /**
     * Constructor to initialize an IAPData object with the provided product details.
     *
     * @param id    The unique identifier for the in-app product.
     * @param name  The name/title of the in-app product.
     * @param desc  The description of the in-app product.
     * @param iss   The purchase status of the product (true if purchased, false otherwise).
     */
    public IAPData(String id, String name, String desc, boolean iss) {
        productId = id;
        title = name;
        description = desc;
        purchased = iss;
        // The token starts empty rather than null until a purchase sets it.
        purchaseToken = "";
    }

    /**
     * Flattens this object into a Parcel.
     *
     * @param out   The Parcel to write the data into.
     * @param flags Additional flags for how the object should be written.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in IAPData(Parcel). A new field needs adding
        // in both places at the same position.
        out.writeString(productId);
        out.writeString(title);
        out.writeString(description);
        // Parcel has no boolean write here, so the flag travels as 1 or 0.
        out.writeInt(purchased ? 1 : 0);
        out.writeString(purchaseToken);
    }

    /**
     * CREATOR instance to generate instances of {@link IAPData} from a Parcel.
     */
    public static final Parcelable.Creator<IAPData> CREATOR
            = new Parcelable.Creator<IAPData>() {
        public IAPData createFromParcel(Parcel in) {
            return new IAPData(in);
        }

        public IAPData[] newArray(int size) {
            return new IAPData[size];
        }
    };

    /**
     * Constructor to recreate an {@link IAPData} object from a Parcel.
     *
     * @param in The Parcel containing the serialized object data.
     */
    public IAPData(Parcel in) {
        productId = in.readString();
        title = in.readString();
        description = in.readString();
        // Only 1 reads back as purchased; any other integer gives false.
        purchased = (in.readInt() == 1);
        purchaseToken = in.readString();
    }

    /**
     * Describes the kinds of special objects contained in this Parcelable's marshaled representation.
     *
     * @return Always 0 as no special objects are included.
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
