package com.ralbenia.unebpastpapers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Draws an icon with a count badge into a single drawable, for menu items that take only an icon.
 */
public final class BadgeIconConverter {

    private static final int SIZE_DP = 32;
    private static final int MAX_COUNT = 99;

    private BadgeIconConverter() {
    }

    /**
     * Inflates the badge layout with the given icon and count, lays it out at 32dp square and
     * returns it as a bitmap. Counts above 99 show as "99+".
     */
    public static Drawable convertLayoutToImage(Context context, int count, int iconRes) {
        View view = LayoutInflater.from(context).inflate(R.layout.badge_icon, null);

        ImageView iconView = view.findViewById(R.id.badge_icon);
        iconView.setImageResource(iconRes);

        TextView countView = view.findViewById(R.id.badge_count);
        countView.setText(count > MAX_COUNT ? MAX_COUNT + "+" : String.valueOf(count));

        int sizePx = Math.round(SIZE_DP * context.getResources().getDisplayMetrics().density);
        int spec = View.MeasureSpec.makeMeasureSpec(sizePx, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        // Drawn at the display's density, so the drawable's intrinsic size is the 32dp square.
        bitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
