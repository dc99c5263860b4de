// Stand-in for the Tapjoy SDK's earned-currency listener (not served by any registry).
package com.tapjoy;

public interface TJEarnedCurrencyListener {

	void onEarnedCurrency(String currencyName, int amount);
}
