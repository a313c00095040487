/*
 * Groups the fare lines of a trip, built from either a JSON object or a Firebase DataSnapshot.
 * getCharges returns them in a fixed display order, with the total last whenever it is set.
 */
package app.data.fare;

import app.data.json.JsonUtils;
import app.model.BaseModel;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Composed of multiple fare lines
 */
public class FareBreakup extends BaseModel {

    private FareLine minimumFare,totalBill,bookingCharges,rideFare,discount,walletDeduction,roundOff;


     /**
      * From JSON, the five fixed lines are always constructed unless this is a placeholder;
      * round_off and wallet_deduction are built only when the key exists and otherwise stay null.
      */
     FareBreakup(JSONObject json) {
        super(json);

        if (placeholder)
            return;

        this.minimumFare = new FareLine(JsonUtils.getJSONObject(json, "minimum_fare"));
        this.totalBill = new FareLine(JsonUtils.getJSONObject(json, "total_bill"));
        this.bookingCharges = new FareLine(JsonUtils.getJSONObject(json, "booking_charges"));
        this.rideFare = new FareLine(JsonUtils.getJSONObject(json, "ride_fare"));
        this.discount= new FareLine(JsonUtils.getJSONObject(json, "discount"));

        if(json.has("hotel_bill"))
            new FareLine(JsonUtils.getJSONObject(json, "hotel_bill"));

        if(json.has("round_off"))
            roundOff= new FareLine(JsonUtils.getJSONObject(json, "round_off"));

        if(json.has("wallet_deduction"))
            walletDeduction= new FareLine(JsonUtils.getJSONObject(json, "wallet_deduction"));
    }

    /**
     * There is no placeholder check here. Optional children are tested with hasChild, and any
     * exception stops the remaining assignments, leaving those fields null.
     */
    FareBreakup(com.google.firebase.database.DataSnapshot json) {
        try {
            this.bookingCharges = new FareLine(json.child("booking_charges"));
            this.minimumFare = new FareLine(json.child("minimum_fare"));
            this.rideFare = new FareLine(json.child("ride_fare"));
            this.totalBill = new FareLine(json.child("total_bill"));
            this.discount= new FareLine(json.child("discount"));
            if(json.hasChild("wallet_deduction"))
                this.walletDeduction= new FareLine(json.child("wallet_deduction"));
            if(json.hasChild("round_off"))
                this.roundOff= new FareLine(json.child("round_off"));
        if(json.hasChild("hotel_bill"))
                new FareLine(json.child("hotel_bill"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With showBreakUp true, non-null lines go in as booking, minimum, ride fare, discount, wallet
     * deduction, round off, then total; with false, only the total. Example: JSON without
     * wallet_deduction and round_off gives five entries when true and one when false.
     */
    public ArrayList<FareLine> getCharges(boolean showBreakUp) {
        ArrayList<FareLine> selCharges = new ArrayList<>();

        if(showBreakUp){
            if(this.bookingCharges!=null)
                selCharges.add(this.bookingCharges);

            if(this.minimumFare!=null)
                selCharges.add(this.minimumFare);

            if(this.rideFare!=null)
                selCharges.add(this.rideFare);

            if(this.discount!=null)
                selCharges.add(this.discount);

            if(this.walletDeduction!=null)
                selCharges.add(this.walletDeduction);

            if(this.roundOff!=null)
                selCharges.add(this.roundOff);

        }
        // The total is added outside the showBreakUp branch, so it appears in both modes.
        if(this.totalBill!=null)
            selCharges.add(this.totalBill);

        return selCharges;
    }
    public FareLine getTotalBill() {
        return this.totalBill;
    }


}
