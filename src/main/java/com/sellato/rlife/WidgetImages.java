package com.sellato.rlife;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.io.InputStream;
import java.util.List;

/**
 * Helpers pour produire les images (bitmap) utilisees dans les widgets :
 * portrait compagnon rogne en cercle depuis les assets de l'APK,
 * sparkline et pastille dessinees a la volee sur Canvas, et resolution du
 * drawable de fond de carte par compagnon (un fond distinct par compagnon).
 */
final class WidgetImages {

    private WidgetImages() {}

    /**
     * Resout le drawable de fond de carte selon l'id de compagnon du snapshot
     * (ex. "kit", "behils"). Renvoie le fond par defaut si l'id est
     * inconnu/absent.
     */
    static int cardBackgroundFor(String companionId) {
        // Switching on a null String throws NullPointerException, so null must be handled before
        // the switch.
        if (companionId == null) return R.drawable.widget_background;
        switch (companionId) {
            case "kit":     return R.drawable.widget_background_kit;
            case "behils":  return R.drawable.widget_background_behils;
            case "dulls":   return R.drawable.widget_background_dulls;
            case "luna":    return R.drawable.widget_background_luna;
            case "alkyu":   return R.drawable.widget_background_alkyu;
            case "aldrian": return R.drawable.widget_background_aldrian;
            case "glue":    return R.drawable.widget_background_glue;
            case "sebas":   return R.drawable.widget_background_sebas;
            case "gipsy":   return R.drawable.widget_background_gipsy;
            default:        return R.drawable.widget_background;
        }
    }

    /**
     * Charge un avatar depuis les assets de l'APK, sous le prefixe "public/",
     * et le rogne en cercle de {@code sizePx} pixels. Renvoie null si le
     * chemin est vide ou si l'asset est introuvable ou illisible.
     */
    static Bitmap loadCircularAsset(Context ctx, String assetPath, int sizePx) {
        if (assetPath == null || assetPath.isEmpty()) return null;
        AssetManager am = ctx.getAssets();
        // Asset paths from the snapshot are relative to "public/" inside the APK assets.
        String fullPath = "public/" + assetPath;
        try (InputStream is = am.open(fullPath)) {
            Bitmap src = BitmapFactory.decodeStream(is);
            if (src == null) return null;
            return toCircle(src, sizePx);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Center-crops into a sizePx square and masks it to a circle. Example: a 200x100 source at
     * sizePx 96 gives scale max(0.48, 0.96) = 0.96, a 192x96 scaled image, and dx = -48, dy = 0,
     * so the middle 96 pixels fill the circle.
     */
    private static Bitmap toCircle(Bitmap source, int sizePx) {
        Bitmap out = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);

        // Scale + center-crop : on agrandit jusqu'a couvrir le carre, puis on
        // decale pour centrer.
        float scale = Math.max(sizePx / (float) source.getWidth(), sizePx / (float) source.getHeight());
        int sw = Math.round(source.getWidth() * scale);
        int sh = Math.round(source.getHeight() * scale);
        Bitmap scaled = Bitmap.createScaledBitmap(source, sw, sh, true);
        int dx = (sizePx - sw) / 2;
        int dy = (sizePx - sh) / 2;

        BitmapShader shader = new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix m = new Matrix();
        m.setTranslate(dx, dy);
        shader.setLocalMatrix(m);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setShader(shader);
        float r = sizePx / 2f;
        canvas.drawCircle(r, r, r, p);
        return out;
    }

    /**
     * Dessine une sparkline en barres sur un Bitmap transparent. Les valeurs
     * sont rapportees au maximum pour remplir la hauteur ; la derniere barre
     * est la plus opaque.
     */
    static Bitmap renderSparkline(int widthPx, int heightPx, List<Double> values, int accentColor) {
        Bitmap bmp = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        if (values.isEmpty()) return bmp;

        double max = 0;
        for (double v : values) max = Math.max(max, v);
        // If every value is zero or negative, using 1 avoids division by zero. All bars then show
        // the minimum height.
        if (max <= 0) max = 1;

        int n = values.size();
        float gap = 3f;
        // The n-1 gaps are subtracted before dividing. Example: width 100, 5 values, gap 3 gives
        // (100 - 12) / 5 = 17.6 px per bar.
        float barW = (widthPx - (n - 1) * gap) / n;
        Paint active = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint dim    = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Couleur "vide" : blanc 12% pour rester lisible sur fond sombre.
        dim.setColor(Color.argb(30, 255, 255, 255));

        for (int i = 0; i < n; i++) {
            float x = i * (barW + gap);
            // A floor of 6% of the height keeps zero and negative values visible as a short stub.
            float h = (float) (Math.max(0.06, values.get(i) / max) * heightPx);
            boolean last = (i == n - 1);
            active.setColor(last
                    ? accentColor
                    : Color.argb(140, Color.red(accentColor), Color.green(accentColor), Color.blue(accentColor)));
            // Barre vide (fond)
            canvas.drawRoundRect(new RectF(x, 0, x + barW, heightPx), barW / 2, barW / 2, dim);
            // Barre remplie
            canvas.drawRoundRect(new RectF(x, heightPx - h, x + barW, heightPx), barW / 2, barW / 2, active);
        }
        return bmp;
    }

    /**
     * Small rounded "pill" filled with the given color at low opacity.
     */
    static Bitmap renderPill(int widthPx, int heightPx, int bgColor) {
        Bitmap bmp = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.argb(40, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor)));
        // A corner radius of half the height gives fully rounded ends. Alpha 40 of 255 is about
        // 16% opacity.
        canvas.drawRoundRect(new RectF(0, 0, widthPx, heightPx), heightPx / 2f, heightPx / 2f, p);
        return bmp;
    }
}
