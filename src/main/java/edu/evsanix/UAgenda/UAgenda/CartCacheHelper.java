/*
 * Finds a term's cart cache in the application data store, creating a CartData and reading its
 * cache when none is stored, and makes sure its content is a non-null list. Keys are a cache id,
 * an underscore and a term code.
 */
package edu.evsanix.UAgenda.UAgenda;

import edu.evsanix.UAgenda.AppData;
import edu.evsanix.UAgenda.BaseApplication;

import java.util.ArrayList;

/**
 * This is a data helper for the CartActivity.
 * We need this so that the cart data can be used in other files.
 */
public class CartCacheHelper {
    private final BaseApplication application;

    public CartCacheHelper(BaseApplication application) {
        this.application = application;
    }

    AppData getCache() {
        // For term 2204 the key is "current_cart_cache_2204", so each term keeps its own cart.
        AppData cache = application.getData(CartActivity.CART_CACHE_ID + "_" + this.application.getCurrentTermCode());
        if (cache == null) {
            cache = new CartData(CartActivity.CART_CACHE_ID + "_" + this.application.getCurrentTermCode());
            cache.readCache();
        }

        // checkCartEmpty casts content to an ArrayList, so null is replaced by an empty list.
        if (cache.content == null) {
            cache.content = new ArrayList<CartDataContainer>();
        }

        // GetData is executed on every call before the cache is returned.
        cache.new GetData(){
        }.execute();

        return cache;
    }

    public AppData getCacheWithTerm(int termCode) {
        AppData cache = application.getData(CartActivity.CART_CACHE_ID + "_" + termCode);
        if (cache == null) {
            cache = new CartData(CartActivity.CART_CACHE_ID + "_" + termCode);
            cache.readCache();
        }

        if (cache.content == null) {
            cache.content = new ArrayList<CartDataContainer>();
        }

        return cache;
    }

    CartWeeklyData getWeeklyDataCache(){
        return (CartWeeklyData) application.getData(CartActivity.CART_CACHE_SCHEDULE_ID + "_" + this.application.getCurrentTermCode());
    }
}
