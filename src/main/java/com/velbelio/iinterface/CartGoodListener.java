/*
 * Receives each cart action taken on a CartGood, one method per kind of action.
 */
package com.velbelio.iinterface;

import com.velbelio.model.CartGood;

public interface CartGoodListener {
    public void onAddToCart(CartGood cartGood);

    public void onRemoveFromCart(CartGood cartGood);

    public void onUpdateQuantity(CartGood cartGood);

    public void onSelect(CartGood cartGood);

    public void onCheckout(CartGood cartGood);
}
