// Stand-in for the promo library's item, which no registry here serves: one promo app, its store
// id and its icon file.
package com.example.promo.model;

public class ItemModel {

    private final String app;
    private final String icon;

    public ItemModel(String app, String icon) {
        this.app = app;
        this.icon = icon;
    }

    public String getApp() {
        return app;
    }

    public String getIcon() {
        return icon;
    }
}
