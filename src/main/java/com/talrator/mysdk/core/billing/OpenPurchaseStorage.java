/*
 * Persists receipt IDs of purchases whose goods may not yet be granted, in a private
 * SharedPreferences file named open_purchases. Each key is a receipt ID and each value a JSON
 * string holding g, whether goods were given, and b, the biller name. saveOpenPurchase records an
 * entry with g false and setOpenPurchaseGoodsGiven flips it to true. getOpenPurchasesForBiller
 * lists entries still pending, and removeOpenPurchase deletes the key.
 */
package com.talrator.mysdk.core.billing;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.talrator.mysdk.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenPurchaseStorage {
    private final static Logger logger = Logger.getLogger(OpenPurchaseStorage.class);

    private static final String TAG = "MySDK_Billing";

    private final SharedPreferences mPrefs;

    public OpenPurchaseStorage(Context context) {
        mPrefs = context.getSharedPreferences("open_purchases", Context.MODE_PRIVATE);
    }

    public void saveOpenPurchase(OpenPurchase openPurchase) {
        SharedPreferences.Editor editor = mPrefs.edit();
        try {
            // Saving the same receipt ID again overwrites the earlier entry, resetting g to false.
            JSONObject dbData = new JSONObject().put("g", false).put("b", openPurchase.getBiller());
            editor.putString(openPurchase.getReceiptId(), dbData.toString());
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a following read already sees the entry.
            editor.apply();
            logger.i(TAG, "Saved open purchase: " + openPurchase);
        } catch (JSONException e) {
            logger.e(TAG, "Failed to store open purchase: " + e.getMessage());
        }
    }

    public List<OpenPurchase> getOpenPurchasesForBiller(String billerName) {

        List<OpenPurchase> pending = new ArrayList<>();
        // Every stored key is parsed; one bad entry is logged and skipped without stopping the
        // loop.
        for (String itemId : mPrefs.getAll().keySet()) {
            try {
                // A non-string value under a key throws here and is handled by the catch below,
                // like malformed JSON.
                String dbData = mPrefs.getString(itemId, null);
                if (dbData != null && !dbData.isEmpty()) {
                    JSONObject dbObj = new JSONObject(dbData);

                    if (dbObj.has("g"))
                    {
                        boolean goodsGiven = dbObj.getBoolean("g");
                        // Throws if b is absent, so such an entry is skipped even though it has g.
                        String dbBillerName = dbObj.getString("b");

                        // Example: an entry with g false and b equal to X is listed only when
                        // billerName is X, and any entry with g true is left out.
                        if (!goodsGiven && dbBillerName.equals(billerName)) {
                            pending.add(new OpenPurchase(itemId, dbBillerName));
                        }
                    } else { // entry stored without the goods-given flag
                        // Entries lacking g are returned for every biller name, with an empty
                        // biller string.
                        pending.add(new OpenPurchase(itemId, ""));
                    }
                }
            } catch (Exception e) {
                logger.e(TAG, "Invalid data in open purchases: " + e.getMessage());
            }
        }
        logger.i(TAG, "Requested open purchases: " + pending);
        return pending;
    }

    public void removeOpenPurchase(String receiptId) {
        if (mPrefs.contains(receiptId)) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.remove(receiptId);
            editor.apply();
            logger.i(TAG, "Removed open purchase: " + receiptId);
        } else {
            logger.e(TAG, "Did not find open purchase for receiptId: " + receiptId);
        }
    }

    /**
     * Overwrites the whole value, so the stored biller name becomes the one passed here; the key
     * stays until removeOpenPurchase.
     */
    public void setOpenPurchaseGoodsGiven(String billerName, String receiptId) {
        SharedPreferences.Editor editor = mPrefs.edit();
        try {
            editor.putString(receiptId, new JSONObject().put("g", true).put("b", billerName).toString());
            editor.apply();
            logger.i(TAG, "setOpenPurchaseGoodsGiven, receiptId & billerName : " + receiptId + " & " + billerName);
        } catch (JSONException e) {
            logger.e(TAG, "Failed to setOpenPurchaseGoodsGiven: " + e.getMessage());
        }
    }

    public boolean checkOpenPurchaseGoodsGivenStatus(String receiptId) {
        boolean status = false;
        // Returns true only when the key exists and its g is true; a missing key, empty value,
        // absent g or unparsable JSON all yield false.
        for (String itemId : mPrefs.getAll().keySet()) {
            if(itemId.equals(receiptId)){
                try {
                    String dbData = mPrefs.getString(itemId, null);
                    if (dbData != null && !dbData.isEmpty()) {
                        JSONObject dbObj = new JSONObject(dbData);
                        status = dbObj.getBoolean("g");
                        if(status){
                            logger.i(TAG, "checkOpenPurchaseGoodsGivenStatus TRUE for receiptId: " + receiptId);
                            return true;
                        }
                    }
                } catch (Exception e) {
                    logger.e(TAG, "Invalid data in open purchases: " + e.getMessage());
                }
            }
        }
        logger.i(TAG, "checkOpenPurchaseGoodsGivenStatus FALSE for receiptId: " + receiptId);
        return status;
    }

    public static class OpenPurchase {
        private final String receiptId;
        private final String biller;

        public OpenPurchase(String receiptId, String billerName) {
            this.receiptId = receiptId;
            this.biller = billerName;
        }

        public String getReceiptId() {
            return receiptId;
        }

        public String getBiller() {
            return biller;
        }

        @NonNull
        @Override
        public String toString() {
            return "OpenPurchase{" +
                    "biller='" + biller + '\'' +
                    "receiptId='" + receiptId + '\'' +
                    '}';
        }
    }
}
