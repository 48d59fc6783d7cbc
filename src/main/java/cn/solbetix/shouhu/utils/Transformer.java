/*
 * Scales each gallery item by its distance from the centre, around its own middle.
 */
package cn.solbetix.shouhu.utils;

import android.view.View;

import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager;

/**
 * 画廊缩放形变: the centred avatar at full size, its neighbours smaller (down to 80% one item
 * away).
 */
public class Transformer implements GalleryLayoutManager.ItemTransformer {

    @Override
    public void transformItem(GalleryLayoutManager layoutManager, View item, float fraction) {
        item.setPivotX(item.getWidth() / 2f);
        item.setPivotY(item.getHeight() / 2f);
        // A fraction of 0 gives 1, ±0.5 gives 0.9 and ±1 gives 0.8; abs makes both sides shrink
        // alike.
        float scale = 1 - 0.2f * Math.abs(fraction);
        item.setScaleX(scale);
        item.setScaleY(scale);
    }
}
