/*
 * Parses a driver profile JSON object into scalar strings, nested profile models, an optional
 * balance, company, current ride and current order, and lists of cancellation reasons and zones.
 * The constructor and toJson form a round trip: toJson writes the same keys the constructor reads,
 * except that the current ride and current order are not written. A placeholder instance returns
 * before any key is read, leaving every field null. Getters hand out the stored objects and lists
 * directly.
 */
package app.data.profile;

import app.data.json.JsonUtils;
import app.model.BaseModel;
import app.model.mobile.MobileNumber;
import app.model.order.Order;
import model.profile.Country;
import model.profile.ImageTemplate;
import model.profile.Otp;
import model.profile.UserAction;
import model.profile.UserName;
import app.model.ride.Ride;
import app.data.cancel.CancellationReason;
import model.zone.Zone;
import app.logging.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Driver extends BaseModel {

    private String id, accountStatus, lang, updatedAt, createdAt, email,
            totalEarning, referenceId, referralCode, status, activeSessionId,referralAmount;

    private UserAction userActionStatus;

    private ImageTemplate image;

    private UserName fullName;

    private Otp otp;

    private Country country;

    private MobileNumber mobile_number;

    private Balance balance;

    private Ride currentRide;

    /**
     * Typed as Ride, and taken from the Order wrapper's getOrderDetails result.
     */
    private Ride currentOrder;

    private Company company;

    private ArrayList<CancellationReason> cancellationReasons;
    private ArrayList<Zone> zones;




    public Driver(JSONObject json) {
        super(json);
        if (placeholder)
            return;

        this.id = JsonUtils.getString(json, "_id");
        this.accountStatus = JsonUtils.getString(json, "account_status");
        this.lang = JsonUtils.getString(json, "lang");
        this.updatedAt = JsonUtils.getString(json, "updated_at");
        this.createdAt = JsonUtils.getString(json, "created_at");
        this.email = JsonUtils.getString(json, "email");
        this.totalEarning = JsonUtils.getString(json, "totalEarning");
        this.referenceId = JsonUtils.getString(json, "reference_id");
        this.referralCode = JsonUtils.getString(json, "referral_code");
        this.status = JsonUtils.getString(json, "status");
        this.activeSessionId = JsonUtils.getString(json, "active_session_id");
        this.referralAmount = JsonUtils.getString(json, "referralAmount");
        // These six nested models are created whether or not their key exists, so they are
        // non-null after a normal construction; only a placeholder leaves them null.
        this.mobile_number=new MobileNumber(JsonUtils.getJSONObject(json, "mobile_number"));
        this.userActionStatus = new UserAction(JsonUtils.getJSONObject(json, "user_action_status"));
        this.country = new Country(JsonUtils.getJSONObject(json, "country"));
        this.otp = new Otp(JsonUtils.getJSONObject(json, "otp"));
        this.fullName = new UserName(JsonUtils.getJSONObject(json, "full_name"));
        this.image = new ImageTemplate(JsonUtils.getJSONObject(json, "image"));
        // Unlike the six above, balance, currentRide, currentOrder and company are set only when
        // json.has finds the key, so each may be null.
        if(json.has("balance"))
            this.balance = new Balance(JsonUtils.getJSONObject(json, "balance"));
        if(json.has("currentRide")) {
            this.currentRide = new Ride(JsonUtils.getJSONObject(json, "currentRide"));
            // The ride receives onEvent with BookingType.booking right after parsing; the order
            // path below passes BookingType.order, so both end up as Ride objects, each given a
            // different type.
            currentRide.onEvent(Ride.BookingType.booking);
        }
        if(json.has("currentOrder")) {
            // The nested order JSON is wrapped in an Order, and only the Ride returned by
            // getOrderDetails is kept; the Order itself is not stored.
            this.currentOrder = new Order(JsonUtils.getJSONObject(json, "currentOrder")).getOrderDetails();
            currentOrder.onEvent(Ride.BookingType.order);
        }
        if(json.has("company"))
            this.company = new Company(JsonUtils.getJSONObject(json, "company"));


        // Each list stays null when getJSONArray returns null and is empty for an empty array.
        // Non-object elements reach the model constructors as null, keeping list indexes aligned
        // with the source.
        JSONArray array = JsonUtils.getJSONArray(json,"cancellation_reasons");
        if(array !=null)
        {
            cancellationReasons= new ArrayList<>();
            for (int i = 0; i< array.length(); i++)
            {
                cancellationReasons.add(new CancellationReason(array.optJSONObject(i)));
            }
        }

        JSONArray zonesArray = JsonUtils.getJSONArray(json,"zones");
        if(zonesArray !=null)
        {
            zones= new ArrayList<>();
            for (int i = 0; i< zonesArray.length(); i++)
            {
                zones.add(new Zone(zonesArray.optJSONObject(i)));
            }
        }
    }

    @Override
    public JSONObject toJson() {
        // Fields are added on top of the base output. putOpt leaves out null strings, and the
        // nested objects need null checks because calling toJson on null would throw.
        JSONObject json = super.toJson();
        try {
            json.putOpt("_id",this.id);
            json.putOpt("account_status",this.accountStatus);
            json.putOpt("lang",this.lang);
            json.putOpt("updated_at",this.updatedAt);
            json.putOpt("created_at",this.createdAt);
            json.putOpt("email",this.email);
            json.putOpt("totalEarning",this.totalEarning);
            json.putOpt("reference_id",this.referenceId);
            json.putOpt("referral_code",this.referralCode);
            json.putOpt("status",this.status);
            json.putOpt("active_session_id",this.activeSessionId);
            json.putOpt("referralAmount",this.referralAmount);
            if(mobile_number!=null)
                json.putOpt("mobile_number",mobile_number.toJson());
            if(userActionStatus!=null)
              json.putOpt("user_action_status",userActionStatus.toJson());
            if(country!=null)
              json.putOpt("country",country.toJson());
            if(otp!=null)
              json.putOpt("otp",otp.toJson());
            if(fullName!=null)
              json.putOpt("full_name",fullName.toJson());
            if(image!=null)
              json.putOpt("image",image.toJson());
            if(company!=null)
              json.putOpt("company",company.toJson());
            if(balance!=null)
              json.putOpt("balance",balance.toJson());
            // Each list is rebuilt as a fresh JSONArray of its elements' toJson output. An empty
            // list still produces an empty array under its key, while a null list leaves the key
            // out.
            if(cancellationReasons!=null)
            {
                JSONArray array = new JSONArray();
                for (CancellationReason mCancellationReason:cancellationReasons){
                    array.put(mCancellationReason.toJson());
                }
                json.putOpt("cancellation_reasons",array);
            }
            if(zones!=null)
            {
                JSONArray array = new JSONArray();
                for (Zone mZone:zones){
                    array.put(mZone.toJson());
                }
                json.putOpt("zones",array);
            }

        } catch (JSONException e) {
            // The object is returned with whatever keys were added before the exception.
            Logger.debug("app_json",e.getMessage()+" at ADriver toJson Module!!");
            e.printStackTrace();
        }
        return json;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    /**
     * Returns the internal list, not a copy; it is null when no cancellation_reasons array was
     * parsed.
     */
    public ArrayList<CancellationReason> getCancellationReasons() {
        return cancellationReasons;
    }

    /**
     * Null unless the JSON had a currentRide key.
     */
    public Ride getCurrentRide() {
        return currentRide;
    }

    public String getEmail() {
        return email;
    }

    public MobileNumber getMobileNumber() {
        return mobile_number;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getReferralAmount() {
        return referralAmount;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getStatus() {
        return status;
    }

    public String getTotalEarning() {
        return totalEarning;
    }

    public String getId() {
        return id;
    }

    /**
     * Null unless the JSON had a balance key.
     */
    public Balance getBalance() {
        return balance;
    }

    public ImageTemplate getImage() {
        return image;
    }

    public UserName getFullName() {
        return fullName;
    }
}
