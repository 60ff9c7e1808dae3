/*
 * One process-wide cart badge count, read and written statically by callers.
 */
package unnamed;

/**
 * 购物车角标数量，商品页、网页和购物车共用
 */
public class CartState {
	public static int cartCount;
}
