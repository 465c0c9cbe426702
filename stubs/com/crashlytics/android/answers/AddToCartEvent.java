/* Stand-in for the Fabric/Crashlytics SDK, which no registry serves: only the members the app calls; all output goes to android.util.Log. */
package com.crashlytics.android.answers;

public class AddToCartEvent extends AnswersEvent<AddToCartEvent> {
    public AddToCartEvent putItemName(String itemName) {
        return put("itemName", itemName);
    }

    public AddToCartEvent putItemType(String itemType) {
        return put("itemType", itemType);
    }
}
