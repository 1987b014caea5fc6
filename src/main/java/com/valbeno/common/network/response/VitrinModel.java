/*
 * Returned bare by the three vitrine calls in ServiceAPI, not inside a ServiceResponse, so it
 * carries no status or errors; it holds vitrine blocks plus a list of ItemModel entries.
 */
package com.valbeno.common.network.response;

import java.util.List;

public class VitrinModel extends BaseModel {
    private List<VitrinItemModel> vitrine = null;

    private List<ItemModel> items = null;

    public List<VitrinItemModel> getVitrine() {
        return vitrine;
    }

    public VitrinModel setVitrine(List<VitrinItemModel> vitrine) {
        this.vitrine = vitrine;
        return this;
    }

    public List<ItemModel> getItems() {
        return items;
    }

    public VitrinModel setItems(List<ItemModel> items) {
        this.items = items;
        return this;
    }
}
