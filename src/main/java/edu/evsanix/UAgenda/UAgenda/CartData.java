package edu.evsanix.UAgenda.UAgenda;

import edu.evsanix.UAgenda.AppData;

import java.util.ArrayList;

/**
 * This data class is used to retrieve and store the cart cache.
 * It is very simple, since the data is relatively straight
 * forward and simple to use/understand.
 */
public class CartData extends AppData {

    public CartData(String cacheId){
        super(cacheId);
        // This message is the text shown for an empty cart.
        emptyString = "You currently have no classes in your cart";
    }

    @Override
    public boolean fetch(){
        // A fetch always yields an empty list and reports success; stored cart items come only
        // from the cache.
        this.content = new ArrayList<CartDataContainer>();
        return true;
    }

}
